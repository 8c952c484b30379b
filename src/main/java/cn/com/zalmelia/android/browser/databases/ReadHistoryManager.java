/*
 * Stores and reads two local histories through a content provider: forums the user has read, keyed
 * by forum_id and ordered by forum_add_time, and club activities the user has read, keyed by
 * activeId. Callers get the one shared instance from getInstance, then call the add, delete, query
 * and upsert methods. Each of those methods goes through the ContentResolver taken from the first
 * context. Writes check for an existing row first and then choose between update and insert. Forum
 * and ClubActive objects are turned into ContentValues on the way in and rebuilt from cursor
 * columns on the way out.
 */
package cn.com.zalmelia.android.browser.databases;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import cn.com.zalmelia.android.browser.model.ClubActive;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no cached rows; every method queries or writes the provider directly, so results always
 * reflect the current table contents.
 */
public class ReadHistoryManager {
	private static final String ID_KEY = "forum_id";
	private final static String TAG = ReadHistoryManager.class.getSimpleName();

	/**
	 * Lazily created by getInstance and kept for the life of the process.
	 */
	private static ReadHistoryManager instance = null;
	private Context mContext = null;
	private ContentResolver mResolver = null;

	private ReadHistoryManager(Context context) {
		mContext = context;
		mResolver = mContext.getContentResolver();
	}

	/**
	 * The first caller's context builds the instance; later calls return that same instance and
	 * ignore their context argument.
	 */
	public static ReadHistoryManager getInstance(Context context) {
		if (instance == null) {
			instance = new ReadHistoryManager(context);
		}
		return instance;
	}

	public List<Forum> getReadHistoryList() {
		// A limit of 0 makes getReadHistory4Size add no LIMIT clause, so every stored forum is
		// returned.
		return getReadHistory4Size(0);
	}

