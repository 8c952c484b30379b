/*
 * Gathers the inputs for an offline download: the first news channel id from the local database,
 * the article package list for a channel from the web API, and string lists read from a package's
 * local meta JSON file. getChannels resets the shared offlineApiException flag and getArticleList
 * sets it on failure, so the flag reports errors since the last getChannels call. The meta helpers
 * read a file by path and throw on any error instead of setting the flag.
 */
package cn.com.fentara.android.browser.module.offline;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.framework.http.client.HttpClient;
import cn.com.fentara.common.android.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineApiService {

	private static String articleListUrl = "http://api.example/v2/cms/channels";// 获取频道内文章列表url
	private static String articleDownUrl = "http://api.example/v3/cms/articles";// 获取单个文章内容url
	private static final int articleCount = 30;// 获取的频道内的文章个数
	/**
	 * This flag is static and getArticleList never clears it, so one failed channel keeps it true
	 * until the next getChannels.
	 */
	public static boolean offlineApiException = false;// 服务器接口异常
	
	public static List<String> getAdImages(String metaUrl)throws Exception {
		List<String> list = getMetaListByName(metaUrl, "ad-img");

		return list;
	}

/**
 * Returns null when the response text is null or the request fails before the list exists. A
 * failure part-way through returns the entries gathered so far. Focus entries come first with no
 * count limit, followed by up to 30 from articleList, skipping duplicates as judged by
 * OfflineZip.equals.
 */
public static List<OfflineZip> getArticleList(Long channelId) {

	String url = articleListUrl+"/"+channelId;
	
	InputStream inStream = null;
	// 存储离线文章的list
	List<OfflineZip> offlineZipList = null;
	
	try {		
		// 获取频道内文章列表的json字符串
		inStream = HttpClient.getHttpClientInstance().downloadWithCache(url, null, null);
		String jsonStr = FileUtils.readTextInputStream(inStream);
		Log.v("ly", url+"jsonString :" + jsonStr);
		if (null == jsonStr) {
			return offlineZipList;
		}
		// 解析返回的json字符串
		JSONObject jsonObject = new JSONObject(jsonStr);
		// A missing focus array throws, sets the flag, and returns null because the list has not
		// been created yet.
		JSONArray jsonArrayFocus = jsonObject.getJSONArray("focus");		
		offlineZipList = new ArrayList<OfflineZip>();
		// 取得Banner的文章id
		for (int i = 0; i < jsonArrayFocus.length(); i++) {
			OfflineZip offlineZip = new OfflineZip();
			offlineZip.setId(jsonArrayFocus.getJSONObject(i).getLong("id"));
			// Each package URL is articleDownUrl + "/" + id + ".zip?articleTemplate=3.4.0"; for
			// example, id 42 ends in "/42.zip?articleTemplate=3.4.0".
			offlineZip
					.setUrl(articleDownUrl + "/" + offlineZip.getId()
							+ ".zip?articleTemplate=3.4.0");
			offlineZip
			.setImage(jsonArrayFocus.getJSONObject(i).optString("image"));

			
			if (!offlineZipList.contains(offlineZip)) {
				offlineZipList.add(offlineZip);
			}
		}
		
		// optJSONArray makes articleList optional, unlike focus, which getJSONArray requires.
		JSONArray jsonArray = jsonObject.optJSONArray("articleList");	
		
		if (jsonArray != null) {			
			// Stops at articleCount or at the array end, so an array of 50 contributes indices 0
			// to 29.
			for (int i = 0; i < articleCount && i < jsonArray.length(); i++) {
				OfflineZip offlineZip = new OfflineZip();
				offlineZip.setId(jsonArray.getJSONObject(i).getLong("id"));
				offlineZip
						.setUrl(articleDownUrl + "/" + offlineZip.getId()
								+ ".zip?articleTemplate=3.4.0");
				
				offlineZip
				.setImage(jsonArray.getJSONObject(i).optString("image"));
		
				if (!offlineZipList.contains(offlineZip)) {
					offlineZipList.add(offlineZip);
				}

			}
		}
		
	}catch (Exception e) {
		offlineApiException=true;
		e.printStackTrace();
	} finally {
		// 关闭inStream
		if (inStream != null) {
			try {
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	return offlineZipList;
}

	public static List<Long> getChannels() {

		// Reset at the start of a run so the flag reflects only errors from this run onward.
		offlineApiException = false;
		List<Long> channels = new ArrayList<Long>();
		SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
		Cursor channelsCursor = null;
		
		try {
			
			// appID 8 reads games_channel_data ordered by channel_time, while any other id reads
			// channel_data ordered by channel_order. "limit 0,1" caps the result at one row, so
			// the list holds zero or one channel id.
			if(Env.appID==8){
				channelsCursor = db
						.rawQuery(
								"select * from games_channel_data where channel_display='nav' and channel_type='news' order by channel_time limit 0,1",
								null);
			}else{
				channelsCursor = db
						.rawQuery(
								"select * from channel_data where channel_display='nav' and channel_type='news' order by channel_order limit 0,1",
								null);
			}
			
			// An empty result makes moveToFirst false, so an empty list is returned.
			if (null != channelsCursor && channelsCursor.moveToFirst()) {
				do {
					channels.add(channelsCursor.getLong(channelsCursor
							.getColumnIndex("channel_id")));
				} while (channelsCursor.moveToNext());
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			offlineApiException=true;

		} finally {
			// The cursor is closed even after an exception; the database itself is left open.
			if (channelsCursor != null) {
				channelsCursor.close();
				channelsCursor = null;
			}
		}
		return channels;
	}

	public static List<String> getHtmlFiles(
			String metaUrl) throws Exception{
		List<String> list = getMetaListByName(metaUrl, "html");

		return list;
	}

	public static JSONObject getMetaJson(String metaUrl)throws Exception {

		// 加载指定的meta文件
		
		File metaFile = new File(metaUrl);

		String jsonStr = FileUtils.readTextFile(metaFile);
		// 解析返回的json字符串

		return new JSONObject(jsonStr);
	}

	/**
	 * Throws if the file cannot be read or parsed or if metaName is absent. Each array element is
	 * read with getString.
	 */
	private static List<String> getMetaListByName(String metaUrl,
			String metaName) throws Exception {

		List<String> list = new ArrayList<String>();
		JSONObject metaJson;
		JSONArray metaArray;

		metaJson = getMetaJson(metaUrl);	

		metaArray = metaJson.getJSONArray(metaName);

		for (int i = 0; i < metaArray.length(); i++) {
			list.add(metaArray.getString(i));
		}
		return list;
	}
}
