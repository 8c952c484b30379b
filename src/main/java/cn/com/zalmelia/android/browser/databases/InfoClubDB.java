/*
 * Declares the table names, content URIs and column-name constants for club data kept behind a
 * content provider: a club info table, an activity table, a joined-club table and a forum
 * read-history table. Each table class pairs a TABLE_NAME with a CONTENT_URI made by appending
 * that name to the provider authority. Its column constants are the keys that InfoClubDBManager
 * uses in ContentValues and Cursor lookups. No logic runs here; the only state is static constants
 * built when each class is loaded.
 */
package cn.com.zalmelia.android.browser.databases;

import android.net.Uri;
import android.provider.BaseColumns;

import java.io.File;

/**
 * 俱乐部各种表
 */
public class InfoClubDB {

    /**
     * Base for the table classes; extending BaseColumns gives each of them the standard _ID and
     * _COUNT column names alongside CONTENT_URI_BASE.
     */
    public interface IBaseColumns extends BaseColumns {
	        /**
	         * The trailing slash lets a table name be appended directly, so each CONTENT_URI has
	         * the table name as its single path segment. InfoClubDBManager passes the same
	         * authority string to applyBatch, so the two have to stay in step.
	         */
	        public static final String CONTENT_URI_BASE = "content://cn.com.autoclub.android.browser.databases.contentprovider/";
	    }

	    // 车友会信息表
	    public static final class InfoClubTB implements IBaseColumns {

	        /**
	         * This table name is also the last path segment of CONTENT_URI, so renaming it changes
	         * the URI that every query, insert and delete in InfoClubDBManager uses.
	         */
	        public static final String TABLE_NAME = "infoClubTB";
	        public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE
	                + TABLE_NAME);
	         

