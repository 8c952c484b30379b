/*
 * Returns 3 only for exactly 11 digits that start with 1 and then 3 to 9; anything else, null
 * included, gives 0.
 */
package cn.com.zalmelia.android.browser.utils;

public class RegExp {

	/**
	 * 判断号码类型：3 为手机号码，其他为 0
	 */
	public static int doMatchMore(String value) {
		if (value != null && value.matches("^1[3-9][0-9]{9}$")) {
			return 3;
		}
		return 0;
	}
}
