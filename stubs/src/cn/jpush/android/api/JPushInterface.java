// Stand-in for the JPush push SDK (not served in its 1.x/2.x form): push is not rebuilt, calls are only logged.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	public static void init(Context context) {
		Log.d("JPush", "init");
	}

	/** The code passes null for the callback, so any callback type will do. */
	public static void setAlias(Context context, String alias, Object callback) {
		Log.d("JPush", "alias " + alias);
	}

	public static void resumePush(Context context) {
		Log.d("JPush", "resume");
	}

	public static void stopPush(Context context) {
		Log.d("JPush", "stop");
	}
}