	        /**
	         * CLUB_ID through MEMBERID are the 22 columns that InfoClubDBManager writes and reads
	         * for each AutoClub. Some map to differently named bean properties: CLUB_URL to
	         * clubDomain, TOTALPETROL to totalOilPoint, MEMBERSUM to memberNum, TOPICSUM to
	         * topicNum and ACTIVITYNAME to latestActiveName.
	         */
	        public static final String CLUB_ID = "club_id";
	        public static final String CLUB_NAME = "club_name";
	        public static final String CLUB_URL = "club_url";
	        public static final String LOGO_URL = "logo_url";
	        public static final String TOTALPETROL = "totalPetrol";
	        public static final String INTRODUCE = "introduce";
	        public static final String LEVEL = "level";
	        public static final String COMMENT_SUM = "commentSum";
	        public static final String ANNOUNCEMENT = "announcement";
	        public static final String MEMBERSUM = "memberSum";
	        public static final String PROVINCENAME = "provinceName";
	        public static final String CITYNAME = "cityName";
	        public static final String TOPICSUM = "topicSum";
	        public static final String SERIESNAME = "seriesName";
	        public static final String REGIONRANK = "regionRank";
	        public static final String ACTIVITYSUM = "activitySum";
	        public static final String LEVELNAME = "levelName";
	        public static final String ALBUMSUM = "albumSum";
	        public static final String PHOTOSUM = "photoSum";
	        public static final String ACTIVITYNAME = "activityName";
	        public static final String BRANDNAME = "brandName";
	        public static final String MEMBERID = "memberId";
	        /**
	         * InfoClubDBManager neither writes nor reads EXP1 to EXP20 for this table.
	         */
	        public static final String EXP1 = "exp1";
	        public static final String EXP2 = "exp2";
	        public static final String EXP3 = "exp3";
	        public static final String EXP4 = "exp4";
	        public static final String EXP5 = "exp5";
	        public static final String EXP6 = "exp6";
	        public static final String EXP7 = "exp7";
	        public static final String EXP8 = "exp8";
	        public static final String EXP9 = "exp9";
	        public static final String EXP10 = "exp10";
	        public static final String EXP11 = "exp11";
	        public static final String EXP12 = "exp12";
	        public static final String EXP13 = "exp13";
	        public static final String EXP14 = "exp14";
	        public static final String EXP15 = "exp15";
	        public static final String EXP16 = "exp16";
	        public static final String EXP17 = "exp17";
	        public static final String EXP18 = "exp18";
	        public static final String EXP19 = "exp19";
	        public static final String EXP20 = "exp20";

	    }


	    /**
	     * 车友会内活动信息表
	     */
	    public static final class ReadedActiveTB implements IBaseColumns {

	        /**
	         * The activity table's column names are camelCase, such as "clubId", unlike the
	         * "club_id" of InfoClubTB and JoinedClubTB. Code that copies or matches ids between
	         * these tables must use each class's own constant.
	         */
	        public static final String TABLE_NAME = "infoReadedActiveTB";

	        /**
	         * Built like InfoClubTB.CONTENT_URI, from the base plus the table name, so its path
	         * segment is "infoReadedActiveTB".
	         */
	        public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + TABLE_NAME);

	        public static final String ACTIVE_ID = "activeId";//ID

	        public static final String CLUB_ID = "clubId";//车友会ID

	        public static final String CLUB_NAME = "clubName";//车友会名称

	        public static final String TITLE = "title";//活动标题

	        public static final String ADDRESS = "address";//活动地址

	        public static final String ADMIN_TYPE = "adminType";//管理员类型

	        public static final String TIME_RANGE = "timeRange";//活动时间

	        public static final String START_TIME = "startTime";//活动开始报名时间

	        public static final String END_TIME = "endTime";//活动结束时间

	        public static final String IS_JOINED = "isJoined";//是否已报名

	        /**
	         * The constant's name mixes case, but only its value "signUpEndTime" reaches the
	         * provider.
	         */
	        public static final String SIGN_UP_End_TIME = "signUpEndTime";//活动结束报名时间

	        public static final String MONEY = "money";//终端价格

	        public static final String STATUS = "status";//活动状态

	        public static final String CONTENT = "content";//活动内容

	        public static final String CREATE_AT = "createAt";//活动发布时间

	        public static final String CREATE_BY = "createBy";//活动发布者

	        public static final String IMG_URL = "imgUrl";//活动图片地址

	        /**
	         * The EXP names repeat the strings used in the other tables; each table has its own
	         * URI, so identical column names do not clash.
	         */
	        public static final String EXP1 = "exp1";

	        public static final String EXP2 = "exp2";

	        public static final String EXP3 = "exp3";

	        public static final String EXP4 = "exp4";

	        public static final String EXP5 = "exp5";

	        public static final String EXP6 = "exp6";

	        public static final String EXP7 = "exp7";

	        public static final String EXP8 = "exp8";

	        public static final String EXP9 = "exp9";

	        public static final String EXP10 = "exp10";

	        public static final String EXP11 = "exp11";

	        public static final String EXP12 = "exp12";

	        public static final String EXP13 = "exp13";

	        public static final String EXP14 = "exp14";

	        public static final String EXP15 = "exp15";

	        public static final String EXP16 = "exp16";

	        public static final String EXP17 = "exp17";

	        public static final String EXP18 = "exp18";

	        public static final String EXP19 = "exp19";

	        public static final String EXP20 = "exp20";

	    }

	    /**
	     * 【我的车友会表】
	     */
	    public static final class JoinedClubTB implements IBaseColumns {
	        /**
	         * getAdminType in InfoClubDBManager filters this table by CLUB_ID and reads ADMINTYPE
	         * from the first matching row.
	         */
	        public static final String TABLE_NAME = "infoJoinedClubTB";

	        public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE
	                + TABLE_NAME);

	        /**
	         * "club_id" here is the same string as InfoClubTB.CLUB_ID, so one selection text fits
	         * either table.
	         */
	        public static final String CLUB_ID = "club_id";
	        public static final String CLUB_NAME = "club_name";

	        public static final String VIPNUM = "vipNum";
	        public static final String RANK = "rank";
	        public static final String MEMBERSUM = "memberSum";
	        public static final String TOTALPETROL = "totalPetrol";
	        public static final String ADDRESS_USERNAME = "address_username";
	        public static final String ADDRESS_DETAIL = "address_detail";
	        public static final String PROVINCE_ID = "province_id";
	        public static final String SERIES_ID = "series_id";
	        public static final String CITY_ID = "city_id";
	        public static final String BRAND_ID = "brand_id";
	        public static final String SERIES_NAME = "series_name";
	        public static final String BRAND_NAME = "brand_name";
	        public static final String INTRODUCE = "introduce";
	        public static final String LEVEL = "level";
	        public static final String REGIONRANK = "regionRank";
	        public static final String USERGENER = "userGener";
	        public static final String ADDRESS_PHONE = "address_phone";
	        public static final String ADDRESS_CITYNAME = "address_cityname";
	        public static final String ADDRESS_CITYID = "address_cityid";
	        public static final String ADDRESS_PROVINCENAME = "address_provincename";
	        public static final String ADDRESS_PROVINCEID = "address_provinceid";
	        public static final String CLUB_URL = "club_url";
	        public static final String LOGO_URL = "logo_url";
	        public static final String ADDRESS_POSTCODE = "address_postcode";
	        public static final String USERCITY = "userCity";
	        public static final String CITYNAME = "cityName";
	        public static final String USERPROVINCE = "userProvince";
	        public static final String PROVINCENAME = "provinceName";
	        public static final String USERNIKENAME = "userNikeName";
	        public static final String USERPHONE = "userPhone";
	        public static final String USERNAME = "userName";
	        public static final String USERCAR = "userCar";
	        /**
	         * getAdminType reads this column as an int and reports -1 when no row matches or the
	         * lookup throws.
	         */
	        public static final String ADMINTYPE = "adminType";
	        public static final String EXP1 = "exp1";
	        public static final String EXP2 = "exp2";
	        public static final String EXP3 = "exp3";
	        public static final String EXP4 = "exp4";
	        public static final String EXP5 = "exp5";
	        public static final String EXP6 = "exp6";
	        public static final String EXP7 = "exp7";
	        public static final String EXP8 = "exp8";
	        public static final String EXP9 = "exp9";
	        public static final String EXP10 = "exp10";
	        public static final String EXP11 = "exp11";
	        public static final String EXP12 = "exp12";
	        public static final String EXP13 = "exp13";
	        public static final String EXP14 = "exp14";
	        public static final String EXP15 = "exp15";
	        public static final String EXP16 = "exp16";
	        public static final String EXP17 = "exp17";
	        public static final String EXP18 = "exp18";
	        public static final String EXP19 = "exp19";
	        public static final String EXP20 = "exp20";

	    }

	/**
	 * Implements FavorateDB.IForumBase as well as BaseColumns, and declares only READHISTORY_TIME,
	 * TABLE_NAME and CONTENT_URI itself.
	 */
	public static final class ForumReadHistoryTB implements FavorateDB.IForumBase,
			BaseColumns {
		// 添加时间
		public static final String READHISTORY_TIME = "forum_add_time";
		// 表名称
		public static final String TABLE_NAME = "forum_readhistory_tb";
		/**
		 * Unlike the other tables, this URI is joined with File.separator instead of
		 * CONTENT_URI_BASE. On Android that separator is "/", which gives the same authority/table
		 * form.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://cn.com.autoclub.android.browser.databases.contentprovider"
						+ File.separator + TABLE_NAME);
	}
}
