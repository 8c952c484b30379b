/*
 * Converts between density-independent pixels and screen pixels using the display density.
 */
package cn.com.fentara.common.android.utils;

import android.content.Context;

/**
 * dip 与 px 换算.
 */
public class DisplayUtils {
	public static int convertDIP2PX(Context context, float dip) {
		// Adding 0.5 before truncating rounds positive results; for example, 11dip at density 1.5
		// gives 16.5 + 0.5 = 17px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int convertPX2DIP(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
