/*
 * Typed get and set wrappers over private SharedPreferences. Each call looks up the file by name
 * and then reads a key or commits one edit. The overload is chosen by the type of the default
 * value or the value passed in.
 */
package cn.com.fentara.common.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写: file 为文件名, key 为键.
 */
public class PreferencesUtils {

	private static SharedPreferences prefs(Context context, String file) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static boolean getPreference(Context context, String file, String key, boolean defValue) {
		return prefs(context, file).getBoolean(key, defValue);
	}

	public static int getPreference(Context context, String file, String key, int defValue) {
		// The read type must match the stored type; reading a key stored as a long with getInt
		// throws ClassCastException.
		return prefs(context, file).getInt(key, defValue);
	}

	public static long getPreference(Context context, String file, String key, long defValue) {
		return prefs(context, file).getLong(key, defValue);
	}

	public static String getPreference(Context context, String file, String key, String defValue) {
		return prefs(context, file).getString(key, defValue);
	}

	public static void setPreferences(Context context, String file, String key, boolean value) {
		// commit writes to disk synchronously on the calling thread, and its boolean result is
		// discarded here.
		prefs(context, file).edit().putBoolean(key, value).commit();
	}

	public static void setPreferences(Context context, String file, String key, int value) {
		prefs(context, file).edit().putInt(key, value).commit();
	}

	public static void setPreferences(Context context, String file, String key, long value) {
		prefs(context, file).edit().putLong(key, value).commit();
	}

	public static void setPreferences(Context context, String file, String key, String value) {
		prefs(context, file).edit().putString(key, value).commit();
	}
}
