package cn.com.zalmelia.android.browser.utils;

import android.app.Activity;
import android.content.Context;

import cn.com.zalmelia.android.browser.service.AlarmPushService;
import cn.com.fentara.common.android.utils.Logs;
import cn.com.fentara.common.android.utils.PreferencesUtils;

import com.imofan.android.basic.Mofang;
import com.imofan.android.basic.notification.MFPNService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 推送开关为接口对象 推送的程序开关均在这里
 */
public class PushStatusUtils {

	public static final String EVENT_KEY = "PushService_Enable";
	public static final String OPEN_COUNTER = "open";
	public static final String CLOSE_COUNTER = "close";
	
	private static final String TAG = "PushStatusUtils";
	
	public static final boolean OPEN = true;
	public static final boolean OFF = false;
	
	
	/**
	 * 开启推送
	 * @param mactivity
	 */
	public static void startPush(Activity mactivity) {
		// Today's entry is recorded before push is switched on.
		setCurrentOpenPushStatus(mactivity);
		SettingSaveUtil.setPushStatus(mactivity, true);
		MFPNService.setPushStatus(mactivity, true);	

		AlarmPushService alarmService = new AlarmPushService(mactivity);
		alarmService.startPushService();
	}


	/**
	 * 关闭推送 与 startPush 为一对接口
	 * @param mactivity
	 */
	public static void stopPush(Context mactivity) {
		// The daily PUSH_STATUS entry is left untouched when push is turned off.
		SettingSaveUtil.setPushStatus(mactivity, false);
		MFPNService.setPushStatus(mactivity, false);
		MFPNService.stopPushService(mactivity);
	}

	public static boolean getPushStatus(Context mactivity) {
		return SettingSaveUtil.getPushStatus(mactivity);
	}


	/**
	 * 推送统计计数
	 * 
	 * @param context
	 */
	public static void pushCounter(Context context) {
		// isCount returns true at most once per day, so the event is sent at most once a day.
		if (isCount(context)) {
			Logs.v(TAG, EVENT_KEY);
			Mofang.onEvent(context, EVENT_KEY);
		}
	}

	/**
	 * 记录当前日期的推送状态
	 * 
	 * @param context
	 */
	private static void setCurrentOpenPushStatus(Context context) {
		// Entries are keyed by the local date as year-month-day, one key per day in the
		// PUSH_STATUS preferences. Entries for earlier days are never removed.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		String today = simpleDate.format(new Date());
		String temp = getPushStatusByDay(context);
		// "open" is written only when today has no entry yet; any later call turns it into
		// "close".
		if ("".equals(temp)) {
			PreferencesUtils.setPreferences(context, "PUSH_STATUS",
					today, OPEN_COUNTER);
		} else {
			PreferencesUtils.setPreferences(context, "PUSH_STATUS",
					today, CLOSE_COUNTER);
		}
	}
	
	/**
	 * 获得当天的推送状态
	 * @param context
	 * @return
	 */
	private static String getPushStatusByDay(Context context){
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		String today = simpleDate.format(new Date());
		String temp = PreferencesUtils.getPreference(context,
				"PUSH_STATUS", today, "");
		return temp;
	}

	/**
	 * 判断当前日期是否计数 组合当今日期和是否开启推送的状态进行判断
	 * 
	 * @param context
	 * @return
	 */
	private static boolean isCount(Context context) {
		boolean state = false;
		String temp = getPushStatusByDay(context);
		Logs.v(TAG, temp);
		if (!"".equals(temp) && temp.equals(OPEN_COUNTER)) {
			state = true;
		} else if ("".equals(temp)) {
			// With no entry today, the event counts only if the stored push switch is on.
			// SettingSaveUtil defaults it to true.
			boolean pushState = getPushStatus(context);
			if (pushState) {
				setCurrentOpenPushStatus(context);
				state = true;
			}
		}

		// After this write, today's entry is non-empty. Once isCount has returned true, the entry
		// is "close" until the date changes.
		if (state) {
			setCurrentOpenPushStatus(context);
		}

		return state;
	}
}
