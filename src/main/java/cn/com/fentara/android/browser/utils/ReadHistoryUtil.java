/*
 * Keeps the reading history of articles, forum posts and forum boards in the SQLite table
 * read_history_data, mirrored by one in-memory list per type. The database methods get their
 * database from Env.dbHelper and build SQL from the type number. The lists are filled from the
 * table by initReadList and its wrappers, and isRead checks them without touching the database, so
 * a type should be loaded before isRead is trusted. setReadInType writes the table and appends
 * newly inserted records to the list, and the delete-all methods clear the list.
 */
package cn.com.fentara.android.browser.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import cn.com.fentara.android.browser.model.ReadHistory;
import cn.com.zalmelia.android.common.config.Env;

import java.util.ArrayList;
import java.util.List;

/**
 * @explain 阅读历史记录工具类
 *
 */
public class ReadHistoryUtil {
	public static final int TYPE_ARTICLE = 0;// 文章类型
	public static final int ZALMELIA_POSTS = 1;// 论坛帖子类型
	public static final int ZALMELIA_FORUMS = 2;// 论坛版块类型
	/**
	 * Holds lists only for keys 0, 1 and 2. Any other key maps to null: isRead treats that as
	 * unread, while initReadList would dereference it.
	 */
	private static SparseArray<List<ReadHistory>> readHistoriesMap = initMap();

	/**
	 * 删除指定类型的阅读历史记录
	 * 
	 * @param readType
	 */
	public static void delAllRecord(int readType) {
		// The table rows and the in-memory list for this type are both cleared.
		String sql = "DELETE from read_history_data"
				+ " WHERE read_type = " + readType;
		SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
		db.execSQL(sql);
		db.close();
		clearCached(readType);

	}

	/** Empties the in-memory list of one type, as the table rows of that type were deleted. */
	private static void clearCached(int readType) {
		List<ReadHistory> cached = readHistoriesMap.get(readType);
		if (cached != null)
			cached.clear();
	}

	/**
	 * 删除指定的阅读历史记录
	 * 
	 * @param readType
	 * @param readId
	 */
	public static void deleteRead(int readType, int readId) {
		// read_id is compared as quoted text, so the int id matches rows whose read_id holds its
		// decimal string.
		String sql = "DELETE from read_history_data"
				+ " WHERE read_type = " + readType + " AND read_id = " + "'"
				+ readId + "'";
		SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
		db.execSQL(sql);
		db.close();

	}

	/**
	 * 删除指定类型的阅读历史记录
	 * 
	 * @param readType
	 */
	public static void delAllRecord(int readType, int readType2) {
		String sql = "DELETE from read_history_data"
				+ " WHERE read_type IN (" + readType + "," + readType2 + ")";
		SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
		db.execSQL(sql);
		db.close();
		clearCached(readType);
		clearCached(readType2);

	}

