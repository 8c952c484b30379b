/*
 * Sets up app-wide state when the process starts. It applies online config, preloads config and
 * builds one database helper with the history and channel tables, which it shares with the cache
 * manager. It starts AutoService, then copies device and app values into static Env fields, making
 * the screen width the shorter side. It picks the storage folder name and URI scheme, initialises
 * URI routing, and sets the social sharing keys. Later lines read Env or CacheManager values that
 * earlier lines set, so the order of steps matters.
 */
package cn.com.zalmelia.android.browser;

import android.content.Context;
import android.content.Intent;

import cn.com.zalmelia.android.browser.service.AutoService;
import cn.com.zalmelia.android.browser.utils.InitUtils;
import cn.com.zalmelia.android.browser.utils.URIUtils;
import cn.com.fentara.android.browser.utils.UpdateOnlineCfg;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.framework.browser.CommonApplication;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.db.DBHelper;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.develop.sns.MFSnsConfig;

public class AutoClubApp extends CommonApplication {
	private static final String TAG = AutoClubApp.class.getSimpleName();

	private static Context mAppContext = null;

	/** The tables the fentara code reads: ReadHistoryUtil (read_history_data) and OfflineApiService.getChannels (channel_data). */
	private static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS read_history_data (id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " read_type INTEGER, read_id TEXT, read_title TEXT, read_url TEXT, read_flag INTEGER, read_time INTEGER);"
			+ "CREATE TABLE IF NOT EXISTS channel_data (channel_id INTEGER, channel_display TEXT, channel_type TEXT, channel_order INTEGER)";

	@Override
	public void onCreate() {
		super.onCreate();
		// getContext returns null until this line has run.
		mAppContext = getApplicationContext();

		/******************************** environment start ********************************/
		// 更改线上配置
		UpdateOnlineCfg.updateAppCfg(this);
		// 获取应用信息
		InitUtils.initPreloadConfig();

		// CREATE_SQL holds two CREATE TABLE statements joined by a semicolon, each guarded by IF
		// NOT EXISTS.
		Env.dbHelper = new DBHelper(this, 400, "FentaraZalmeLia.db", CREATE_SQL, "");
		// The cache layer uses the same helper instance as Env, so both work against one database
		// file.
		CacheManager.dbHelper = Env.dbHelper;

		// start AutoService
		Intent i = new Intent(getApplicationContext(), AutoService.class);
		// AutoService receives this action on the intent, which tells it the start came from
		// application launch.
		i.setAction("cn.com.zalmelia.android.browser.open.application");
		startService(i);
		/** set app global parameters */
		Env.packageName = this.packageName;
		// fentara 的应用编号: 5 是产品库 (图片页按 productId 取图; 7 不开离线, 8 读游戏频道表)
		Env.appID = 5;
		Env.versionCode = this.versionCode;
		Env.versionName = this.versionName;
		Env.screenWidth = this.screenWidth;
		Env.screenHeight = this.screenHeight;
		Env.density = this.density;
		// This must follow the Env.screenWidth and Env.screenHeight assignments, because it swaps
		// those Env values in place.
		initScreenParams();
		setSdName("autoclub");
		// These four paths are read from CacheManager only after setSdName has been called with
		// the folder name.
		Env.downloadDir = CacheManager.downloadDir;
		Env.offlineZip = CacheManager.offlineZip;
		Env.offlineUnZip = CacheManager.offlineUnZip;
		Env.userAvatar = CacheManager.userAvatar;
		setSchema("pcautoclub");
		// Env.schema is copied only after setSchema, and URIUtils.init below receives the same
		// value.
		Env.schema = this.schema;
		// 初始化uri配置列表
		URIUtils.init(this.schema);
		// The tab height comes from the tab background drawable, not from any laid-out view.
		Env.tabHeight = getBottomTabHeight();
		Logs.d(TAG, "Env.tabHeight = " + Env.tabHeight);
		Env.statusBarHeight = this.statusBarHeight;

		MFSnsConfig.CONSUMER_KEY_SINA = "YOUR_SINA_APP_KEY";
		MFSnsConfig.CONSUMER_REDIRECT_URL_SINA = "http://bbs.autoclub.example";
		MFSnsConfig.CONSUMER_KEY_TECENT = "YOUR_TENCENT_APP_ID";
		MFSnsConfig.CONSUMER_REDIRECT_URL_TECENT = "http://app.autoclub.example/bbs/";
		MFSnsConfig.CONSUMER_WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";

		/******************************** environment end ********************************/
	}

	/**
	 * Static access to the application context stored in onCreate, or null before it runs.
	 */
	public static Context getContext() {
		return mAppContext;
	}

	/**
	 * @return the bottomTabMainHeight
	 */
	private int getBottomTabHeight() {
		// Drawable.getIntrinsicHeight gives the height in pixels, or -1 when the drawable has no
		// intrinsic size.
		return getResources().getDrawable(R.drawable.app_tab_background)
				.getIntrinsicHeight();
	}

	/**
	 * 初始化屏幕参数
	 */
	private void initScreenParams() {
		// This makes width the shorter side whatever the orientation at startup. For example,
		// 1920x1080 becomes width 1080 and height 1920; an already portrait 1080x1920 is left
		// alone.
		if (Env.screenWidth >= Env.screenHeight) {
			int temp = Env.screenWidth;
			Env.screenWidth = Env.screenHeight;
			Env.screenHeight = temp;
		}
	}
}
