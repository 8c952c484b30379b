/*
 * Loads the URL configuration map into Config, first from a JSON copy in the app's files
 * directory, then from the bundled app.config asset when that copy is missing, empty or
 * unparsable. It then asks MFConfigService for a server update. The server map replaces Config's
 * map through the listener, and the raw JSON passed to the receive callback is written to the
 * stored copy for the next start. The static innerJsonFile links the read step to that callback.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;

import cn.com.zalmelia.android.common.config.Config;
import cn.com.fentara.common.android.utils.FileUtils;

import com.imofan.android.basic.config.MFConfigListener;
import com.imofan.android.basic.config.MFConfigService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateOnlineCfg {
	
	/**
	 * Set by each read of the stored copy; while it is null the receive callback writes nothing.
	 */
	private static File innerJsonFile;
	
	/**
	 * 从assets目录下获取app.config配置文件
	 * @param mContext
	 */
	private static void getUrlCfgsFromAssets(Context mContext) {
		try {
			// If the asset is missing or cannot be read, the catch block turns to a server update,
			// and Config gets no map from this step.
			InputStream in = mContext.getAssets().open("app.config");
			if(in != null) {
				String config = FileUtils.readTextInputStream(in);
				//封装配置信息
				Config.setUrlConfigMap(jsonToMap(config));
			}
		} catch (Exception e) {
			e.printStackTrace();
			//从服务器更新
			updateConfig(mContext);
		}
	}
	
	/**
	 * Returns true only when the stored file holds valid JSON. A missing file is created empty,
	 * because the receive callback writes only to a file that already exists.
	 */
	private static boolean getUrlCfgFromAppInnerFile(Context context) {
		//app.config文件是否存在
		boolean isExist = true;
		
		//获取app.config文件，没有则创建
		innerJsonFile = new File(context.getFilesDir().getPath().toString() + "/app.config");
		
		if(!innerJsonFile.exists()) {
			isExist = false;
			try {
				innerJsonFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			//app.config文件存在，读取配置信息
			try {
				FileInputStream in = new FileInputStream(innerJsonFile);
				if(in != null) {
					String config = FileUtils.readTextInputStream(in);
					//注意此处判断字符串方法不能用==
					if(config.equals("")) {
						isExist = false;
					} else {
						Map<String, String> cfgMap = jsonToMap(config);
						isExist = cfgMap != null;
						Config.setUrlConfigMap(cfgMap);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				isExist = false;
			} catch (IOException e) {
				e.printStackTrace();
				isExist = false;
			}
		}
		
		return isExist;
	}
	
	/**
	 * Returns null for null or invalid JSON, and otherwise maps each top-level key to its value as
	 * text, so {} gives an empty map that still counts as valid.
	 */
	private static Map<String, String> jsonToMap(String json) {
		
		Map<String, String> cfgMap = null;
		
		if(json != null) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jsonObject != null) {
				cfgMap = new HashMap<String, String>();
				Iterator<String> names = jsonObject.keys();
				while(names.hasNext()) {
					String key = names.next();
					String value = jsonObject.optString(key);
					if(key != null && value != null) {
						cfgMap.put(key, value);
					}
				}
			}
		}
		
		return cfgMap;
	}
	
	/**
	 * 更新app.config配置文件
	 * @param mContext
	 */
	public static void updateAppCfg(Context mContext) {
		if(mContext != null) {
			// Order matters: the stored file wins, and assets are used only when it is missing,
			// empty or not valid JSON. The server update always runs last and may replace the map when it answers.
			if(!UpdateOnlineCfg.getUrlCfgFromAppInnerFile(mContext)) {
				UpdateOnlineCfg.getUrlCfgsFromAssets(mContext);
			}
			UpdateOnlineCfg.updateAppInnerFile(mContext);
		} else {
			// A null Context is reported as an IllegalArgumentException wrapping a
			// NullPointerException.
			throw new IllegalArgumentException(
					new NullPointerException("传进来的Context对象为空"));
		}
		
	}
	
	/**
	 * 更新app.config文件
	 * @param mContext
	 */
	private static void updateAppInnerFile(Context mContext) {
		// The callback is registered before updateConfig starts the request.
		MFConfigService.getInstance().setOnReceiveJSON(new MFConfigService.OnReceiveJson() {
			
			@Override
			public void onReceive(String strJson) {
				try {
					if(innerJsonFile != null && innerJsonFile.exists() && strJson != null) {
						FileUtils.writeTextFile(innerJsonFile, strJson);
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		updateConfig(mContext);
	}
	
	private static void updateConfig(Context mContext) {
		MFConfigService.getInstance().updateConfig(mContext, new MFConfigListener() {
			
			
			@Override
			public void onReceived(Context mContext, Map<String, String> config) {
				//更新数据
				Config.setUrlConfigMap(config);
			}
			
			// On failure, the map already loaded from the file or the assets stays in use.
			@Override
			public void onFailed(Context mContext) {
				//不需要处理
			}

			@Override
			public void onChanged(Context mContext, Map<String, String> config) {
				
			}
		});
	}
}
