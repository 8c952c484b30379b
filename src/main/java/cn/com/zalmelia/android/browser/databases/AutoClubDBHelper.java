/*
 * Creates and versions the app's local SQLite file through SQLiteOpenHelper. On first open,
 * onCreate runs each private create method once, and each builds a CREATE TABLE statement in a
 * StringBuilder and passes it to execSQL, making nine tables in all because the favourites method
 * makes two. The account table takes its name and columns from AccountDB, while the other tables
 * use literal strings, so code that reads those tables must repeat the same spellings. When the
 * version goes up, onUpgrade sends databases older than version 2 to a one-step upgrade method.
 */
package cn.com.zalmelia.android.browser.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.fentara.common.android.utils.Logs;

/**
 * 数据库扩展操作
 */
public class AutoClubDBHelper extends SQLiteOpenHelper{

	private static final String TAG = AutoClubDBHelper.class.getSimpleName();
	private Context mContext = null;
	
	/**
	 * Opens the file autoclub.db with the default cursor factory. dbVersion decides whether
	 * SQLiteOpenHelper calls onCreate (no file yet) or onUpgrade (stored version lower), and the
	 * superclass throws IllegalArgumentException for a version below 1.
	 */
	public AutoClubDBHelper(Context context, int dbVersion) {
		super(context, "autoclub.db", null, dbVersion);
		mContext = context;
	}
	
