package cn.com.fentara.android.browser.utils;

import android.app.Activity;
import android.content.Context;

import cn.com.fentara.android.common.service.AlarmPushService;
import cn.com.fentara.common.android.utils.Logs;
import cn.com.fentara.common.android.utils.PreferencesUtils;

import com.imofan.android.basic.Mofang;
import com.imofan.android.basic.notification.MFPNService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushStatusUtils {

	public static final boolean OPEN = true;
	public static final boolean OFF = false;

	public static final String EVENT_KEY = "PushService_Enable";
	public static final String OPEN_COUNTER = "open";
	public static final String CLOSE_COUNTER = "close";

	/**
	 * 获取推送服务的状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getPushStatus(Context context) {
		return SettingSaveUtil.getPushStatus(context);
	}

	/**
	 * 获取当天数据
	 * 
	 * @param context
	 * @return
	 */
	private static String getPushStatusByDay(Context context) {
		// The day key is the local date as yyyy-MM-dd in the default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String today = dateFormat.format(new Date());
		return PreferencesUtils.getPreference(context,
				"PUSH_STATUS", today, "");
	}

	/**
	 * 是否进行统计
	 * 
	 * @param context
	 * @return
	 */
	private static boolean isCount(Context context) {
		boolean isCount = true;
		String status = getPushStatusByDay(context);
		Logs.v("PushStatusUtils", status);
		// Counts when today's flag is "open", or when there is no flag yet and push is enabled. If
		// there is no flag and push is off, nothing is counted and no flag is written.
		if ("".equals(status) || !status.equals(OPEN_COUNTER)) {
			if ("".equals(status) && getPushStatus(context)) {
				setCurrentOpenPushStatus(context);
			} else {
				isCount = false;
			}
		}
		// Rewrites today's flag when counting. Once a count has happened, the flag ends as "close", so
		// later calls the same day are not counted.
		if (isCount) {
			setCurrentOpenPushStatus(context);
		}
		return isCount;
	}

	/**
	 * 进行统计
	 * 
	 * @param context
	 */
	public static void pushCounter(Context context) {
		if (isCount(context)) {
			Logs.v("PushStatusUtils", EVENT_KEY);
			Mofang.onEvent(context, EVENT_KEY);
		}
	}

	/**
	 * 设置当天开启推送的标示
	 * 
	 * @param context
	 */
	private static void setCurrentOpenPushStatus(Context context) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String today = dateFormat.format(new Date());
		// Only the first write of a day stores "open". Any existing value, including "open",
		// becomes "close".
		if ("".equals(getPushStatusByDay(context))) {
			PreferencesUtils.setPreferences(context,
					"PUSH_STATUS", today, OPEN_COUNTER);
		} else {
			PreferencesUtils.setPreferences(context,
					"PUSH_STATUS", today, CLOSE_COUNTER);
		}
	}

	/**
	 * 设置开启推送
	 * 
	 * @param activity
	 */
	public static void startPush(Activity activity) {
		// Marks today "open" if no flag exists yet, so the next pushCounter call can count once.
		setCurrentOpenPushStatus(activity);
		SettingSaveUtil.setPushStatus(activity, true);
		MFPNService.setPushStatus(activity, true);
		AlarmPushService alarmPushService = new AlarmPushService(activity);
		alarmPushService.startPushService();
	}

	/**
	 * 设置关闭推送
	 * 
	 * @param context
	 */
	public static void stopPush(Context context) {
		SettingSaveUtil.setPushStatus(context, false);
		MFPNService.setPushStatus(context, false);
		MFPNService.stopPushService(context);
	}
}