	/**
	 * 
	 * @param readType
	 * @param order
	 *            true:按时间降序，false:不排序
	 * @return
	 */
	public static List<ReadHistory> getRead(int readType, boolean order) {
		// Stays null if the query throws. With no matching rows the result is an empty list.
		List<ReadHistory> rh = null;
		Cursor cursor = null;
		SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
		try {
			if (order) {
				cursor = db.rawQuery("SELECT * FROM read_history_data"
						+ " WHERE read_type = " + readType
						+ " ORDER BY read_time DESC", null);
			} else {
				cursor = db.rawQuery("select * from read_history_data"
						+ " where read_type = " + readType, null);
			}
			rh = new ArrayList<ReadHistory>();
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ReadHistory r = new ReadHistory();
					r.setId(cursor.getInt(cursor.getColumnIndex("id")));
					r.setReadType(cursor.getInt(cursor
							.getColumnIndex("read_type")));
					r.setReadId(cursor.getString(cursor
							.getColumnIndex("read_id")));
					r.setReadTittl(cursor.getString(cursor
							.getColumnIndex("read_title")));
					r.setReadUrl(cursor.getString(cursor
							.getColumnIndex("read_url")));
					r.setFlag(cursor.getInt(cursor.getColumnIndex("read_flag")));
					rh.add(r);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return rh;
	}

	/**
	 * 根据类型查询数据（不指定排序）
	 * 
	 * @param readType
	 * @return
	 */
	public static List<ReadHistory> getReadByTimeAsc(int readType) {
		// Passes false, so rows come back in whatever order the query returns them, not sorted by
		// time.
		return getRead(readType, false);
	}

	/**
	 * 根据类型查询数据 按时间降序
	 * 
	 * @param readType
	 * @return
	 */
	public static List<ReadHistory> getReadByTimeDec(int readType) {
		return getRead(readType, true);
	}

	/**
	 * 初始化文章阅读历史
	 * 
	 */
	public static void initArticleReadList() {
		initReadList(TYPE_ARTICLE);
	}

	/**
	 * 初始化论坛版块阅读历史
	 * 
	 */
	public static void initForumsReadList() {
		initReadList(ZALMELIA_FORUMS);
	}

	/**
	 * 初始化数据容器
	 * 
	 * @return
	 */
	private static SparseArray<List<ReadHistory>> initMap() {
		SparseArray<List<ReadHistory>> readHistoriesMap = new SparseArray<List<ReadHistory>>();
		readHistoriesMap.put(TYPE_ARTICLE, new ArrayList<ReadHistory>());
		readHistoriesMap.put(ZALMELIA_POSTS, new ArrayList<ReadHistory>());
		readHistoriesMap.put(ZALMELIA_FORUMS, new ArrayList<ReadHistory>());

		return readHistoriesMap;
	}

	/**
	 * 初始化论坛帖子阅读历史
	 * 
	 */
	public static void initPostsReadList() {
		initReadList(ZALMELIA_POSTS);
	}

	/**
	 * 初始化每种类型的阅读历史
	 * 
	 * @param readType
	 */
	public static void initReadList(int readType) {
		// Appends to the cached list rather than replacing it, so each call adds the table rows
		// again.
		readHistoriesMap.get(readType).addAll(getReadByTimeAsc(readType));
	}

	public static boolean isRead(ReadHistory r, int readType) {
		if (readHistoriesMap.get(readType) == null || r == null
				|| r.getReadId() == null)
			return false;
		boolean isRead = false;
		// Linear scan that matches on readId only; the first equal id ends it.
		for (ReadHistory rh : readHistoriesMap.get(readType)) {
			if (rh.getReadId().equals(r.getReadId())) {
				isRead = true;
				break;
			}
		}
		return isRead;
	}

	/**
	 * The readType given here is only stored on the probe record. The lookup always searches the
	 * article list.
	 */
	public static boolean isReadInArticle(int readType, String readId) {
		ReadHistory r = new ReadHistory();
		r.setReadType(readType);
		r.setReadId(readId);
		return isReadInArticle(r);
	}

	public static boolean isReadInArticle(ReadHistory r) {
		return isRead(r, TYPE_ARTICLE);
	}

	/**
	 * 判断指定的阅读历史数据是否存在于数据库表中
	 * 
	 * @param r
	 * @return
	 */
	public static boolean isReadInDb(ReadHistory r, int readType) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = Env.dbHelper.getWritableDatabase();
			// The type comes from r.getReadType(), not from the readType parameter. read_id is
			// bound through String.valueOf, so a null id searches for the text "null".
			cursor = db.rawQuery("select * from read_history_data"
					+ " where read_type = " + r.getReadType() + " and read_id = ?",
					new String[] { String.valueOf(r.getReadId()) });
			if (cursor != null && cursor.getCount() > 0) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public static void setReadForArticle(ReadHistory r) {
		setReadInType(r, TYPE_ARTICLE);
	}

	public static void setReadForForums(ReadHistory r) {
		setReadInType(r, ZALMELIA_FORUMS);
	}

	public static void setReadForPosts(ReadHistory r) {
		setReadInType(r, ZALMELIA_POSTS);
	}

	public static void setReadInType(ReadHistory r, int readType) {
		Cursor cursor = null;
		SQLiteDatabase db = Env.dbHelper.getWritableDatabase();
		try {
			cursor = db.rawQuery("select * from read_history_data"
					+ " where read_type = " + r.getReadType() + " and read_id = ?",
					new String[] { String.valueOf(r.getReadId()) });
			// An existing row only gets its read_time refreshed, and the cached list is left as
			// is. A new row is inserted and r is appended to the list for readType, which may
			// differ from the r.getReadType() used in the SQL.
			if (cursor != null && cursor.getCount() > 0) {
				db.execSQL("UPDATE read_history_data"
						+ " set read_time = " + System.currentTimeMillis()
						+ " where read_type = " + r.getReadType() + " and read_id = ?",
						new Object[] { String.valueOf(r.getReadId()) });
				cursor.close();
			} else {
				// Every bound field goes through String.valueOf, so a null title or URL is stored
				// as the text "null".
				db.execSQL("insert into read_history_data"
						+ "(read_type,read_id,read_flag,read_title,read_url,read_time) values("
						+ r.getReadType() + ",?,?,?,?," + System.currentTimeMillis()
						+ ")",
						new Object[] { String.valueOf(r.getReadId()),
								String.valueOf(r.getFlag()),
								String.valueOf(r.getReadTittl()),
								String.valueOf(r.getReadUrl()) });
				readHistoriesMap.get(readType).add(r);
			}
		} catch (Exception e) {
			// Any exception is printed and dropped, so callers see no failure. If readType has no
			// list, the row is already inserted when the add throws.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public interface ReadHistoryResultListener {
		public void done();
	}
}
