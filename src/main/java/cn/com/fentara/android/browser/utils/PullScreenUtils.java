/*
 * Starts a given activity class with a serializable parameter object built from a URL. The object
 * carries the URL and an orientation number read from the URL's query string.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class PullScreenUtils {
	public static final String PULL_SCREEN = "browser=fullscreen";
	public static final String ORIENTATION = "orient";
	/**
	 * 横竖屏引导页
	 * 
	 * @param context
	 * @param clazz
	 * @param url
	 */
	public static void startFullscreenWebView(Context context,
			Class<?> clazz, String url) {
		// A null or empty URL starts nothing.
		if (null != url && !"".equals(url)) {
			PullScreenParam adParam = new PullScreenParam();
			adParam.parseParam(url);
			Intent intent = new Intent(context, clazz);
			intent.putExtra("adParam", adParam);
			context.startActivity(intent);
		}
	}

	public static class PullScreenParam implements Serializable {
		private static final long serialVersionUID = 1L;
		private String url;

		private int orient = 0;

		public String getAdUrl() {
			return url;
		}

		public int getOrient() {
			return orient;
		}

		public void parseParam(String url) {
			setAdUrl(url);
			/* 解析参数和路径 */
			if (url.indexOf(ORIENTATION + "=") > -1) {
				String param = url.substring(url.indexOf("?") + 1, url.length());
				String[] aParam = param.split("&");
				for (int i = 0; i < aParam.length; i++) {
					String tp = aParam[i];
					if (tp.contains(ORIENTATION + "=")) {
						setOrient(Integer.valueOf(tp.substring(
								tp.indexOf("=") + 1, tp.length())));
					}
				}
			}
		}

		public void setAdUrl(String url) {
			this.url = url;
		}

		public void setOrient(int orient) {
			this.orient = orient;
		}

	}

}
