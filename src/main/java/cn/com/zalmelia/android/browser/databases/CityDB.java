/*
 * Holds the content URIs for the province and city tables, each built from DBTable.SCHAME,
 * DBTable.AUTHORITY and a table path.
 */
package cn.com.zalmelia.android.browser.databases;

import android.net.Uri;

/**
 * 省份和城市表 (province_TB, city_TB) 的 URI，由 AutoClubDBProvider 提供。
 */
public class CityDB {

	public static final class ProvinceTB {
		/**
		 * Both URIs are parsed once, when each nested class is first used.
		 */
		public static final Uri CONTENT_URI = Uri.parse(DBTable.SCHAME + DBTable.AUTHORITY + "/province_TB");
	}

	public static final class CityTB {
		public static final Uri CONTENT_URI = Uri.parse(DBTable.SCHAME + DBTable.AUTHORITY + "/city_TB");
	}
}
