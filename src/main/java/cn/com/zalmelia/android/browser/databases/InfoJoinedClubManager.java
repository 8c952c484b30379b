/*
 * Keeps a local copy of the user's joined clubs in the content-provider table at
 * InfoClubDB.JoinedClubTB.CONTENT_URI, through one shared instance. addJoinedClubList replaces the
 * whole table with a given list in one batch, getJoinedClubList reads every row back into AutoClub
 * objects, isClubExistInJoinedList checks for one club id, and clearAutoClubList empties the
 * table. Two private helpers map AutoClub fields to column names and back, so a club written by
 * one reads back through the other. The query and write methods catch their own exceptions and log
 * them instead of passing them to the caller.
 */
package cn.com.zalmelia.android.browser.databases;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储关注车友会业务
 */
public class InfoJoinedClubManager {

	private final static String TAG = InfoJoinedClubManager.class.getSimpleName();
	/**
	 * Holds the context from the first getInstance call for as long as the instance lives.
	 */
	private Context mContext = null;
	private static InfoJoinedClubManager instance = null;

	private InfoJoinedClubManager(Context context) {
		mContext = context;
	}

	/**
	 * Only the first call creates the instance; later calls return it and ignore the context they
	 * pass.
	 */
	public static InfoJoinedClubManager getInstance(Context context) {
		if (instance == null) {
			instance = new InfoJoinedClubManager(context);
		}

		return instance;
	}

