// Stand-in for the Mofang feedback SDK (no registry serves it): submits feedback to the feedback server, reads its replies and keeps the conversation locally.
package com.imofan.android.basic.feedback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;

import com.imofan.android.basic.Mofang;

/**
 * POST {@link #SERVER}/submit (表单 app, dev_id, content, timestamp)，2xx 即成功；
 * GET {@link #SERVER}/replies?app=&dev_id=&since=秒 答 {"replies":[{"content":"…","timestamp":"秒"}]}。
 * 本地按时间顺序保存已提交的反馈(userType 0)和收到的回复(userType 1)。
 * 请求在工作线程里执行，回调也在该线程里调用。
 */
public class MFFeedbackService {

	private static final String SERVER = "http://feedback.mofang.example/feedback";
	private static final String STORE = "mofang_feedback";

	public static void submit(final Context context, final MFFeedback feedback,
			final MFFeedbackSubmitListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					request(SERVER + "/submit", params(context) + "&content=" + encode(feedback.getFeedback())
							+ "&timestamp=" + encode(feedback.getTimestamp()));
				} catch (Exception e) {
					listener.onSubmitFailed();
					return;
				}
				List<MFFeedback> sent = new ArrayList<MFFeedback>();
				sent.add(feedback);
				addLocal(context, sent);
				listener.onSubmitSucceeded(feedback);
			}
		}.start();
	}

	/** 取新回复并保存到本地。 */
	public static void update(Context context, MFFeedbackReplyListener listener) {
		checkReplies(context, listener, true);
	}

	/** 只查看有没有新回复，不保存，所以新回复在打开反馈页之前一直算作新的。 */
	public static void getNewMsgNum(Context context, MFFeedbackReplyListener listener) {
		checkReplies(context, listener, false);
	}

	public static synchronized List<MFFeedback> getLocalAllReply(Context context) {
		List<MFFeedback> list = new ArrayList<MFFeedback>();
		try {
			JSONArray arr = new JSONArray(store(context).getString("all", "[]"));
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				MFFeedback item = new MFFeedback(obj.optString("content"));
				item.setUserType(obj.optInt("user_type"));
				item.setTimestamp(obj.optString("timestamp"));
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private static void checkReplies(final Context context, final MFFeedbackReplyListener listener,
			final boolean keep) {
		new Thread() {
			@Override
			public void run() {
				List<MFFeedback> replies = new ArrayList<MFFeedback>();
				try {
					long since = newestReplyTime(context);
					String json = request(SERVER + "/replies?" + params(context) + "&since=" + since, null);
					JSONArray arr = new JSONObject(json).optJSONArray("replies");
					for (int i = 0; arr != null && i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						String time = obj.optString("timestamp");
						if (Long.parseLong(time) > since) {
							MFFeedback reply = new MFFeedback(obj.optString("content"));
							reply.setUserType(1);
							reply.setTimestamp(time);
							replies.add(reply);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					replies.clear();
				}
				if (replies.isEmpty()) {
					listener.onDetectedNothing();
				} else {
					if (keep) {
						addLocal(context, replies);
					}
					listener.onDetectedNewReplies(replies);
				}
			}
		}.start();
	}

	private static synchronized long newestReplyTime(Context context) {
		long newest = 0;
		for (MFFeedback item : getLocalAllReply(context)) {
			if (item.getUserType() == 1) {
				newest = Math.max(newest, Long.parseLong(item.getTimestamp()));
			}
		}
		return newest;
	}

	private static synchronized void addLocal(Context context, List<MFFeedback> items) {
		try {
			JSONArray arr = new JSONArray(store(context).getString("all", "[]"));
			for (MFFeedback item : items) {
				JSONObject obj = new JSONObject();
				obj.put("content", item.getFeedback());
				obj.put("user_type", item.getUserType());
				obj.put("timestamp", item.getTimestamp());
				arr.put(obj);
			}
			store(context).edit().putString("all", arr.toString()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}

	private static String params(Context context) throws Exception {
		return "app=" + encode(context.getPackageName()) + "&dev_id=" + encode(Mofang.getDevId(context));
	}

	private static String encode(String value) throws Exception {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	/** body 为 null 时 GET，否则以表单 POST；非 2xx 抛异常。 */
	private static String request(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				throw new Exception("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
