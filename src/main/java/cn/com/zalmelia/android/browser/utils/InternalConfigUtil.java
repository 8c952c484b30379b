package cn.com.zalmelia.android.browser.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地配置文件工具类
 * 用以进行配置文件的操作 读取配置文件
 * 
 *
 */
public class InternalConfigUtil {
	
	
	/**
	 * 异步请求接口 并将请求来的结果存入本地文件目录下面
	 * @param mcontext
	 * @param url
	 * @param fileName
	 */
	public static void loadDataSaveToLocal(final Context mcontext, final String url, final String fileName) {
		CacheParams cacheParams = new CacheParams(2, true);
		// The response is handled in callbacks and always written to fileName in the app's files
		// directory; the caller gets no result back.
		AsyncHttpClient.getHttpClientInstance().getHttpClientAndFixedThreadPool(1).get(mcontext, url, cacheParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				onSuccessed(mcontext, content, fileName);
				if(!TextUtils.isEmpty("http://api.forum.example/v2/photo/recommendAlbums") && "http://api.forum.example/v2/photo/recommendAlbums".equals(url)){
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A failed request goes through saveFailure, which only makes sure the file exists
				// and keeps any content saved earlier.
				saveFailure(mcontext, fileName);
			}
		});
	}
	
	/**
	 * 成功获得后 解析该数据 并存入本地中
	 * @param mcontext
	 * @param content
	 * @param fileName
	 */
	private static void onSuccessed(Context mcontext, String content, String fileName) {
		// The content is classified by its first non-blank character. Anything not starting with
		// '{' or '[' goes to saveFailure instead of being parsed.
		JSON_TYPE json_type = getJsonType(content);
		switch (json_type) {
		case JSON_OBJECT:
			try {
				JSONObject jsonObject = new JSONObject(content);
				if (null != jsonObject) {
					try {
						// An IOException while writing is only logged. Unlike a parse error, it
						// does not go through saveFailure.
						saveJsonObjectToLocal(mcontext, jsonObject, fileName);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				saveFailure(mcontext, fileName);
			}
			break;
		case JSON_ARRAY:
			try {
				JSONArray jsonArray = new JSONArray(content);
				if (null != jsonArray) {
					try {
						saveJsonArrayToLocal(mcontext, jsonArray, fileName);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				saveFailure(mcontext, fileName);
			}
			break;
		case JSON_ERROR:
			saveFailure(mcontext, fileName);
		default:
			break;
		}
	}
	
	/**
	 * Passing null creates the file if it is missing (possibly empty) but never overwrites it. An
	 * empty file later makes getStringByFile fall back to the asset of the same name.
	 */
	private static void saveFailure(Context mcontext, String fileName){
		try {
			saveJsonObjectToLocal(mcontext, null, fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存JSON对象至本地
	 * @param mcontext 上下文
	 * @param saveJsonArray 待保存的JSON对象
	 * @param FILE_NAME 保存的文件名称
	 * @throws IOException
	 */
	public static void saveJsonObjectToLocal(Context mcontext, JSONObject saveJsonArray,String FILE_NAME) throws IOException {
		// A null context writes nothing and throws nothing. The file is created even when the
		// object is null.
		if (null != mcontext) {
			File file = new File(mcontext.getFilesDir().getPath().toString() + File.separator + FILE_NAME);
			if (!file.exists()){
				file.createNewFile();
			}
			if(saveJsonArray != null){
				// Opened with append false, so each save replaces the whole file.
				FileOutputStream fos = new FileOutputStream(file, false);
				try {
					String text = "";
					text += saveJsonArray.toString();
					byte[] buffer = text.getBytes("UTF-8");
					fos.write(buffer);
				} finally {
					fos.close();
				}
			}
		}
	}
	
	/**
	 * 保存String至本地
	 * @param mcontext 上下文
	 * @param saveJsonArray 
	 * @param FILE_NAME 保存的文件名称
	 * @throws IOException
	 */
	public static void saveStringToLocal(Context mcontext, String saveJsonArray,String FILE_NAME) throws IOException {
		if (null != mcontext) {
			File file = new File(mcontext.getFilesDir().getPath().toString() + File.separator + FILE_NAME);
			if (!file.exists()){
				file.createNewFile();
			}
			
			if(saveJsonArray != null){
				FileOutputStream fos = new FileOutputStream(file, false);
				try {
					String text = "";
					text += saveJsonArray;
					byte[] buffer = text.getBytes("UTF-8");
					fos.write(buffer);
				} finally {
					fos.close();
				}
			}
		}
	}
	
	/**
	 * 保存JSON数组至本地
	 * @param mcontext
	 * @param saveJsonArray
	 * @throws IOException
	 */
	public static void saveJsonArrayToLocal(Context mcontext, JSONArray saveJsonArray,String FILE_NAME) throws IOException {
		if (null != mcontext) {
			File file = new File(mcontext.getFilesDir().getPath().toString() + File.separator + FILE_NAME);
			if (!file.exists()){
				file.createNewFile();
			}
			if(saveJsonArray != null){
				FileOutputStream fos = new FileOutputStream(file, false);
				try {
					String text = "";
					text += saveJsonArray.toString();
					byte[] buffer = text.getBytes("UTF-8");
					fos.write(buffer);
				} finally {
					fos.close();
				}
			}
		}
	}
	
	
	/**
	 * JSON TYPE
	 *
	 */
	public enum JSON_TYPE{
		JSON_OBJECT,JSON_ARRAY,JSON_ERROR
	}
	
	/**
	 * 根据传入的字符串 判断JSON的类型
	 * @param source
	 * @return
	 */
	public static JSON_TYPE getJsonType(final String source){
		if(null == source){
			return JSON_TYPE.JSON_ERROR;
		}
		// Only the first non-whitespace character is checked. "  [1,2]" gives JSON_ARRAY, and
		// "{bad" still gives JSON_OBJECT, so a parse failure is caught later by the caller.
		String temp = source.trim();
		if(temp.length() == 0){
			return JSON_TYPE.JSON_ERROR;
		}
		temp = temp.substring(0, 1);
		char[] chars = temp.toCharArray();
		char firstChar = chars[0];
		switch (firstChar) {
		case '{':
			return JSON_TYPE.JSON_OBJECT;
		case '[':
			return JSON_TYPE.JSON_ARRAY;
		default:
			break;
		}
		return JSON_TYPE.JSON_ERROR;
	}
	
	/**
	 * 根据文件名字获得JSONOBJECT
	 */
	public static JSONObject getJsonObjectByFile(Context mcontext, String FILE_NAME) throws IOException {
		String localString = null;
		JSONObject localJsonObject= null;
		if(null == mcontext || null==FILE_NAME){
			return localJsonObject;
		}
		localString = getStringByFile(mcontext, FILE_NAME);
		
		if(null != localString){
			try {
				if(!"".equals(localString)){
					localJsonObject = new JSONObject(localString);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// If the local text does not parse, the bundled asset with the same file name is
				// tried. If no such asset exists, open throws IOException to the caller.
				InputStream inputStream = mcontext.getResources().getAssets().open(FILE_NAME);
				localString = FileUtils.readTextInputStream(inputStream);
				try {
					localJsonObject = new JSONObject(localString);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		return localJsonObject;
	}
	
	/**
	 * 根据文件名字获得JSONOBJECT 解析失败时不再读取asset
	 * @throws IOException 
	 */
	public static JSONObject getJsonObjectByFileNoAsset(Context mcontext, String FILE_NAME) throws IOException {
		String localString = null;
		JSONObject localJsonObject = null;
		if(null == mcontext || null==FILE_NAME){
			return localJsonObject;
		}
		// getStringByFile already falls back to the asset for a missing or empty file. This
		// variant only skips the second fallback after a parse error.
		localString = getStringByFile(mcontext, FILE_NAME);
		
		if(null != localString){
			try {
				if(!"".equals(localString)){
					localJsonObject = new JSONObject(localString);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return localJsonObject;
	}
	
	/**
	 * 根据文件名称 返回该文件的源字符串 
	 * @param mcontext
	 * @param FILE_NAME
	 * @return
	 */
	public static String getStringByFile(Context mcontext, String FILE_NAME) throws IOException{
		String result = null;
		if(null == mcontext || null==FILE_NAME){
			return result;
		}
		//加载本地离线配置文件
		File localFile = new File(mcontext.getFilesDir().getPath().toString() + File.separator + FILE_NAME);
		if(localFile != null && localFile.isFile()){
			result = FileUtils.readTextFile(localFile);
		}
		//本地文件为空时 读取asset中的默认配置
		if(null == result || "".equals(result)){
			InputStream inputStream = mcontext.getResources().getAssets().open(FILE_NAME);
			 result = FileUtils.readTextInputStream(inputStream);
		}
		return result;
	}
}
