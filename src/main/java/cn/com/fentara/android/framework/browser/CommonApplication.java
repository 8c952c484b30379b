/*
 * Collects package, version and screen data into public fields during onCreate, and sets up cache
 * directories named after the package. A later call to setSdName rebuilds those directories under
 * the given name.
 */
package cn.com.fentara.android.framework.browser;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import cn.com.fentara.android.framework.cache.CacheManager;

/**
 * 应用基类: onCreate 时从 PackageManager 和 DisplayMetrics 取应用与屏幕信息, 并以包名建好缓存目录.
 */
public class CommonApplication extends Application {
	public String packageName;
	public int versionCode;
	public String versionName;
	public int screenWidth;
	public int screenHeight;
	public float density;
	public int statusBarHeight;
	public String schema;

	@Override
	public void onCreate() {
		super.onCreate();
		packageName = getPackageName();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package leaves versionCode at 0 and sets versionName to an empty string
			// rather than null.
			versionName = "";
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Reads the system status_bar_height dimension. An id of 0 means the resource is absent,
		// so the height stays 0.
		statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
		// A null name makes CacheManager use the package name, and only when no directories were
		// set up before.
		CacheManager.init(this, null);
	}

	/** 应用在 SD 卡上的目录名, 缓存/下载/离线/头像等目录都在它下面 */
	public void setSdName(String sdName) {
		// A non-null name always rebuilds every directory path under that name.
		CacheManager.init(this, sdName);
	}

	/** 应用内 uri 的协议名 */
	public void setSchema(String schema) {
		this.schema = schema;
	}
}
