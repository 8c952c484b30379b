// Stand-in for the Mofang push service (no registry serves it): push is not rebuilt, status changes are only logged.
package com.imofan.android.basic.notification;

import android.content.Context;
import android.util.Log;

public class MFPNService {

	public static void setPushStatus(Context context, boolean on) {
		Log.d("Mofang", "push status " + on);
	}

	public static void startPushService(Context context, Class<? extends MFNotificationListener> listener) {
		Log.d("Mofang", "push started, listener " + listener.getName());
	}

	public static void stopPushService(Context context) {
		Log.d("Mofang", "push stopped");
	}
}
