// Stand-in for the Mofang share SDK (no registry serves it): sharing and sign-in are not rebuilt, so both report failure to the listener.
package com.imofan.android.develop.sns;

import android.content.Context;
import android.util.Log;

public class MFSnsService {

	static final String NOT_AUTHORIZED = "not authorized: sharing and sign-in are not available";

	public static void share(Context context, MFSnsShareContent content, MFSnsShareListener listener) {
		Log.d("MFSns", "share " + content);
		listener.onFailed(context, NOT_AUTHORIZED);
	}

	public static void auth(Context context, int platform, MFSnsAuthListener listener) {
		listener.onFailed(context, NOT_AUTHORIZED);
	}
}