	/**
	 * A positive limitSize is appended to the sort order, so 5 gives "forum_add_time DESC LIMIT 5"
	 * and at most the five most recently read forums. Zero or a negative value returns all rows.
	 */
	public List<Forum> getReadHistory4Size(int limitSize) {

		List<Forum> articleList = new ArrayList<Forum>();

		// 日期排序,最新的最前面
		final String ORDER_BY = "forum_add_time DESC"
				+ (limitSize > 0 ? (" LIMIT " + limitSize) : "");

		Cursor cursor = mResolver.query(InfoClubDB.ForumReadHistoryTB.CONTENT_URI,
				null, null, null, ORDER_BY);

		try {
			// If the query returned a null cursor, this call throws NullPointerException, which
			// the catch below logs; the method then returns the empty list instead of failing.
			while (cursor.moveToNext()) {
				Forum readHistory = new Forum();

				setReadHistory(cursor, readHistory);

				articleList.add(readHistory);
			}
		} catch (NullPointerException e) {
			Log.e(TAG, "GET READHISTORY ERROR : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return articleList;
	}

	/**
	 * 删除浏览历史
	 * 
	 * @param readHistory
	 *            要删除的版块
	 * @return 是否删除了记录
	 */
	public boolean deletReadHistory(Forum readHistory) {
		// Matches on forum_id only, so every row with the forum's pid is removed.
		final String where = new StringBuilder().append(
				"forum_id").append(" = ?").toString();
		final String[] selectionArgs = { String.valueOf(readHistory.getPid()) };
		final int count = mResolver.delete(
				InfoClubDB.ForumReadHistoryTB.CONTENT_URI, where, selectionArgs);
		// True only when the provider reports at least one deleted row.
		return (count > 0);
	}

	/**
	 * Builds one delete operation per non-null forum and sends them all in a single applyBatch
	 * call. Null entries are skipped.
	 */
	public boolean deletReadHistoryList(List<Forum> readHistorys) {
		int size = readHistorys.size();

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(
				size);

		for (int i = 0; i < size; ++i) {
			Forum r = readHistorys.get(i);

			if (r != null) {
				String where = new StringBuilder().append(
						"forum_id").append(" = ?").toString();
				String[] selectionArgs = { String.valueOf(r.getPid()) };

				// 删除
				operations.add(ContentProviderOperation
						.newDelete(InfoClubDB.ForumReadHistoryTB.CONTENT_URI)
						.withSelection(where, selectionArgs).build());
			}
		}

		try {
			ContentProviderResult[] results = mResolver
					.applyBatch(
							"cn.com.autoclub.android.browser.databases.contentprovider",
							operations);
			Logs.d(TAG, "result = " + results.length);
			// The result array has one entry per operation, so true means at least one operation
			// ran, not that a matching row was found. A remote or batch failure falls through to
			// false.
			if (results.length > 0)
				return true;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * add a forum to db. update time stampe if the forum has beed added into
	 * our database.
	 */
	public boolean addReadHistory(Forum readHistory) {
		int count = -1;
		Uri uri = null;
		Log.d(TAG, readHistory.getPname() + "has been read = "
				+ isReadedActiveExist(readHistory));
		if (isReadedActiveExist(readHistory)) {
			String where = "forum_id" + " = ?";
			String[] selectionArgs = { String.valueOf(readHistory.getPid()) };
			count = mResolver.update(InfoClubDB.ForumReadHistoryTB.CONTENT_URI,
					getContentValuesWithId(readHistory), where, selectionArgs);
		} else {
			uri = mResolver.insert(InfoClubDB.ForumReadHistoryTB.CONTENT_URI,
					getContentValues(readHistory));
		}
		Log.d(TAG, "rowId = " + count + " | rowUri = " + uri);
		// An update counts as success even when it changed 0 rows, because only the initial -1
		// marks the update path as not taken.
		return count != -1 || uri != null;
	}

	/**
	 * Chooses update or insert per forum from the table's state before the batch runs. A null or
	 * empty list returns false without touching the provider.
	 */
	public boolean addReadHistoryList(List<Forum> readHistorys) {
		if (readHistorys == null || readHistorys.isEmpty())
			return false;

		try {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(
					readHistorys.size());
			for (Forum r : readHistorys) {
				Log.d(TAG,
						"isReadedActiveExist(forum) = " + r.getPname() + " :"
								+ isReadedActiveExist(r));
				if (isReadedActiveExist(r)) {
					// update
					String where = new StringBuilder()
							.append("forum_id")
							.append(" = ?").toString();
					String[] selectionArgs = { String.valueOf(r.getPid()) };
					operations
							.add(ContentProviderOperation
									.newUpdate(
											InfoClubDB.ForumReadHistoryTB.CONTENT_URI)
									.withValues(getContentValuesWithId(r))
									.withSelection(where, selectionArgs).build());

				} else {
					operations.add(ContentProviderOperation
							.newInsert(
									InfoClubDB.ForumReadHistoryTB.CONTENT_URI)
							.withValues(getContentValues(r)).build());
				}
			}

			ContentProviderResult[] results;
			results = mContext
					.getContentResolver()
					.applyBatch(
							"cn.com.autoclub.android.browser.databases.contentprovider",
							operations);
			Logs.d(TAG,
					"addSubClubList result:"
							+ (results == null ? 0 : results.length));
			return true;
		} catch (Exception e) {
			Logs.e(TAG, "addSubClubList ex = " + e.toString());
			e.printStackTrace();
		}
		return false;
	}

	private ContentValues getContentValues(Forum readHistory) {
		return getContentValues(readHistory, false);
	}

	/**
	 * Passes true, which leaves forum_id out of the values; update paths use this because they
	 * already select the row by forum_id.
	 */
	private ContentValues getContentValuesWithId(Forum readHistory) {
		return getContentValues(readHistory, true);
	}

	/**
	 * Fields that are null are not put, so an update keeps the column's stored value rather than
	 * clearing it. Today's post count is stored only when positive, so 0 also leaves the stored
	 * count unchanged.
	 */
	private ContentValues getContentValues(Forum readHistory, boolean withoutId) {
		ContentValues cv = new ContentValues();

		cv.put("forum_add_time", System.currentTimeMillis());

		if ((readHistory.getPid() != null) && !withoutId) {
			cv.put("forum_id", readHistory.getPid()
					);
		}
		if (readHistory.getPname() != null) {
			cv.put("forum_title", readHistory
					.getPname());
		}
		if (readHistory.getLogo() != null) {
			cv.put("forum_log_url", readHistory
					.getLogo());
		}
		if (readHistory.getTodayPostCount() > 0) {
			cv.put("forum_today_post",
					readHistory.getTodayPostCount());
		}
		if (readHistory.getLatestTopicTitle() != null) {
			cv.put("forum_summary", readHistory
					.getLatestTopicTitle());
		}
		return cv;
	}

	/**
	 * check if the forum has been added into db.
	 */
	public boolean isReadedActiveExist(Forum forum) {
		Cursor c = null;
		boolean rt = false;
		try {
			StringBuffer where = new StringBuffer();
			where.append("forum_id" + " = ?");
			String[] selectionArgs = { String.valueOf(forum.getPid()) };
			c = mResolver.query(InfoClubDB.ForumReadHistoryTB.CONTENT_URI,
					null, where.toString(), selectionArgs, null);
			if (null != c && c.getCount() > 0) {
				rt = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != c)
				c.close();
		}
		return rt;
	}

	// / 已读活动 start //

	private ContentValues createContentValues(final ClubActive active) {
		ContentValues values = new ContentValues();
		values.put("clubId",
				active.getClubId());
		values.put("clubName", active.getClubName());
		values.put("activeId",
				active.getActiveId());
		values.put("createAt",
				active.getCreateAt());
		values.put("signUpEndTime",
				active.getSignUpEndTime());
		values.put("money", active.getMoney());
		values.put("adminType",
				active.getAdminType());
		values.put("createBy", active.getCreateBy());
		values.put("imgUrl", active.getImgUrl());
		values.put("title", active.getTitle());
		values.put("content", active.getContent());
		values.put("startTime",
				active.getStartTime());
		values.put("endTime",
				active.getEndTime());

		// 用int判断是否参加过
		int isJoined = active.isJoined() ? 1
				: 0;
		values.put("isJoined", isJoined);

		values.put("timeRange",
				active.getTimeRange());
		values.put("address", active.getAddress());
		values.put("status", active.getStatus());
		return values;
	}

	/**
	 * 更新已读活动：已存在则更新，否则插入
	 * 
	 * @param active
	 *            活动
	 */
	public void updateReadedActive(final ClubActive active) {
		Logs.d(TAG, "updateReadedActive active = " + active);
		try {
			ContentValues values = createContentValues(active);
			if (isReadedActiveExist(active)) {
				Logs.d(TAG, "已存在 update");
				// update
				String where = "activeId" + " = ? ";
				String[] selectionArgs = { String.valueOf(active.getActiveId()) };
				int rowId = mResolver.update(
						InfoClubDB.ReadedActiveTB.CONTENT_URI, values, where,
						selectionArgs);
				Logs.d(TAG, "update rowId = " + rowId);
			} else {
				Logs.d(TAG, "不存在 insert");
				Uri uri = mResolver.insert(
						InfoClubDB.ReadedActiveTB.CONTENT_URI, values);
				if (null != uri) {
					Logs.d(TAG,
							"insert rowId = "
									+ uri.getPathSegments().get(1));
				}
			}
		} catch (Exception ex) {
			Logs.e(TAG, "updateReadedActive exception = " + ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * 已读数据库是否存在此活动
	 */
	public boolean isReadedActiveExist(ClubActive active) {
		Cursor c = null;
		boolean rt = false;
		try {
			StringBuffer where = new StringBuffer();
			where.append("activeId" + " = ");
			where.append(active.getActiveId());
			c = mResolver.query(InfoClubDB.ReadedActiveTB.CONTENT_URI,
					null, where.toString(), null, null);
			if (null != c && c.getCount() > 0) {
				rt = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != c)
				c.close();
		}
		return rt;
	}

	/**
	 * 获取所有已读活动，没有记录时返回 null
	 */
	public List<ClubActive> getReadedActiveList() {
		List<ClubActive> actives = null;
		Cursor c = null;
		try {
			c = mResolver.query(InfoClubDB.ReadedActiveTB.CONTENT_URI,
					null, null, null, null);

			if (null != c && c.getCount() > 0) {
				c.moveToFirst();
				actives = new ArrayList<ClubActive>();
				while (!c.isAfterLast()) {
					ClubActive clubActive = getClubActiveFromCursor(c);
					actives.add(clubActive);
					c.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != c) {
				c.close();
			}
		}
		return actives;
	}

	/**
	 * Reverses createContentValues column by column. The status column is not read here;
	 * setStatus() is called with no argument instead.
	 */
	private ClubActive getClubActiveFromCursor(Cursor c) {
		ClubActive club = new ClubActive();
		club.setClubId(c.getLong(c
				.getColumnIndex("clubId")));
		club.setClubName(c.getString(c
				.getColumnIndex("clubName")));
		club.setActiveId(c.getLong(c
				.getColumnIndex("activeId")));
		club.setCreateAt(c.getLong(c
				.getColumnIndex("createAt")));
		club.setSignUpEndTime(c.getLong(c
				.getColumnIndex("signUpEndTime")));
		club.setMoney(c.getString(c
				.getColumnIndex("money")));
		club.setAdminType(c.getInt(c
				.getColumnIndex("adminType")));
		club.setCreateBy(c.getString(c
				.getColumnIndex("createBy")));
		club.setImgUrl(c.getString(c
				.getColumnIndex("imgUrl")));
		club.setTitle(c.getString(c
				.getColumnIndex("title")));
		club.setContent(c.getString(c
				.getColumnIndex("content")));

		club.setStartTime(c.getLong(c
				.getColumnIndex("startTime")));
		club.setEndTime(c.getLong(c
				.getColumnIndex("endTime")));

		// Only a stored value of exactly 1 counts as joined; any other value reads as false.
		boolean hasHadAdded = c.getInt(c
				.getColumnIndex("isJoined")) == 1 ? true
				: false;
		club.setJoined(hasHadAdded);

		club.setTimeRange(c.getString(c
				.getColumnIndex("timeRange")));
		club.setAddress(c.getString(c
				.getColumnIndex("address")));
		club.setStatus();
		return club;
	}

	// / 已读活动 end //

	private void setReadHistory(Cursor cursor, Forum readHistory) {
		readHistory.setPname(cursor.getString(cursor
				.getColumnIndex("forum_title")));
		readHistory.setPid(cursor.getString(cursor
				.getColumnIndex("forum_id")));
		readHistory.setLogo(cursor.getString(cursor
				.getColumnIndex("forum_log_url")));
		readHistory
				.setTodayPostCount(cursor.getInt(cursor
						.getColumnIndex("forum_today_post")));
		readHistory.setTime(cursor.getLong(cursor
				.getColumnIndex("forum_add_time")));
		readHistory
				.setLatestTopicTitle(cursor.getString(cursor
						.getColumnIndex("forum_summary")));
	}
}
