// Stand-in for the Mofang share SDK's account helpers (no registry serves it): no platform is ever authorized; share choices are kept in SharedPreferences.
package com.imofan.android.develop.sns;

import android.content.Context;

public class MFSnsUtil {

	public static boolean isAuthorized(Context context, int platform) {
		return false;
	}

	public static MFSnsUser getOpenUser(Context context, int platform) {
		return null;
	}

	public static void savePlatformSelected(Context context, int platform, String state) {
		context.getSharedPreferences("mofang_sns", Context.MODE_PRIVATE).edit()
				.putString("selected_" + platform, state).commit();
	}

	/** Nothing is signed in, so signing out always leaves the platform signed out. */
	public static boolean loginOut(Context context, int platform) {
		return true;
	}

	/** Following needs a signed-in Sina account, which never exists here. */
	public static String addAttentionSina(String accessToken, String screenName) {
		return "{\"error_code\":401,\"error\":\"" + MFSnsService.NOT_AUTHORIZED + "\"}";
	}
}
