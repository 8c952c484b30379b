// Stand-in for the Mofang SDK's periodic upload alarm (no registry serves it): nothing is uploaded, the start is logged.
package com.imofan.android.basic;

import android.content.Context;
import android.util.Log;

public class MofangAlarm {

	public static void startMofangAlarm(Context context) {
		Log.d("Mofang", "alarm started");
	}
}
