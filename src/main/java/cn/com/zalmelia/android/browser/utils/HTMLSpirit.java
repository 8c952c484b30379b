/*
 * Strips script and style blocks together with their content, then all other tags, and trims the
 * result; null gives "".
 */
package cn.com.zalmelia.android.browser.utils;

public class HTMLSpirit {

	/**
	 * 去掉 html 标签，保留文字
	 */
	public static String delHTMLTag(String html) {
		if (html == null) {
			return "";
		}
		return html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
				.replaceAll("<[^>]+>", "").trim();
	}
}