	/**
	 * 判断车友会存在已关注的车友会表中
	 * 
	 * @param clubId
	 * @return true: false - true:表示存在 false:表示不存在
	 */
	public boolean isClubExistInJoinedList(long clubId) {
		// Stays false when the query throws or returns a null cursor, so a failure reads as "not
		// joined".
		boolean ret = false;
		Cursor cursor = null;
		try {
			// The id is a long joined straight into the selection, e.g. clubId 42 gives "club_id =
			// 42".
			String selection = "club_id = " + clubId;
			Logs.d(TAG, "selection: " + selection);
			cursor = mContext.getContentResolver().query(InfoClubDB.JoinedClubTB.CONTENT_URI, null, selection, null, null);
			// Any matching row counts, so duplicate rows for one id still give true.
			if (cursor != null && cursor.getCount() > 0) {
				ret = true;
			}

		} catch (Exception ex) {
			Logs.e(TAG, "isClubExistInJoinedList ex = " + ex.toString());
			ex.printStackTrace();
			ret = false;

		} finally {
			// Closing in finally releases the cursor even when getCount throws.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		Logs.d(TAG, "isClubExistInJoinedList = " + ret);

		return ret;
	}

	/**
	 * 添加关注车友会列表
	 * 
	 * @param clubList
	 */
	public void addJoinedClubList(List<AutoClub> clubList) {

		Cursor cursor = null;
		try {

			// The table is cleared by the first operation of the same batch as the inserts, so a
			// null list or a failure while building the batch leaves the stored rows untouched. An
			// empty list still ends with an empty table.
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(clubList.size() + 1);
			// The list is sized for this delete plus at most one insert per club.
			operations.add(ContentProviderOperation.newDelete(InfoClubDB.JoinedClubTB.CONTENT_URI).build());
			ContentProviderResult[] results = null;

			// Each club becomes one insert, in list order, after the delete.
			for (AutoClub club : clubList) {
				ContentValues values = getJoinedClubContentValues(club);
				if (values != null) {
					ContentProviderOperation option = ContentProviderOperation.newInsert(InfoClubDB.JoinedClubTB.CONTENT_URI)
							.withValues(values).build();
					operations.add(option);
				}
			}

			// The batch runs its operations in list order, so the delete always comes before the
			// inserts; with 3 clubs the results array has 4 entries and the log shows 4.
			results = mContext.getContentResolver().applyBatch("cn.com.autoclub.android.browser.databases.contentprovider", operations);
			Logs.d(TAG, "addJoinedClubList result:" + (results == null ? 0 : results.length));

		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * 获取关注的车友会列表
	 * 
	 * @return List<AutoClub> - List<AutoClub>:车友会的list,没有则返回null
	 */
	public List<AutoClub> getJoinedClubList() {

		Cursor cursor = null;
		// Stays null when the table is empty or the query fails, so callers must check for null
		// rather than for an empty list.
		List<AutoClub> clubList = null;
		try {

			cursor = mContext.getContentResolver().query(InfoClubDB.JoinedClubTB.CONTENT_URI, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				// A new cursor sits before its first row, so it has to be moved onto row 0 before
				// any read.
				cursor.moveToFirst();
				clubList = new ArrayList<AutoClub>();
				while (!cursor.isAfterLast()) {
					// If mapping a row throws, the catch below ends the loop and the clubs read so
					// far are still returned.
					AutoClub club = getJoinedClubFromCursor(cursor);
					clubList.add(club);
					cursor.moveToNext();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		return clubList;
	}

	/**
	 * Removes every joined club, no matter which ids were stored.
	 */
	public void clearAutoClubList() {
		try {
			// A null selection deletes every row. Failures are only logged.
			int count = mContext.getContentResolver().delete(InfoClubDB.JoinedClubTB.CONTENT_URI, null, null);
			Logs.d(TAG, "clearJoinedClub count = " + count);
		} catch (Exception ex) {
			Logs.e(TAG, "clearJoinedClubList Exception " + ex.toString());
			ex.printStackTrace();
		}

	}

	/**
	 * 根据数据库游标Cursor构造AutoClub信息
	 * 
	 * @param cursor
	 * @return AutoClub
	 */
	private AutoClub getJoinedClubFromCursor(final Cursor cursor) {
		// Reads only the cursor's current row and does not move the cursor. Column names must
		// match the keys in getJoinedClubContentValues exactly, including spellings such as
		// "userNikeName" and "userGener". getColumnIndex returns -1 for a name the table lacks.
		AutoClub club = new AutoClub();
		club.setClubId(cursor.getLong(cursor.getColumnIndex("club_id")));
		club.setClubName(cursor.getString(cursor.getColumnIndex("club_name")));
		club.setClubDomain(cursor.getString(cursor.getColumnIndex("club_url")));
		club.setLogoUrl(cursor.getString(cursor.getColumnIndex("logo_url")));
		club.setIntroduce(cursor.getString(cursor.getColumnIndex("introduce")));
		club.setBrandId(cursor.getLong(cursor.getColumnIndex("brand_id")));
		club.setBrandName(cursor.getString(cursor.getColumnIndex("brand_name")));
		club.setSeriesId(cursor.getLong(cursor.getColumnIndex("series_id")));
		club.setSeriesName(cursor.getString(cursor.getColumnIndex("series_name")));
		club.setCityId(cursor.getLong(cursor.getColumnIndex("city_id")));
		club.setCityName(cursor.getString(cursor.getColumnIndex("cityName")));
		club.setProvinceId(cursor.getLong(cursor.getColumnIndex("province_id")));
		club.setProvinceName(cursor.getString(cursor.getColumnIndex("provinceName")));
		// The "rank" column holds the country rank, next to the separate "regionRank" column.
		club.setCountryrank(cursor.getLong(cursor.getColumnIndex("rank")));
		club.setRegionRank(cursor.getLong(cursor.getColumnIndex("regionRank")));
		club.setMemberNum(cursor.getInt(cursor.getColumnIndex("memberSum")));
		club.setVipNum(cursor.getLong(cursor.getColumnIndex("vipNum")));
		club.setTotalOilPoint(cursor.getLong(cursor.getColumnIndex("totalPetrol")));
		club.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
		club.setAddrPhoneNum(cursor.getString(cursor.getColumnIndex("address_phone")));
		club.setAddrUserName(cursor.getString(cursor.getColumnIndex("address_username")));
		club.setAddrProvinceId(cursor.getLong(cursor.getColumnIndex("address_provinceid")));

		club.setAddrProvinceName(cursor.getString(cursor.getColumnIndex("address_provincename")));
		club.setAddrCityId(cursor.getLong(cursor.getColumnIndex("address_cityid")));
		club.setAddrCityName(cursor.getString(cursor.getColumnIndex("address_cityname")));
		club.setAddrDetail(cursor.getString(cursor.getColumnIndex("address_detail")));
		club.setAddrPostCode(cursor.getString(cursor.getColumnIndex("address_postcode")));

		club.setAdminType(cursor.getInt(cursor.getColumnIndex("adminType")));
		club.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
		club.setUserNickName(cursor.getString(cursor.getColumnIndex("userNikeName")));
		club.setUserPhone(cursor.getString(cursor.getColumnIndex("userPhone")));
		club.setUserCar(cursor.getString(cursor.getColumnIndex("userCar")));
		club.setUserProvince(cursor.getString(cursor.getColumnIndex("userProvince")));
		club.setUserCity(cursor.getString(cursor.getColumnIndex("userCity")));
		club.setUserGender(cursor.getInt(cursor.getColumnIndex("userGener")));
		return club;
	}

	/**
	 * 私有方法，构造一个ContentValues
	 * 
	 * @param club
	 */
	private ContentValues getJoinedClubContentValues(AutoClub club) {
		// A new ContentValues is created before any put, so a getter that throws leaves the keys
		// put so far in place. That partly filled object is returned, and addJoinedClubList
		// inserts it as a row.
		ContentValues values = null;
		try {
			values = new ContentValues();
			// Each key here is a column name read back in getJoinedClubFromCursor. Renaming a key
			// means changing it in both places.
			values.put("club_id", club.getClubId());
			values.put("club_name", club.getClubName());
			values.put("club_url", club.getClubDomain());
			values.put("logo_url", club.getLogoUrl());
			values.put("introduce", club.getIntroduce());
			values.put("brand_id", club.getBrandId());
			values.put("brand_name", club.getBrandName());
			values.put("series_id", club.getSeriesId());
			values.put("series_name", club.getSeriesName());
			values.put("city_id", club.getCityId());
			values.put("cityName", club.getCityName());
			values.put("province_id", club.getProvinceId());
			values.put("provinceName", club.getProvinceName());
			values.put("rank", club.getCountryrank());
			values.put("regionRank", club.getRegionRank());
			// memberSum is read back with getInt, so the member count must fit in an int.
			values.put("memberSum", club.getMemberNum());
			values.put("vipNum", club.getVipNum());
			values.put("totalPetrol", club.getTotalOilPoint());
			values.put("level", club.getLevel());
			values.put("address_phone", club.getAddrPhoneNum());
			values.put("address_username", club.getAddrUserName());
			values.put("address_provinceid", club.getAddrProvinceId());

			values.put("address_provincename", club.getAddrProvinceName());
			values.put("address_cityid", club.getAddrCityId());
			values.put("address_cityname", club.getAddrCityName());
			values.put("address_detail", club.getAddrDetail());
			values.put("address_postcode", club.getAddrPostCode());

			values.put("adminType", club.getAdminType());
			values.put("userName", club.getUserName());
			values.put("userNikeName", club.getUserNickName());
			values.put("userPhone", club.getUserPhone());
			values.put("userCar", club.getUserCar());
			values.put("userProvince", club.getUserProvince());
			values.put("userCity", club.getUserCity());
			// Gender is stored as whatever number getUserGender returns; getJoinedClubFromCursor
			// reads it back with getInt.
			values.put("userGener", club.getUserGender());

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return values;
	}
}
