/*
 * Reads and writes club rows through the ContentResolver, converting between AutoClub beans and
 * InfoClubTB columns, and looks up an admin type in JoinedClubTB. getSubClubContentValues and
 * getSubClubFromCursor are the two directions of the same 22-column mapping: the first serves the
 * insert paths and the second the list query. A single instance holds the Context used for every
 * resolver call. Each public data method catches and logs its own exceptions, so callers get -1,
 * null or nothing instead of an exception.
 */
package cn.com.zalmelia.android.browser.databases;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * 俱乐部表操作类
 */
public class InfoClubDBManager {
	
	private static final String TAG = InfoClubDBManager.class.getSimpleName();
	
	/**
	 * Lazily created singleton; getInstance fills it on the first call only.
	 */
	private static InfoClubDBManager instance = null;
	private Context mContext = null;
	
	private InfoClubDBManager(Context context){
		mContext = context;
	}
	
	/**
	 * Once an instance exists it is returned as is, so a context passed on any later call is
	 * ignored and the first caller's context is kept.
	 */
	public static InfoClubDBManager getInstance(Context context){
		if (instance == null){
			instance = new InfoClubDBManager(context);
		}
		return instance;
	}

    /**
     * 返回已加入车友会的管理员类型，查询不到或出错时为 -1
     */
    public int getAdminType(long clubId){
        // -1 is the result for a -1 id, for no matching row and for any exception alike.
        int result = -1;
        if (clubId == -1){
            return result;
        }
        Cursor cursor = null;
        try {
            // The long id is concatenated straight into the selection, giving for example "club_id
            // = 42".
            String selection = InfoClubDB.JoinedClubTB.CLUB_ID + " = " + clubId;
            cursor = mContext.getContentResolver().query(InfoClubDB.JoinedClubTB.CONTENT_URI, null, selection,
                    null, null);
            if (cursor != null && cursor.getCount() > 0){
                // Only the first matching row is read; any further rows with the same club id are
                // ignored.
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(InfoClubDB.JoinedClubTB.ADMINTYPE);
                result =  cursor.getInt(index);
            }
        } catch (Exception e){
            Logs.e(TAG, "isClubExistInJoinedList ex = " + e.toString());
            e.printStackTrace();
            result = -1;
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path.
            if (cursor != null){
                cursor.close();
            }
        }
        return result;
    }
	