	/**
	 * Works like the two-argument constructor but lets the caller choose the file name and cursor
	 * factory, so the same schema can be created in a file other than autoclub.db.
	 */
	public AutoClubDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int dbVersion) {
		super(context, name, factory, dbVersion);
		mContext = context;
	}

	/**
	 * SQLiteOpenHelper runs this inside one transaction on a new database, so if any execSQL
	 * throws, every table made so far is rolled back and the next open starts again from scratch.
	 * No table references another, so reordering these calls only changes which table a failure
	 * stops at.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		createAccoutTB(database);
		
		createInfoClubTB(database);
		
		createReadHistoryTB(database);
		
		createFavorateTB(database);
		
		createJoinedClub(database);
		
		createReadedActiveTB(database);
		
		createProvinceTB(database);
		
		createCity(database);
	}

	/**
	 * _id is an alias for the SQLite rowid, and AUTOINCREMENT keeps deleted ids from being handed
	 * out again; the name matches BaseColumns._ID, which Android cursor adapters look for. The exp
	 * columns are plain text slots that nothing here gives a meaning.
	 */
	private void createProvinceTB(SQLiteDatabase database){
		StringBuilder sql = new StringBuilder();
		sql.append(" create table ");
		sql.append("province_TB");
		sql.append(" ( ");
		sql.append("_id");
		sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append("provinceId");
		sql.append(" text,");
		sql.append("provinceName");
		sql.append(" text,");
		sql.append("exp1");         //预留1
		sql.append(" text, ");
		sql.append("exp2");         //预留2
		sql.append(" text, "); 
		sql.append("exp3");         //预留3
		sql.append(" text, ");
		sql.append("exp4");         //预留4
		sql.append(" text, ");
		sql.append("exp5");         //预留5
		// Only the last column closes with " );" and every earlier segment ends in a comma, so a
		// new column goes in before this line as its name plus " text, ".
		sql.append(" text );");

		database.execSQL(sql.toString());
	}
	
	/**
	 * Each city row stores provinceId and provinceName with no foreign key or index, so its link
	 * to province_TB rests on matching text values, and a city can name a province that has no
	 * row.
	 */
	private void createCity(SQLiteDatabase database){
		StringBuilder sql = new StringBuilder();
		sql.append(" create table ");
		sql.append("city_TB");
		sql.append(" ( ");
		sql.append("_id");
		sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append("provinceId");
		sql.append(" text,");
		sql.append("provinceName");
		sql.append(" text,");
		sql.append("cityId");
		sql.append(" text,");
		sql.append("cityName");
		sql.append(" text,");
		sql.append("exp1");         //预留1
		sql.append(" text, ");
		sql.append("exp2");         //预留2
		sql.append(" text, "); 
		sql.append("exp3");         //预留3
		sql.append(" text, ");
		sql.append("exp4");         //预留4
		sql.append(" text, ");
		sql.append("exp5");         //预留5
		sql.append(" text );");

		database.execSQL(sql.toString());
	}
	
	/**
	 * Builds infoReadedActiveTB from 17 named text columns followed by exp1 to exp20. Because
	 * money, createAt, startTime, endTime and signUpEndTime are declared text, comparisons and
	 * ORDER BY on them compare strings, e.g. "9" sorts after "10".
	 */
	private void createReadedActiveTB(SQLiteDatabase database){
		StringBuilder sql = new StringBuilder();
		sql.append(" create table ");
		sql.append("infoReadedActiveTB");
		sql.append(" ( ");
		sql.append("_id");
		sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append("clubId");//俱乐部id
		sql.append(" text,");
		sql.append("clubName");//俱乐部名称
		sql.append(" text,");
		sql.append("activeId");//活动id
		sql.append(" text,");
		sql.append("createAt");
		sql.append(" text,");
		sql.append("signUpEndTime");//报名截止时间
		sql.append(" text,");
		sql.append("money");//金额
		sql.append(" text,");
		sql.append("adminType");
		sql.append(" text,");
		sql.append("createBy");//活动创建人
		sql.append(" text,");
		sql.append("imgUrl");//图片连接
		sql.append(" text,");
		sql.append("title");//活动标题
		sql.append(" text,");
		sql.append("content");//活动内容
		sql.append(" text,");
		sql.append("startTime");//开始时间
		sql.append(" text,");
		sql.append("endTime");//结束时间
		sql.append(" text,");
		sql.append("isJoined");//是否加入
		sql.append(" text,");
		sql.append("timeRange");//时间范围
		sql.append(" text,");
		sql.append("address");//活动地址
		sql.append(" text,");
		sql.append("status");//活动状态
		// This trailing comma links the named columns to the reserved block; without it the
		// statement does not parse.
		sql.append(" text,");
		
		
		sql.append("exp1");         //预留1
		sql.append(" text, ");
		sql.append("exp2");         //预留2
		sql.append(" text, "); 
		sql.append("exp3");         //预留3
		sql.append(" text, ");
		sql.append("exp4");         //预留4
		sql.append(" text, ");
		sql.append("exp5");         //预留5
		sql.append(" text, ");
		sql.append("exp6");         //预留6
		sql.append(" text, "); 
		sql.append("exp7");         //预留7
		sql.append(" text, ");
		sql.append("exp8");         //预留8
		sql.append(" text, ");
		sql.append("exp9");         //预留9
		sql.append(" text, ");
		sql.append("exp10");         //预留10
		sql.append(" text, "); 
		sql.append("exp11");         //预留11
		sql.append(" text, ");
		sql.append("exp12");         //预留12
		sql.append(" text, ");
		sql.append("exp13");         //预留13
		sql.append(" text, ");
		sql.append("exp14");         //预留14
		sql.append(" text, "); 
		sql.append("exp15");         //预留15
		sql.append(" text, ");
		sql.append("exp16");         //预留16
		sql.append(" text, ");
		sql.append("exp17");         //预留17
		sql.append(" text, ");
		sql.append("exp18");         //预留18
		sql.append(" text, "); 
		sql.append("exp19");         //预留19
		sql.append(" text, ");
		sql.append("exp20");         //预留20
		sql.append(" text );");

		database.execSQL(sql.toString());
	}
	/**
	 * Creates infoJoinedClubTB from 35 named text columns followed by exp1 to exp20. club_id has
	 * no UNIQUE constraint, so storing the same club twice gives two rows, and any removal of
	 * duplicates is left to the code that writes here.
	 */
	private void createJoinedClub(SQLiteDatabase database){
		StringBuilder sql = new StringBuilder();
		sql.append(" create table ");
		sql.append("infoJoinedClubTB");
		sql.append(" ( ");
		sql.append("_id");
		sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append("club_id");//俱乐部id
		sql.append(" text,");
		sql.append("club_name");
		sql.append(" text,");
		sql.append("club_url");
		sql.append(" text,");
		sql.append("logo_url");
		sql.append(" text,");
		sql.append("introduce");
		sql.append(" text,");
		sql.append("brand_id");
		sql.append(" text,");
		sql.append("brand_name");
		sql.append(" text,");
		sql.append("series_id");
		sql.append(" text,");
		sql.append("series_name");
		sql.append(" text,");
		sql.append("city_id");
		sql.append(" text,");
		sql.append("cityName");
		sql.append(" text,");
		sql.append("province_id");
		sql.append(" text,");
		sql.append("provinceName");
		sql.append(" text,");
		sql.append("rank");
		sql.append(" text,");
		sql.append("regionRank");
		sql.append(" text,");
		sql.append("memberSum");//车友数总数
		sql.append(" text,");
		sql.append("vipNum");
		sql.append(" text,");
		sql.append("totalPetrol");
		sql.append(" text,");
		sql.append("level");
		sql.append(" text,");
		// The address_ columns hold their own province and city ids and names, separate from
		// province_id and city_id above, so one row can carry two locations.
		sql.append("address_phone");
		sql.append(" text,");
		sql.append("address_username");
		sql.append(" text,");
		sql.append("address_provinceid");
		sql.append(" text,");
		sql.append("address_provincename");
		sql.append(" text,");
		sql.append("address_cityid");
		sql.append(" text,");
		sql.append("address_cityname");
		sql.append(" text,");
		sql.append("address_detail");
		sql.append(" text,");
		sql.append("address_postcode");
		sql.append(" text,");
		sql.append("adminType");
		sql.append(" text,");
		sql.append("userName");
		sql.append(" text,");
		sql.append("userNikeName");
		sql.append(" text,");
		sql.append("userPhone");
		sql.append(" text,");
		sql.append("userCar");
		sql.append(" text,");
		sql.append("userProvince");
		sql.append(" text,");
		sql.append("userCity");
		sql.append(" text,");
		sql.append("userGener");
		sql.append(" text,");
		
		sql.append("exp1");         //预留1
		sql.append(" text, ");
		sql.append("exp2");         //预留2
		sql.append(" text, "); 
		sql.append("exp3");         //预留3
		sql.append(" text, ");
		sql.append("exp4");         //预留4
		sql.append(" text, ");
		sql.append("exp5");         //预留5
		sql.append(" text, ");
		sql.append("exp6");         //预留6
		sql.append(" text, "); 
		sql.append("exp7");         //预留7
		sql.append(" text, ");
		sql.append("exp8");         //预留8
		sql.append(" text, ");
		sql.append("exp9");         //预留9
		sql.append(" text, ");
		sql.append("exp10");         //预留10
		sql.append(" text, "); 
		sql.append("exp11");         //预留11
		sql.append(" text, ");
		sql.append("exp12");         //预留12
		sql.append(" text, ");
		sql.append("exp13");         //预留13
		sql.append(" text, ");
		sql.append("exp14");         //预留14
		sql.append(" text, "); 
		sql.append("exp15");         //预留15
		sql.append(" text, ");
		sql.append("exp16");         //预留16
		sql.append(" text, ");
		sql.append("exp17");         //预留17
		sql.append(" text, ");
		sql.append("exp18");         //预留18
		sql.append(" text, "); 
		sql.append("exp19");         //预留19
		sql.append(" text, ");
		sql.append("exp20");         //预留20
		sql.append(" text );");

		database.execSQL(sql.toString());
	}

	/**
	 * forum_id is UNIQUE, so a plain insert of a forum already in the history fails with a
	 * constraint error, and an existing entry is refreshed by replacing or updating it by
	 * forum_id. NUMBERIC matches none of SQLite's affinity keywords, so those columns get NUMERIC
	 * affinity and numeric-looking text is stored as a number.
	 */
	private void createReadHistoryTB(SQLiteDatabase database) {
		StringBuilder sql = new StringBuilder();
		sql.append(" create table ");
		sql.append("forum_readhistory_tb");
		sql.append(" ( ");
		sql.append("_id");
		sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append("forum_id");
		sql.append(" NUMBERIC UNIQUE,");
		sql.append("forum_title");
		sql.append(" TEXT,");
		sql.append("forum_today_post");
		sql.append(" NUMBERIC,");
		sql.append("forum_log_url");
		sql.append(" TEXT,");
		sql.append("forum_summary");
		sql.append(" TEXT,");
		sql.append("forum_add_time");
		// forum_add_time is TEXT, so ordering by it compares characters and is chronological only
		// if every value has the same width and format.
		sql.append(" TEXT);");
		database.execSQL(sql.toString());
	}
	
	//关注版块
	private void createFavorateTB(SQLiteDatabase database) {
		StringBuilder sql = new StringBuilder();
		sql.append(" create table if not exists ");
		sql.append("favorate_bbs_table ");
		sql.append(" ( ");
		sql.append("_id");
		sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append("forum_id");
		sql.append(" TEXT UNIQUE, ");
		sql.append("forum_title");
		sql.append(" text, ");
		sql.append("forum_log_url");
		sql.append(" text, ");
		sql.append("forum_summary");
		sql.append(" text, ");
		sql.append("forum_today_post");
		sql.append(" text, ");
		sql.append("modify_times");
		// modify_times has NUMERIC affinity, unlike the text columns around it, so numbers written
		// here compare and sort as numbers.
		sql.append(" NUMBERIC, ");
		sql.append("collect_id");
		sql.append(" text );");
		database.execSQL(sql.toString());
		// Empties the builder so the post-table statement starts from nothing; without this its
		// SQL would be appended to the board-table statement that was already run.
		sql.delete(0, sql.length());
		
		//关注帖子
		sql.append(" create table if not exists ");
		sql.append("favorate_post_table ");
		sql.append(" ( ");
		sql.append("_id");
		sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append("post_id");
		sql.append(" TEXT UNIQUE, ");
		sql.append("collect_id");
		sql.append(" text, ");
		sql.append("post_title");
		sql.append(" text, ");
		sql.append("create_at");
		sql.append(" text, ");
		sql.append("down");
		sql.append(" text, ");
		sql.append("flag");
		sql.append(" text, ");
		sql.append("image_url");
		sql.append(" text, ");
		sql.append("last_post_At");
		sql.append(" text, ");
		sql.append("reply_count");
		sql.append(" text, ");
		sql.append("up");
		sql.append(" text, ");
		sql.append("view_count");
		sql.append(" text, ");
		sql.append("modify_times");
		sql.append(" NUMBERIC, ");
		sql.append("nike_name");
		sql.append(" text );");
		database.execSQL(sql.toString());
			
		// Reached only after both execSQL calls have returned, since either one throws on failure.
		Logs.d(TAG, " db execSQL create favorate table");
	}
	/**
	 * Unlike infoJoinedClubTB, this table declares counts such as totalPetrol, level, memberSum
	 * and topicSum as INTEGER, so they sort as numbers; club_id is again not unique. The 22 named
	 * columns are followed by exp1 to exp20.
	 */
	private void createInfoClubTB(SQLiteDatabase database){
		StringBuilder sql = new StringBuilder();
		sql.append(" create table ");
		sql.append("infoClubTB");
		sql.append(" ( ");
		sql.append("_id");
		sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append("club_id");//俱乐部id
		sql.append(" text, ");
		sql.append("club_name");
		sql.append(" text, ");
		sql.append("club_url");
		sql.append(" text, ");
		sql.append("logo_url");
		sql.append(" text, ");
		sql.append("totalPetrol");
		sql.append(" INTEGER, ");
		sql.append("introduce");
		sql.append(" text, ");
		sql.append("level");
		sql.append(" INTEGER, ");
		sql.append("commentSum");
		sql.append(" INTEGER, ");
		sql.append("announcement");
		sql.append(" text, ");
		sql.append("memberSum");
		sql.append(" INTEGER, ");
		sql.append("provinceName");
		sql.append(" text, ");
		sql.append("cityName");
		sql.append(" text, ");
		sql.append("topicSum");
		sql.append(" INTEGER, ");
		sql.append("brandName");
		sql.append(" text, ");
		sql.append("seriesName");
		sql.append(" text, ");
		sql.append("regionRank");
		sql.append(" text, ");
		sql.append("activitySum");
		sql.append(" INTEGER, ");
		sql.append("levelName");
		sql.append(" text, ");
		sql.append("albumSum");
		sql.append(" INTEGER, ");
		sql.append("photoSum");
		sql.append(" INTEGER, ");
		sql.append("activityName");
		sql.append(" text, ");
		sql.append("memberId");
		sql.append(" text, ");
		
		sql.append("exp1");         //预留1
		sql.append(" text, ");
		sql.append("exp2");         //预留2
		sql.append(" text, "); 
		sql.append("exp3");         //预留3
		sql.append(" text, ");
		sql.append("exp4");         //预留4
		sql.append(" text, ");
		sql.append("exp5");         //预留5
		sql.append(" text, ");
		sql.append("exp6");         //预留6
		sql.append(" text, "); 
		sql.append("exp7");         //预留7
		sql.append(" text, ");
		sql.append("exp8");         //预留8
		sql.append(" text, ");
		sql.append("exp9");         //预留9
		sql.append(" text, ");
		sql.append("exp10");         //预留10
		sql.append(" text, "); 
		sql.append("exp11");         //预留11
		sql.append(" text, ");
		sql.append("exp12");         //预留12
		sql.append(" text, ");
		sql.append("exp13");         //预留13
		sql.append(" text, ");
		sql.append("exp14");         //预留14
		sql.append(" text, "); 
		sql.append("exp15");         //预留15
		sql.append(" text, ");
		sql.append("exp16");         //预留16
		sql.append(" text, ");
		sql.append("exp17");         //预留17
		sql.append(" text, ");
		sql.append("exp18");         //预留18
		sql.append(" text, "); 
		sql.append("exp19");         //预留19
		sql.append(" text, ");
		sql.append("exp20");         //预留20
		sql.append(" text );");

		database.execSQL(sql.toString());
		
		Logs.d(TAG, " db execSQL create createInfoClubTB");
	}

	/**
	 * Column names come from AccountDB, so renaming a constant there changes only databases
	 * created afterwards, and existing files keep the old names. The statement reads " create
	 * table account_TB ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid text, userName text, nickName
	 * text, exp1 text, " and continues up to "exp15 text );".
	 */
	private void createAccoutTB(SQLiteDatabase database) {

		StringBuilder sql = new StringBuilder();
		sql.append(" create table ");
		sql.append(AccountDB.TABLE_NAME);
		sql.append(" ( ");
		sql.append("_id");
		sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append(AccountDB.USER_ID);
		sql.append(" text, ");
		sql.append(AccountDB.USER_NAME);
		sql.append(" text, ");
		sql.append(AccountDB.NICK_NAME);
		sql.append(" text, ");
		// The EXP fields in AccountDB are not final, so this reads whatever values they hold at
		// the moment onCreate runs.
		sql.append(AccountDB.EXP1);
		sql.append(" text, ");
		sql.append(AccountDB.EXP2);
		sql.append(" text, ");
		sql.append(AccountDB.EXP3);
		sql.append(" text, ");
		sql.append(AccountDB.EXP4);
		sql.append(" text, ");
		sql.append(AccountDB.EXP5);
		sql.append(" text, ");
		sql.append(AccountDB.EXP6);
		sql.append(" text, ");
		sql.append(AccountDB.EXP7);
		sql.append(" text, ");
		sql.append(AccountDB.EXP8);
		sql.append(" text, ");
		sql.append(AccountDB.EXP9);
		sql.append(" text, ");
		sql.append(AccountDB.EXP10);
		sql.append(" text, ");
		sql.append(AccountDB.EXP11);
		sql.append(" text, ");
		sql.append(AccountDB.EXP12);
		sql.append(" text, ");
		sql.append(AccountDB.EXP13);
		sql.append(" text, ");
		sql.append(AccountDB.EXP14);
		sql.append(" text, ");
		sql.append(AccountDB.EXP15);
		sql.append(" text );");
		database.execSQL(sql.toString());

		Logs.d(TAG, " db execSQL create createAccountTB");
	}

	/**
	 * SQLiteOpenHelper calls this, inside a transaction, only when the stored version is lower
	 * than the requested one. A database at version 1 opened with version 3 takes the branch,
	 * while one already at 2 or higher skips it, so each later version step needs its own branch
	 * here, checked in ascending order.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if (newVersion > oldVersion && oldVersion < 2) {
			upgradeDBFor1To2(database);
		}
	}

	private void upgradeDBFor1To2(SQLiteDatabase database) {
		//账户表升级
	}
}
