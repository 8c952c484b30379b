/*
 * Reports connectivity from the active network: none, Wi-Fi or other. isNetworkAvailable builds on
 * getNetworkState.
 */
package cn.com.fentara.common.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态.
 */
public class NetworkUtils {
	/**
	 * These values are the public return codes of getNetworkState, so changing them changes what
	 * callers receive.
	 */
	private static final int NONE = 0;
	private static final int WIFI = 1;
	private static final int MOBILE = 2;

	/** 0 无网络, 1 WIFI, 2 移动网络 */
	public static int getNetworkState(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A network that exists but is only connecting still counts as none.
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		// Any connected type other than Wi-Fi, such as ethernet, is reported as mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
	}

	public static boolean isNetworkAvailable(Context context) {
		return getNetworkState(context) != NONE;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
