package cn.com.zalmelia.android.browser.utils;

public class SmilyTxtUtil {
	/**
	 * 解析出标识出的表情
	 * @param source
	 * @return
	 */
	public static String parse(String source) {
		// Codes {201} to {210} become emoticons, each followed by a space. Other codes stay as
		// they are, and a null source throws NullPointerException.
		String target = source
				.replace("{201}", "(≧▽≦) ")
				.replace("{202}", "(-_-メ) ")
				.replace("{203}", "(⊙﹏⊙)b ")
				.replace("{204}", "(#‵′)凸 ")
				.replace("{205}", "(ー_ー) ")
				.replace("{206}", "ｂ(≧▽≦)ｄ ")
				.replace("{207}", "(╬￣皿￣) ")
				.replace("{208}", "m(_ _)m ")
				.replace("{209}", "(＞︿＜) ")
				.replace("{210}", "╮(╯3╰)╭ ");
		return target;
	}
}
