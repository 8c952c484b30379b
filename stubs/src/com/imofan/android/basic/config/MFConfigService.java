// Stand-in for the Mofang online-config SDK (no registry serves it): fetches the app's config JSON over HTTP and hands it to the listeners.
package com.imofan.android.basic.config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * GET {@link #CONFIG_URL}?app=包名 answers one flat JSON object (the same shape as assets/app.config).
 * The request runs on a worker thread and the callbacks are called there.
 */
public class MFConfigService {

	public interface OnReceiveJson {
		public void onReceive(String json);
	}

	private static final String CONFIG_URL = "http://config.mofang.example/api/config";

	private static MFConfigService instance;

	private OnReceiveJson onReceiveJson;

	public static synchronized MFConfigService getInstance() {
		if (instance == null) {
			instance = new MFConfigService();
		}
		return instance;
	}

	public void setOnReceiveJSON(OnReceiveJson onReceiveJson) {
		this.onReceiveJson = onReceiveJson;
	}

	public void updateConfig(final Context context, final MFConfigListener listener) {
		new Thread() {
			@Override
			public void run() {
				String json;
				Map<String, String> config;
				try {
					json = get(CONFIG_URL + "?app=" + URLEncoder.encode(context.getPackageName(), "UTF-8"));
					config = toMap(json);
				} catch (Exception e) {
					if (listener != null) {
						listener.onFailed(context);
					}
					return;
				}
				OnReceiveJson receiver = onReceiveJson;
				if (receiver != null) {
					receiver.onReceive(json);
				}
				// 与上次收到的配置比较，不同即为变更
				SharedPreferences sp = context.getSharedPreferences("mofang_config", Context.MODE_PRIVATE);
				String last = sp.getString("json", null);
				boolean changed = true;
				try {
					changed = last == null || !toMap(last).equals(config);
				} catch (Exception e) {
				}
				sp.edit().putString("json", json).commit();
				if (listener != null) {
					listener.onReceived(context, config);
					if (changed) {
						listener.onChanged(context, config);
					}
				}
			}
		}.start();
	}

	private static Map<String, String> toMap(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, obj.optString(key));
		}
		return map;
	}

	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
