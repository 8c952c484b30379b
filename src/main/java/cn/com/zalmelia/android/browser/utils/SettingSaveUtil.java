package cn.com.zalmelia.android.browser.utils;

import android.content.Context;

import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.common.android.utils.PreferencesUtils;

import com.imofan.android.develop.sns.MFSnsConfig;

/**
 * 处理偏好设置的信息 将适配的实际数值进行计算 打包成boolean供上层调用
 * 
 */
public class SettingSaveUtil {

	/**
	 * All settings share one preferences file under these keys. Renaming a key or the file name
	 * loses the values users already saved.
	 */
	public static final String SETTINGSAVENAME = "setting_menu_state";// 本地保存的状态
	public static final String SETTING_PUSH_KEY = "push"; // 推送开关key
	public static final String SETTING_OFFLINE_DOWNLOAD_KEY = "offline_download"; // 离线下载开关KEY
	public static final String SETTING_PIC_RULE_KEY = "pic_rule"; // 图片加载规则
	public static final String SETTING_IS_CHANNEL_DRAG = "is_channel_drag"; // 频道列表是否拖拽过
	public static final String SETTING_TEXT_SIZE_KEY = "text_size"; // 偏好设置字体大小
	public static final String SETTING_NIGHT_MODE_KEY = "is_night"; // 夜间模式
	public static final String SETTING_FULL_SCREEN_KEY = "fullscreen"; // 全屏显示
	public static final String SETTING_GUESTURE_KEY = "gesture";//手势密码
	
	public static final String  USER_PLAN_LOCAL_TIME="user_plan_local_time"; // 记录本地时间;
	
	/*
	 * 图片加载规则
	 */
	public static final int PICRULE_NO = 1;
	/**
	 * These numbers are stored as they are, and the default is PICRULE_SMAIL. Changing a number
	 * changes what existing stored settings mean.
	 */
	public static final int PICRULE_SMAIL = 0;
	public static final int PICRULE_LARGE = 2;

	/*
	 * 字体大小
	 */
	public static final int TEXTSIZESMALL = 16;
	public static final int TEXTSIZEMIDDLE = 18;
	public static final int TEXTSIZEBIG = 20;
	
	/*
	 * 是否打开手势密码
	 */
	public static boolean getGestureStatus(Context context){
		// With nothing saved, the gesture password counts as on.
		boolean isOpen = PreferencesUtils.getPreference(context,
				SETTINGSAVENAME, SETTING_GUESTURE_KEY, true);
		return isOpen;
	}
	
	public static void setGestureStatus(Context context,boolean setState){
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_GUESTURE_KEY, setState);
	}
	
	/*
	 * 是否打开msg推送
	 */
	public static boolean getPushStatus(Context context) {
		// With nothing saved, push counts as on. PushStatusUtils.isCount relies on this for a
		// fresh install.
		boolean isOpen = PreferencesUtils.getPreference(context,
				SETTINGSAVENAME, SETTING_PUSH_KEY, true);
		return isOpen;
	}

	public static void setPushStatus(Context context, boolean setState) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_PUSH_KEY, setState);
	}

	/*
	 * 是否打开离线下载 默认为关闭
	 */
	public static boolean getOfflineStatus(Context context) {
		// Offline download is off until set.
		boolean isOpen = PreferencesUtils.getPreference(context,
				SETTINGSAVENAME, SETTING_OFFLINE_DOWNLOAD_KEY, false);
		return isOpen;
	}

	public static void setOfflineStatus(Context context, boolean setState) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_OFFLINE_DOWNLOAD_KEY, setState);
	}

	/*
	 * 字体大小
	 */
	public static int getTextSizeState(Context context) {
		int textsizestate = PreferencesUtils.getPreference(context,
				SETTINGSAVENAME, SETTING_TEXT_SIZE_KEY, TEXTSIZEMIDDLE);
		return textsizestate;
	}

	public static void setTextSizeState(Context context, int state) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_TEXT_SIZE_KEY, state);
	}

	/*
	 * 图片加载状态
	 */
	public static void setPicruleState(Context context, int state) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_PIC_RULE_KEY, state);
	}

	public static int getPicruleState(Context context) {
		int picruleState = PreferencesUtils.getPreference(context,
				SETTINGSAVENAME, SETTING_PIC_RULE_KEY, PICRULE_SMAIL);
		return picruleState;
	}

	/**
	 * 主页上面频道列表是否拖拽过 默认是false
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isChannelDraged(Context context) {
		boolean isDraged = PreferencesUtils.getPreference(context,
				SETTINGSAVENAME, SETTING_IS_CHANNEL_DRAG, false);
		return isDraged;
	}

	public static void setChannelDraged(Context context, boolean state) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_IS_CHANNEL_DRAG, state);
	}

	/**
	 * 是否全屏，默认是自动全屏
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isFullScreenState(Context context) {
		boolean isFullScreen = PreferencesUtils.getPreference(context,
				SETTINGSAVENAME, SETTING_FULL_SCREEN_KEY, true);
		return isFullScreen;
	}

	public static void setFullScreenState(Context context, boolean state) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_FULL_SCREEN_KEY, state);
	}

	/**
	 * 是否夜间模式，默认否
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNightModeState(Context context) {
		boolean isNight = PreferencesUtils.getPreference(context,
				SETTINGSAVENAME, SETTING_NIGHT_MODE_KEY, false);
		// Reading this setting also updates Env.isNightMode and MFSnsConfig.NIGHTMODE, so calling
		// the getter has side effects.
		Env.isNightMode = isNight;
		MFSnsConfig.NIGHTMODE = Env.isNightMode;
		return isNight;
	}

	public static void setNightModeState(Context context, boolean state) {
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME,
				SETTING_NIGHT_MODE_KEY, state);
		// Both flags follow the new value at once, without waiting for a later read.
		Env.isNightMode = state;
		MFSnsConfig.NIGHTMODE = Env.isNightMode;
	}
	
	public static String getLocalUserPlanTime(Context context){
		// When nothing has been saved, a fixed default date string is returned. Values are stored
		// exactly as given, with no format check.
		return PreferencesUtils.getPreference(context, SETTINGSAVENAME, USER_PLAN_LOCAL_TIME, "2013-06-01");
	}
	
	/**
	 * Writes the same key that getLocalUserPlanTime reads.
	 */
	public static void setLocalUserOlanTime(Context context,String localTime){
		PreferencesUtils.setPreferences(context, SETTINGSAVENAME, USER_PLAN_LOCAL_TIME, localTime);
	}
	
	
}
