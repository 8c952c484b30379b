// Stand-in for the Mofang share SDK's settings (no registry serves it): the app keys and night mode the app sets; nothing reads them here.
package com.imofan.android.develop.sns;

public class MFSnsConfig {

	public static String CONSUMER_KEY_SINA;
	public static String CONSUMER_REDIRECT_URL_SINA;
	public static String CONSUMER_KEY_TECENT;
	public static String CONSUMER_REDIRECT_URL_TECENT;
	public static String CONSUMER_WEIXIN_APPID;
	public static boolean NIGHTMODE;
}