	/**
	 * Replaces everything in InfoClubTB with the given list. If the list is null, size() throws
	 * before anything is cleared and the exception is logged. If the list is empty, the table is
	 * cleared by the batch.
	 */
	public void addSubClubList(List<AutoClub> clubBeanList) {
		Logs.d(TAG, "addSubClubList list:" + (clubBeanList == null ? 0 : clubBeanList.size()));
		try {
            // The delete is the first operation of the batch below, so if applyBatch fails the
            // table keeps the previous rows.
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>(clubBeanList.size() + 1);
			// The delete has no selection, so it removes every row of InfoClubTB.
			operationList.add(ContentProviderOperation.newDelete(InfoClubDB.InfoClubTB.CONTENT_URI).build());
			for (AutoClub clubBean : clubBeanList) {
				ContentValues values = getSubClubContentValues(clubBean);
				// A bean whose ContentValues come back null is skipped rather than inserted.
				if (values != null){
					ContentProviderOperation op = ContentProviderOperation
							.newInsert(InfoClubDB.InfoClubTB.CONTENT_URI).withValues(values).build();
					operationList.add(op);
				}
			}
			ContentResolver cr = mContext.getContentResolver();
			ContentProviderResult[] results = cr
					.applyBatch("cn.com.autoclub.android.browser.databases.contentprovider", operationList);
			Logs.d(TAG, "addSubClubList result:" + (results == null ? 0 : results.length));
		} catch (Exception e) {
			Logs.e(TAG, "addSubClubList ex = " + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts one bean without clearing the table first; nothing here checks for an existing row
	 * with the same club_id.
	 */
	public void addSubClubBean(AutoClub clubBean) {
		try {
			ContentValues values = getSubClubContentValues(clubBean);
			ContentResolver  cr = mContext.getContentResolver();
			 
			Uri insertUri = cr.insert(InfoClubDB.InfoClubTB.CONTENT_URI, values);
			if(insertUri != null) {
				// For a returned URI such as .../infoClubTB/7 the path segments are "infoClubTB"
				// and "7", so index 1 is the new row id. A URI with fewer segments throws, and the
				// catch below logs it.
				String circleName = insertUri.getPathSegments().get(1);
		        Logs.d(TAG,"addSubClubBean rowId = " + circleName);
			}
		} catch (Exception e) {
			Logs.e(TAG,"addSubClubBean ex = " + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null, not an empty list, when the query gives no cursor or no rows, so callers must
	 * check for null.
	 */
	public List<AutoClub> getSubClubList() {
		List<AutoClub> infoclubs = null;
		Cursor cursor = null;
		try {
			ContentResolver cr = mContext.getContentResolver();
			cursor = cr.query(InfoClubDB.InfoClubTB.CONTENT_URI, null, null,
					null, null);
			if (cursor == null || cursor.getCount() <= 0) {
				return infoclubs;
			}
			cursor.moveToFirst();
			infoclubs = new ArrayList<AutoClub>();
			// Each row becomes one AutoClub, in query order. If anything in the loop throws, the
			// list built so far is still returned after the catch.
			while (!cursor.isAfterLast()) {
				AutoClub item = getSubClubFromCursor(cursor);
				infoclubs.add(item);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logs.e(TAG, "getSubClubList ex = " + e.toString());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return infoclubs;
	}
	

	
	/**
	 * Deletes all InfoClubTB rows as a single call, outside any batch; the logged count is what
	 * the provider reports as deleted.
	 */
	public void clearSubClubList() {
		try {
			int count = mContext.getContentResolver().delete(InfoClubDB.InfoClubTB.CONTENT_URI, null, null);
			Logs.d(TAG, "clearSubClub count = " + count);
		} catch (Exception e) {
			Logs.e(TAG, "clearSubClubList Exception " + e.toString());
			e.printStackTrace();
		}
		
	}
	
	

	/**
	 * Fills a new AutoClub from the cursor's current row without moving the cursor. On an
	 * exception the remaining fields keep their AutoClub defaults, and the partly filled bean is
	 * still returned, never null.
	 */
	private AutoClub getSubClubFromCursor(Cursor cursor) {
		AutoClub infoClubBean = new AutoClub();
		try{
			int index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.CLUB_ID);
			long clubId = cursor.getLong(index);
			infoClubBean.setClubId(clubId);
					
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.CLUB_NAME);
			String clubName = cursor.getString(index);
			infoClubBean.setClubName(clubName);
			
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.CLUB_URL);
			String clubDomain = cursor.getString(index);
			infoClubBean.setClubDomain(clubDomain);
			
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.LOGO_URL);
			String logoUrl = cursor.getString(index);
			infoClubBean.setLogoUrl(logoUrl);
			
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.TOTALPETROL);
			long totalOilPoint = cursor.getLong(index);
			infoClubBean.setTotalOilPoint(totalOilPoint);
			
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.INTRODUCE);
			String introduce = cursor.getString(index);
			infoClubBean.setIntroduce(introduce);
			
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.LEVEL);
			// Level and the count columns are read as int, while the ids, petrol total, comment
			// sum and region rank are read as long. These reads have to agree with the getter
			// types written in getSubClubContentValues.
			int level = cursor.getInt(index);
			infoClubBean.setLevel(level);
			
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.COMMENT_SUM);
			long commentSum = cursor.getLong(index);
			infoClubBean.setCommentSum(commentSum);
			
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.ANNOUNCEMENT);
			String announcement = cursor.getString(index);
			infoClubBean.setAnnouncement(announcement);
			
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.MEMBERSUM);
			int memberSum = cursor.getInt(index);
			infoClubBean.setMemberNum(memberSum);
			
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.PROVINCENAME);
			String provinceName = cursor.getString(index);
			infoClubBean.setProvinceName(provinceName);
			
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.CITYNAME);
			String cityName = cursor.getString(index);
			infoClubBean.setCityName(cityName);
			
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.TOPICSUM);
			int topicSum = cursor.getInt(index);
			infoClubBean.setTopicNum(topicSum);
			
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.SERIESNAME);
			String seriesName = cursor.getString(index);
			infoClubBean.setSeriesName(seriesName);
			
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.REGIONRANK);
			long regionRank = cursor.getLong(index);
			infoClubBean.setRegionRank(regionRank);
			
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.ACTIVITYSUM);
			int activitySum = cursor.getInt(index);
			infoClubBean.setActiveSum(activitySum);
			
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.LEVELNAME);
			String levelName = cursor.getString(index);
			infoClubBean.setLevelName(levelName);
			
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.ALBUMSUM);
			int albumSum = cursor.getInt(index);
			infoClubBean.setAlbumSum(albumSum);
			
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.PHOTOSUM);
			int photoSum = cursor.getInt(index);
			infoClubBean.setPhotoSum(photoSum);
			
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.ACTIVITYNAME);
			String activityName = cursor.getString(index);
			infoClubBean.setLatestActiveName(activityName);
			
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.BRANDNAME);
			String brandName = cursor.getString(index);
			infoClubBean.setBrandName(brandName);
			
			index = cursor.getColumnIndex(InfoClubDB.InfoClubTB.MEMBERID);
			long memberId = cursor.getLong(index);
			infoClubBean.setMemberId(memberId);
			
		} catch (Exception e) {
			Logs.e(TAG,"getSubClubFromCursor Exception " + e.toString());
			e.printStackTrace();
		}
		
		return infoClubBean;
	}
	
	
	/**
	 * Builds one ContentValues holding the same 22 InfoClubTB columns that getSubClubFromCursor
	 * reads; no EXP column is set. If a getter throws, the values put so far are still returned.
	 */
	private ContentValues getSubClubContentValues(AutoClub infoClubBean) {
		ContentValues values = null;
		try {
			values = new ContentValues();
			// ContentValues.put chooses its overload from each getter's return type, so every
			// stored value keeps the type of its AutoClub field.
			values.put(InfoClubDB.InfoClubTB.CLUB_ID, infoClubBean.getClubId());
			values.put(InfoClubDB.InfoClubTB.CLUB_NAME, infoClubBean.getClubName());
			values.put(InfoClubDB.InfoClubTB.CLUB_URL, infoClubBean.getClubDomain());
			values.put(InfoClubDB.InfoClubTB.LOGO_URL, infoClubBean.getLogoUrl());
			values.put(InfoClubDB.InfoClubTB.TOTALPETROL, infoClubBean.getTotalOilPoint());
			values.put(InfoClubDB.InfoClubTB.INTRODUCE, infoClubBean.getIntroduce());
			values.put(InfoClubDB.InfoClubTB.LEVEL, infoClubBean.getLevel());
			values.put(InfoClubDB.InfoClubTB.COMMENT_SUM, infoClubBean.getCommentSum());
			values.put(InfoClubDB.InfoClubTB.ANNOUNCEMENT, infoClubBean.getAnnouncement());
			values.put(InfoClubDB.InfoClubTB.MEMBERSUM, infoClubBean.getMemberNum());
			values.put(InfoClubDB.InfoClubTB.PROVINCENAME, infoClubBean.getProvinceName());
			values.put(InfoClubDB.InfoClubTB.CITYNAME, infoClubBean.getCityName());
			values.put(InfoClubDB.InfoClubTB.TOPICSUM, infoClubBean.getTopicNum());	
			values.put(InfoClubDB.InfoClubTB.SERIESNAME, infoClubBean.getSeriesName());	
			values.put(InfoClubDB.InfoClubTB.REGIONRANK, infoClubBean.getRegionRank());
			values.put(InfoClubDB.InfoClubTB.ACTIVITYSUM, infoClubBean.getActiveSum());
			values.put(InfoClubDB.InfoClubTB.LEVELNAME, infoClubBean.getLevelName());
			values.put(InfoClubDB.InfoClubTB.ALBUMSUM, infoClubBean.getAlbumSum());
			values.put(InfoClubDB.InfoClubTB.PHOTOSUM, infoClubBean.getPhotoSum());
			values.put(InfoClubDB.InfoClubTB.ACTIVITYNAME, infoClubBean.getLatestActiveName());
			values.put(InfoClubDB.InfoClubTB.BRANDNAME, infoClubBean.getBrandName());
			values.put(InfoClubDB.InfoClubTB.MEMBERID, infoClubBean.getMemberId());
		} catch (Exception e) {
			Logs.e(TAG,"getSubClubContentValues Exception " +e.toString());
			e.printStackTrace();
		}

		return values;
	}
	
}
