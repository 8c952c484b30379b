/*
 * Keeps the club host base address as one shared constant.
 */
package cn.com.zalmelia.android.common.config;

public class URLHeader {
	
	public static final String URL_HEADER = "http://club.motorhub.example";

}
