/*
 * Reads and writes the app's settings: night mode, text size, and the push and offline-download
 * flags. All of them are entries in the single preference file named by SETTINGSAVENAME, and each
 * getter supplies the default used when nothing has been stored.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;

import cn.com.fentara.common.android.utils.PreferencesUtils;

public class SettingSaveUtil {
	/** 文字大小 */
	public static final String SETTING_TEXT_SIZE_KEY = "text_size";
	/** 是否开启全屏配置key */
	public static final String SETTING_FULL_SCREEN_KEY = "fullscreen";
	/** 是否开启手势翻屏配置key */
	public static final String SETTING_GUESTURE_KEY = "gesture";
	/** 是否开启日间or夜间模式 */
	public static final String SETTING_NIGHT_MODE_KEY = "is_night";

	public static final String SETTING_PUSH_KEY = "push";// 是否开启推送

	public static final String SETTING_OFFLINE_DOWNLOAD_KEY = "offline_download";// 是否离线下载
	/**
	 * 设置界面用到的sp存储名字
	 */
	public static final String SETTINGSAVENAME = "setting_menu_state";

	/**
	 * The text size choices. getTextSizeState falls back to 18, the middle size, when no size has
	 * been saved.
	 */
	public static final int  TEXTSIZEBIG = 20;
	public static final int  TEXTSIZEMIDDLE = 18;
	public static final int  TEXTSIZESMALL = 16;

	public static void changeDaoOrNightMode(Context context, boolean isNight) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_NIGHT_MODE_KEY, isNight);
	}
	
	/**
	 * Returns true until changeDaoOrNightMode has stored a value.
	 */
	public static boolean getDayOrNightMode(Context context) {
		return PreferencesUtils.getPreference(context, SETTINGSAVENAME,
				SETTING_NIGHT_MODE_KEY, true);
	}

	public static int getTextSizeState(Context context) {
		return PreferencesUtils.getPreference(context, SETTINGSAVENAME,
				SETTING_TEXT_SIZE_KEY, 18);
	}

	/**
	 * Defaults to true, so push counts as enabled until setPushStatus stores false;
	 * PushStatusUtils relies on this value.
	 */
	public static boolean getPushStatus(Context context) {
		return PreferencesUtils.getPreference(context, SETTINGSAVENAME,
				SETTING_PUSH_KEY, true);
	}

	/**
	 * Defaults to false, so offline download is off until a value is stored under this key.
	 */
	public static boolean getOfflineStatus(Context context) {
		return PreferencesUtils.getPreference(context, SETTINGSAVENAME,
				SETTING_OFFLINE_DOWNLOAD_KEY, false);
	}

	public static void setPushStatus(Context context, boolean status) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_PUSH_KEY, status);
	}
	
	public static void setTextSizeState(Context context, int state) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_TEXT_SIZE_KEY, state);
	}

}
