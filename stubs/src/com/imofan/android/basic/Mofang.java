// Stand-in for the Mofang analytics SDK (no registry serves it): records page views, events and notification receipts in the log only.
package com.imofan.android.basic;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Mofang {

	private static final String TAG = "Mofang";

	public static void enableCrashCollector(Context context) {
		Log.d(TAG, "crash collector on");
	}

	public static void onResume(Context context, String pageName) {
		Log.d(TAG, "resume " + pageName);
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "event " + eventId + " / " + label);
	}

	public static void onNotificationReceive(Context context, String msgId) {
		Log.d(TAG, "notification received " + msgId);
	}

	public static void onNotificationClick(Context context, String msgId) {
		Log.d(TAG, "notification clicked " + msgId);
	}

	/**
	 * 设备标识：第一次调用时生成，之后从SharedPreferences读回，所以同一安装内不变。
	 */
	public static String getDevId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("mofang_device", Context.MODE_PRIVATE);
		String id = sp.getString("dev_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("dev_id", id).commit();
		}
		return id;
	}
}
