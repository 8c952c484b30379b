/*
 * Counts under 10000 stay as they are; larger ones are truncated to one decimal of 万, e.g. 12345 →
 * "1.2万", 19999 → "1.9万", 20000 → "2万".
 */
package cn.com.zalmelia.android.browser.utils;

public class StringUtils {

	/**
	 * 数量显示：一万以下原样显示，一万及以上显示为"x.x万"
	 */
	public static String getNumStr(long num) {
		if (num < 10000) {
			return String.valueOf(num);
		}
		long tenth = num / 1000;
		if (tenth % 10 == 0) {
			return tenth / 10 + "万";
		}
		return tenth / 10 + "." + tenth % 10 + "万";
	}
}
