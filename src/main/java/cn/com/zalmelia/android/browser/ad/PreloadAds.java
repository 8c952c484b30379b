/*
 * Warms the HTTP cache for a fixed list of ad endpoints and reads cached responses back as JSON.
 * preloadAds lazily creates the shared cache parameters and async client once, then issues one GET
 * per URL; the responses are only logged. getCacheAds looks up a CacheManager entry by URL and
 * parses its file.
 */
package cn.com.zalmelia.android.browser.ad;

import android.content.Context;
import android.util.Log;

import cn.com.zalmelia.android.common.config.HttpURLs;
import cn.com.fentara.android.framework.cache.Cache;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预加载广告
 */
public class PreloadAds {

	/**
	 * Both fields are static, created on the first preloadAds call and reused by later calls.
	 */
	private static CacheParams params;//缓存策略
	private static AsyncHttpClient httpClient;

	
	/**
	 * 预先加载广告
	 */
	public static void preloadAds(Context context){
		if(params == null){
			params = new CacheParams(1, 3600, false);
		}
		
		if(httpClient == null){
			httpClient = AsyncHttpClient.getHttpClientInstance();
			//netThreadPool中设置最大的线程数
			httpClient=AsyncHttpClient.getHttpClientAndFixedThreadPool(1);
		}
		List<String> list = getAdsUrls();
		if(list == null || list.isEmpty()){
			return;
		}else{
			final int len = list.size();
			for(int i=0; i<len; i++){
				final String url = list.get(i);
				// Null or empty URLs are skipped. Requests are asynchronous, so preloadAds returns
				// before any response arrives.
				if(url!=null && !"".equals(url)){
					httpClient.get(context, url, params, new AsyncHttpResponseHandler(){
					  @Override
					  public void onSuccess(int statusCode, final String content) {
						  // The content is only logged; nothing is parsed or stored here.
						  super.onSuccess(statusCode,content);
						  Log.d("adlog","onSuccess = "+content);
					  }
					  @Override
					  public void onFailure(Throwable error, String content) {
						  Log.d("adlog","error = "+error.toString());
					  }
					});
				}
			}
		}
	}
	
	
	/**
	 * 获得所有要预先加载的广告的URL
	 * @return
	 */
	private static List<String> getAdsUrls(){
		// Always two entries, in this order: the HttpURLs.PERSONAL_EXTENDS endpoint, then a fixed
		// literal endpoint.
		List<String> list = new ArrayList<String>();
		list.add(HttpURLs.PERSONAL_EXTENDS);
		list.add("http://api.example/v3/price/modelsForSearch");
		return list;
	}
	
	
	
	/**
	 * 通过url获取缓存的广告数据
	 * @param url
	 * @return
	 */
	public static JSONObject getCacheAds(String url){
		// Returns null for a null or empty URL, a missing cache entry or file, empty content, or
		// content that fails to read or to parse as JSON; errors are printed, never thrown.
		JSONObject jsonObject = null;
		if(url!=null && !"".equals(url)){
			Cache cacheFile = CacheManager.getCacheFile(url);
			if(cacheFile!=null){
				File adFile = CacheManager.getCacheFile(url).getFile();
				if(adFile!=null){
					try {
						String cacheContent = FileUtils.readTextFile(adFile);
						Log.d("adlog", "cacheContent = "+cacheContent);
						if(cacheContent!=null && !"".equals(cacheContent)){
							try {
								jsonObject = new JSONObject(cacheContent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return jsonObject;
	}
	
}
