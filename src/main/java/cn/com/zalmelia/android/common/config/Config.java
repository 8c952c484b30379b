/*
 * Holds counter numbers, two market lists, a cached comment setting and one string map that backs
 * the address, ad-slot and online-message lookups.
 */
package cn.com.zalmelia.android.common.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.com.fentara.android.browser.model.CommentInfor;

/**
 * 应用配置：app.config（本地文件、assets 或线上配置）中的地址、广告位和线上消息，以及计数器编号
 */
public class Config {
	// 计数器频道
	public static final int CHANNEL_NEWS = 1;
	public static final int COUNTER_POSTS = 2;
	public static final int COUNTER_BBS = 3;
	public static final int COUNTER_PERSONAL_CENTER = 4;

	/** 不自动检查更新的市场 */
	public static List<String> filtMarkets = new ArrayList<String>();
	/** 使用加速代理的市场 */
	public static List<String> maaFilters = new ArrayList<String>();
	/** 文章评论设置，第一次请求后保存 */
	public static CommentInfor commentInfor;

	/**
	 * Replaced as a whole by setUrlConfigMap; the three getters read this same map, so their keys
	 * share one namespace and an unknown key gives null.
	 */
	private static Map<String, String> urlConfigMap = new HashMap<String, String>();

	public static void setUrlConfigMap(Map<String, String> map) {
		// A null map is ignored, which keeps the earlier entries in place.
		if (map != null) {
			urlConfigMap = map;
		}
	}

	public static String getUrl(String key) {
		return urlConfigMap.get(key);
	}

	public static String getAdId(String key) {
		return urlConfigMap.get(key);
	}

	public static String getOnlineMessage(String key) {
		return urlConfigMap.get(key);
	}
}
