/*
 * Holds the account table's name and column names as static strings, which AutoClubDBHelper reads
 * when it builds that table, plus the content URI string under which the table is addressed.
 */
package cn.com.zalmelia.android.browser.databases;

import android.provider.BaseColumns;

//账号表字段
public class AccountDB {
	public static final String TABLE_NAME = "account_TB";
	
	public static final String USER_ID = "uid";
	
	public static final String USER_NAME = "userName";
	
	public static final String NICK_NAME = "nickName";
	
	public static String EXP1 = "exp1";
	
	public static String EXP2 = "exp2";
	
	public static String EXP3 = "exp3";

	public static String EXP4 = "exp4";

	public static String EXP5 = "exp5";
	
	public static String EXP6 = "exp6";
	
	public static String EXP7 = "exp7";
	
	public static String EXP8 = "exp8";

	public static String EXP9 = "exp9";

	public static String EXP10 = "exp10";
	
	public static String EXP11 = "exp11";
	
	public static String EXP12 = "exp12";
	
	public static String EXP13 = "exp13";

	public static String EXP14 = "exp14";

	public static String EXP15 = "exp15";
	
	public interface AccountColumns extends BaseColumns {
		/**
		 * The URI is a fixed authority string followed by "/" and TABLE_NAME, so its path ends in
		 * /account_TB; AccountColumns also inherits _ID and _COUNT from BaseColumns.
		 */
		public static final String CONTENT_URI = "content://cn.com.autoclub.android.browser.databases.contentprovider/"
				+ TABLE_NAME;
	}
	
}
