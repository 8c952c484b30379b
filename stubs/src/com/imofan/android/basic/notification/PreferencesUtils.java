// Stand-in for the Mofang SDK's preference helper (no registry serves it): values really go to SharedPreferences, one file per name.
package com.imofan.android.basic.notification;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

	private static SharedPreferences prefs(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static void setPreferences(Context context, String fileName, String key, String value) {
		prefs(context, fileName).edit().putString(key, value).commit();
	}

	public static void setPreferences(Context context, String fileName, String key, long value) {
		prefs(context, fileName).edit().putLong(key, value).commit();
	}

	public static void setPreferences(Context context, String fileName, String key, boolean value) {
		prefs(context, fileName).edit().putBoolean(key, value).commit();
	}

	public static String getPreference(Context context, String fileName, String key, String defValue) {
		return prefs(context, fileName).getString(key, defValue);
	}

	public static boolean getPreference(Context context, String fileName, String key, boolean defValue) {
		return prefs(context, fileName).getBoolean(key, defValue);
	}
}
