/*
 * Small static helpers about installed apps. They check whether a package exists, compare against
 * this app's package, and launch another app's entry activity. isFirstIn keeps the last seen
 * versionCode in the "app" preference file and reports true once per new versionCode.
 */
package cn.com.fentara.common.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

/**
 * 应用相关: 是否安装, 启动其他应用, 本版本是否首次打开.
 */
public class AppUtils {
	private static final String PREF_FILE = "app";
	private static final String KEY_FIRST_IN = "first_in_version";

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * exception is the false result.
	 */
	public static boolean isExistApp(Context context, String packageName) {
		if (packageName == null || packageName.length() == 0) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isCurrentAppPackage(Context context, String packageName) {
		// Calls equals on the context's own package name, so a null argument returns false.
		return context.getPackageName().equals(packageName);
	}

	public static void startApp(Context context, String packageName) {
		// getLaunchIntentForPackage gives null for a package that is missing or has no launcher
		// activity, and then nothing happens.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			// NEW_TASK lets this start from a non-Activity context such as an Application or
			// Service.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** 本版本第一次调用时返回 true 并记下版本号, 之后返回 false */
	public static boolean isFirstIn(Context context) {
		int versionCode;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = 0;
		}
		// The default of -1 makes the first call return true. For example, with nothing stored and
		// versionCode 12 it stores 12 and returns true; the next call sees 12 == 12 and returns
		// false.
		if (PreferencesUtils.getPreference(context, PREF_FILE, KEY_FIRST_IN, -1) == versionCode) {
			return false;
		}
		PreferencesUtils.setPreferences(context, PREF_FILE, KEY_FIRST_IN, versionCode);
		return true;
	}

	/** MAA 加速代理是否可用: 机型(Build.MODEL)在 filters 中时不可用 */
	public static boolean maaIsEnabled(Context context, List<String> filters) {
		// A null filter list means no model is excluded.
		return filters == null || !filters.contains(Build.MODEL);
	}
}
