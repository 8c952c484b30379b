/*
 * Plain public static fields shared by the whole app: device and version data, city and channel
 * strings, network identity, feature flags, the database helper and working directories. Fields
 * without an initializer start at Java defaults (0, false or null) until something assigns them.
 */
package cn.com.zalmelia.android.common.config;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import cn.com.fentara.android.framework.db.DBHelper;

/**
 * 应用运行环境：启动时由 AutoClubApp 和各页面设置的全局值
 */
public class Env {
	// 应用与屏幕
	public static String packageName;
	public static int versionCode;
	public static String versionName;
	public static String schema;
	public static int screenWidth;
	public static int screenHeight;
	public static float density;
	public static int tabHeight;
	public static int statusBarHeight;
	public static int appID;

	// 城市与渠道
	public static String cityId = "";
	public static String marketParam = "";
	public static String defaultCity = "广州";
	public static String defaultPro = "广东";
	public static String POST_SOURCE = "android_autoclub";
	public static String INSTALLATION_SOURCE = "autoclub";

	// 网络
	public static String userAgent = "AutoClub/Android";
	public static String logTagPrefix = "AutoClub-";
	/**
	 * Starts as an empty mutable map that every reader shares.
	 */
	public static Map<String, String> additionalHttpHeaders = new HashMap<String, String>();

	// 状态
	public static boolean isNightMode;
	public static boolean isFirstIn;
	public static boolean isSaveFlow;
	public static boolean isBBSCarListLayerOpened;
	public static boolean isPullscreenAd;
	public static boolean appRunning;
	public static String OFFLINE_SETTING = "wifi";

	// 数据库与目录
	public static DBHelper dbHelper;
	public static File downloadDir;
	public static File offlineZip;
	public static File offlineUnZip;
	public static File userAvatar;
}
