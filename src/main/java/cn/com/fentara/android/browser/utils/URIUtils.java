/*
 * Maps push-message URIs to target activities. The part up to and including the last slash is
 * looked up in a static map supplied through init, and the part after it is passed on as the id
 * extra. init must run before any other method, since each of them reads that shared map.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

/**
 * URI处理工具
 */
public class URIUtils {
	
	public static class URIInfo {
		private String name;
		private Class targetActivity;
		
		public URIInfo(String name, Class targetActivity) {
			this.name = name;
			this.targetActivity = targetActivity;
		}
		
		public String getName() {
			return name;
		}
		public Class getTargetActivity() {
			return targetActivity;
		};
		
		
	}
	
	
	
	private static Map<String, URIInfo> uriMap;
	
	/**
	 * 通过URI获取跳转的intent
	 * @param uri
	 * @param cur
	 * @return
	 */
	public static Intent getIntent(String uri, Context cur) {
		Intent intent = new Intent();
		
		// The key must be registered, because the lookup result is used directly here; hasURI can
		// check it first.
		intent.setClass(cur, uriMap.get(parseURIKey(uri)).getTargetActivity());
		Bundle bundle = new Bundle();
		bundle.putString("id", parseURIID(uri));
		intent.putExtras(bundle);
		
		//标注是否通过点击消息(当前为推送)过来
		intent.putExtra("pushMessage", true);
		
		return intent;
	}
	
	/**
	 * 通过URI获取对应的名称
	 * @param uri
	 * @return
	 */
	public static String getURIName(String uri) {
		URIInfo info = uriMap.get(parseURIKey(uri));
		return (info != null) ? info.getName() : null;
	}
	
	/**
	 * 跳转到URI对应的页面
	 * @param uri
	 */
	public static void gotoURI(String uri, Context cur) {
		cur.startActivity(getIntent(uri, cur));
	}
	
	/**
	 * 查询是否存在URI对应的跳转
	 * @param uri
	 * @return
	 */
	public static boolean hasURI(String uri) {
		return uriMap.containsKey(parseURIKey(uri));
	}
	
	/**
	 * 初始化URI列表
	 * @param aUriMap
	 */
	public static void init(Map<String, URIInfo> aUriMap) {
		uriMap = aUriMap;
	}
	
	/**
	 * 解析URI的ID
	 * @param uri
	 * @return
	 */
	private static String parseURIID(String uri) {
		return uri.substring(uri.lastIndexOf("/") + 1);
	}
	
	/**
	 * 解析URI的关键字
	 * @param uri
	 * @return
	 */
	private static String parseURIKey(String uri) {
		return uri.substring(0, uri.lastIndexOf("/") + 1);
	}
	
}
