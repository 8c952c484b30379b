// Stand-in for the Mofang SDK's log helper (no registry serves it): writes to the Android log.
package com.imofan.android.basic;

import android.util.Log;

public class LogUtils {

	public static void writeLog(String msg) {
		Log.d("Mofang", msg);
	}
}
