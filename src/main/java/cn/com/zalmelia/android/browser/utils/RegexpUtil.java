/*
 * Matches the whole of value against regex; a null value gives false.
 */
package cn.com.zalmelia.android.browser.utils;

public class RegexpUtil {

	public static boolean isValidate(String value, String regex) {
		return value != null && value.matches(regex);
	}
}
