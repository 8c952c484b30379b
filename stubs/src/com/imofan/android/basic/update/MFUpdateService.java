// Stand-in for the Mofang SDK's update check (no registry serves it): no update is ever offered.
package com.imofan.android.basic.update;

import android.content.Context;
import android.util.Log;

public class MFUpdateService {

	public static void autoUpdate(Context context, int appNameRes, int iconRes) {
		Log.d("Mofang", "update check: no update offered");
	}
}
