/*
 * Filters incoming push messages and keeps push-related ids in preferences. MFMessageListener
 * receives a batch, and getLatestMsg picks the message with the largest timestamp. That message is
 * accepted only if its app version, OS version and language rules all match this device. The
 * listener then reports it to Mofang when it has content and an id, and hands it to
 * pushToClientMessage. Version rules are strings such as ">=40", read by comparator and
 * getVersion. The context and the parsed message fields live in static fields shared by all
 * instances.
 */
package cn.com.zalmelia.android.browser.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.com.zalmelia.android.browser.utils.PushStatusUtils;

import com.imofan.android.basic.LogUtils;
import com.imofan.android.basic.Mofang;
import com.imofan.android.basic.notification.MFMessage;
import com.imofan.android.basic.notification.MFNotificationListener;
import com.imofan.android.basic.notification.MFPreferencesUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmPushService {
	/** 通知的内容更多接口(在此接口中获取通知的事件) */
	private static Intent messageIntent;

	private static String messageUrl;

	private static String pushMessage;
	public static final int MESSAGE_TXT = 1;

	public static final int MESSAGE_EVENT = 2;

	/**
	 * Set by parseMessage to MESSAGE_TXT when the message has no type or its JSON fails to parse,
	 * and otherwise to the numeric type given in the message.
	 */
	private static int MESSAGE_TYPE;
	private static NotificationCompat.BigTextStyle bitTextStyle;
	/**
	 * 推送内容对象
	 */
	private static NotificationCompat.Builder messageNotification;
	private static NotificationManager messageNotificationManager;

	/**
	 * PendingIntent
	 */
	private static PendingIntent messagePendingIntent;

	private static Context context;

	public AlarmPushService(Context context) {
		// The context goes into a static field, so each new instance replaces the context seen by
		// every other.
		this.context = context;
	}

	public void startPushService() {
	}

	private static final int NOTIFICATION_ID = 100;

	/**
	 * 推送通知封装
	 * 
	 * @param context
	 * @param msgId
	 * @param content
	 */
	public static void pushToClientMessage(Context context, String msgId,
			String content) {
	}

	/**
	 * 存储msgId
	 * 
	 * @param context
	 * @param msgId
	 */
	public static void setMsgId(Context context, String msgId) {
		// Saves the id under key "mesgId" in the "push_mesgId" preference file; getMessageId reads
		// it back and returns "" when nothing was saved.
		MFPreferencesUtils.setPreferences(context, "push_mesgId", "mesgId",
				msgId);
	}

	/**
	 * 获取msgId
	 * 
	 * @param context
	 * @return
	 */
	public static String getMessageId(Context context) {
		return MFPreferencesUtils.getPreference(context, "push_mesgId",
				"mesgId", "");
	}

	/**
	 * 存储uriMsgId
	 * 
	 * @param context
	 * @param msgId
	 */
	public static void setUriMsgId(Context context, String msgId) {
		// Uses a different preference file from setMsgId with the same key, so the two ids never
		// overwrite each other.
		MFPreferencesUtils.setPreferences(context, "push_urimesgId", "mesgId",
				msgId);
	}

	/**
	 * 获取uriMsgId
	 * 
	 * @param context
	 * @return
	 */
	public static String getUriMessageId(Context context) {
		return MFPreferencesUtils.getPreference(context, "push_urimesgId",
				"mesgId", "");
	}

	/**
	 * 解析推送消息
	 * 
	 * @param message
	 */
	private static void parseMessage(String message) {
		if (message != null && !"".equals(message) && isJsonData(message)) {
			// Braces are added when missing so the text can still be parsed. For example,
			// "type":"2","content":"hi","url":"u" has no "{", so one is prepended with start 0. It
			// has no "}" either, so one is appended and end becomes the new length.
			int start = message.indexOf("{");
			if (start < 0) {
				message = "{" + message;
				start = 0;
			}
			int end = message.lastIndexOf("}") + 1;
			if (end <= 0) {
				message = message + "}";
				end = message.length();
			}
			try {
				JSONObject json = new JSONObject(message.substring(start, end));
				String type = json.optString("type");
				if (type == null || "".equals(type)) {
					MESSAGE_TYPE = MESSAGE_TXT;
				} else {
					MESSAGE_TYPE = Integer.valueOf(type);
				}
				pushMessage = json.optString("content");
				messageUrl = json.optString("url");
			} catch (JSONException e) {
				MESSAGE_TYPE = MESSAGE_TXT;
				// When parsing fails, the text between the outer braces is kept as plain content
				// by dropping the first and last characters of the cut range.
				pushMessage = message.substring(start + 1, end - 1);
				e.printStackTrace();
			}
		} else if (message != null && !"".equals(message)) {
			MESSAGE_TYPE = MESSAGE_TXT;
			pushMessage = message;
		}
	}

	/**
	 * 判断返回结果是否json串
	 * 
	 * @param message
	 * @return
	 */
	private static boolean isJsonData(String message) {
		boolean result = false;
		if (message != null && !"".equals(message)) {
			int type = message.indexOf("type");
			int content = message.indexOf("content");
			int url = message.indexOf("url");
			// Each of the three words must appear after the first character; any string containing
			// them, JSON or not, counts as JSON here.
			if (type > 0 && content > 0 && url > 0) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 传入当前activity，从其intent中取出通知id并调用Mofang.onNotificationClick(activity, message)。
	 */
	public static void onNotificationClick(Activity activity) {
		String message = activity.getIntent().getStringExtra("notification");
		// Blank or missing extras are ignored, so Mofang is only told about non-empty notification
		// payloads.
		if (message != null && message.trim().length() > 0)
			Mofang.onNotificationClick(activity, message);
	}

	// 消息的选择策略
	/**
	 * 消息监听器,实现这个监听器可以在收到消息时触发指定的操作。
	 */
	public static class MFMessageListener implements MFNotificationListener {

		/**
		 * 选择列表中时间戳最大的推送，该推送消息需要满足系统版本限制、应用版本限制关系。
		 */
		@Override
		public void onNotificationReceived(Context context,
				List<MFMessage> msgs) {
			// The counter is bumped on every delivery, even when the list is null or empty.
			PushStatusUtils.pushCounter(context);
			if (msgs != null && !msgs.isEmpty()) {
				MFMessage msg = AlarmPushService.getLatestMsg(context, msgs);
				if (msg != null) {
					String content = msg.getMsgContent();
					String msgId = String.valueOf(msg.getMsgId());
					// Mofang is notified only when content and id are both non-empty, but
					// pushToClientMessage below still runs for any accepted message.
					if (content != null && !"".equals(content) && msgId != null
							&& !"".equals(msgId)) {
						Mofang.onNotificationReceive(context, msgId);
					}
					AlarmPushService.pushToClientMessage(context, msgId,
							content);
				}
			}
		}
	}

	/**
	 * <br>
	 * 消息时间戳比较策略：选择最新发送的消息<br>
	 * <ol>
	 * 2. 同时消息筛选顺序是：应用版本号比较、系统版本比较、语言比较。<br>
	 * </ol>
	 * 
	 * @param msgs
	 * @return 满足条件的消息，否则为null
	 */
	private static MFMessage getLatestMsg(Context context, List<MFMessage> msgs) {
		if (msgs != null && msgs.size() > 0) {
			int index = 0, size = msgs.size();
			long timeStamp = msgs.get(index).getTimeStamp();
			/**
			 * 选择list中时间戳最大的那条信息，并保存数组下标<br>
			 * 缺陷：存在时间戳最大的时间不满足，但是仍然覆盖了其他有可能比较小的最大值的可能<br>
			 * 如：k时间戳最大，但是不满足筛选，但是index表示一直是k，而k+1有可能是比较小的最大值。。<br>
			 */
			for (int i = 0; i < size; i++) {
				// The strict comparison keeps the first of several messages that share the largest
				// timestamp.
				if (timeStamp < msgs.get(i).getTimeStamp()) {
					index = i;
					timeStamp = msgs.get(i).getTimeStamp();
				}
			}
			LogUtils.writeLog("消息列表中最大的时间戳 : " + timeStamp);
			MFMessage latestMsg = msgs.get(index);
			// The timestamp is saved before the filters run, so it is recorded even when the
			// message is rejected and null is returned.
			MFPreferencesUtils.setPreferences(context, "message",
					"latestTime", latestMsg.getTimeStamp());
			boolean appFlag = AlarmPushService.compareAppVersion(context, latestMsg);
			boolean osFlag = AlarmPushService.compareOSVersion(latestMsg);
			boolean languageFlag = AlarmPushService.compareLaunage(context, latestMsg);
			if ((appFlag && osFlag && languageFlag) == true) { // 信息满足系统限制条件，可以展示
				return msgs.get(index);
			}
		}
		return null;
	}

	/**
	 * 比较套件版本信息，输入的是推送的消息
	 * 
	 * @param mfMessage
	 * @return
	 */
	private static boolean compareAppVersion(Context context,
			MFMessage mfMessage) {
		boolean result = false;
		// The int versionCode is turned into a float through its text, so versionCode 42 becomes
		// 42.0; a rule ">=40" then passes while "<40" fails.
		if (mfMessage != null) {
			/** 服务器传递过来的版本 */
			String currentVersion = mfMessage.getAppVersion();
			/** 本地套件的版本号 */
			int localVersion = getAppVersion(context);
			/** 本地套件的版本 */
			float appVersion = Float
					.parseFloat(String.valueOf(localVersion));
			/** 比较结果 */
			result = comparator(appVersion, currentVersion);
		}
		return result;
	}

	/**
	 * 获取套件的版本号
	 * 
	 * @return
	 */
	private static int getAppVersion(Context context) {
		PackageInfo packInfo;
		try {
			packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			if(packInfo != null) {
				return packInfo.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returns 0 when the package cannot be found, which passes only rules that accept version
		// 0.
		return 0;
	}
	

	/**
	 * 比较系统版本信息，输入的是推送的消息
	 * 
	 * @param mfMessage
	 * @return
	 */
	private static boolean compareOSVersion(MFMessage mfMessage) {
		boolean result = false;
		if (mfMessage != null) {
			/** 服务器传递过来的版本 */
			String currentVersion = mfMessage.getOsVersion();
			/** 本地手机的Android版本号 */
			String localVerson = getOsVersion();
			/** 比较结果 */
			result = comparator(Float.valueOf(localVerson), currentVersion);
		}
		return result;
	}

	/**
	 * 获取手机Android的版本号
	 * 
	 * @return
	 */
	private static String getOsVersion() {
		String version = Build.VERSION.RELEASE;
		if (version != null && !"".equals(version)) {
			// Only the last dotted part is cut off: "4.4.2" becomes "4.4", "5.0" becomes "5", and
			// "10" stays "10".
			int dot = version.lastIndexOf(".");
			if (dot > 0) {
				version = version.substring(0, dot);
			}
		} else {
			version = null;
		}
		return version;
	}

	/**
	 * 语言比较
	 * 
	 * @param context
	 * @param mfMessage
	 * @return
	 */
	private static boolean compareLaunage(Context context, MFMessage mfMessage) {
		boolean result = false;
		if (mfMessage != null) {
			/** 获取本的语言信息 */
			Configuration config = context.getResources().getConfiguration();
			Locale locale = config.locale;
			// The lowercased display name of the device language must equal the message's language
			// exactly, unless the message says "all"; a null message language never matches.
			// Display names depend on the device's default locale.
			String localLanguage = locale.getDisplayLanguage();
			localLanguage = localLanguage.toLowerCase();
			/** 服务的默认推送语言 */
			String serverLanguage = mfMessage.getLanguage();
			/** 如果是all的话，那么直接为true */
			if ("all".equals(serverLanguage)) {
				result = true;
			} else if (localLanguage.equals(serverLanguage)) {
				/** 从过滤的语言和本地的语言相比较 */
				result = true;
			}
		}
		return result;
	}

	/**
	 * 按消息中的比较符(>=, <=, >, <, =)比较版本
	 * 
	 * @param value
	 * @param msg
	 * @return
	 */
	private static boolean comparator(float value, String msg) {
		boolean result = false;
		// An empty rule means no restriction and passes; a null rule, or one with no operator,
		// fails.
		if ("".equals(msg)) {
			result = true;
		} else if (msg != null) {
			// The two-character operators are tested before ">" and "<", since ">=" also contains
			// ">", and their "=" must not be the first character. For example, value 4.4 with
			// "<=4.4" reads 4.4 after the "=" and passes.
			if (msg.contains(">=") && msg.indexOf("=") > 0) {
				/** 大于等于 */
				float version = AlarmPushService.getVersion(msg, "=");
				// -1 marks "no number after the operator", so a rule whose limit is exactly -1
				// also fails.
				if (version != -1 && value >= version) {
					result = true;
				}
			} else if (msg.contains("<=") && msg.indexOf("=") > 0) {
				/** 小于等于 */
				float version = AlarmPushService.getVersion(msg, "=");
				if (version != -1 && value <= version) {
					result = true;
				}
			} else if (msg.contains(">")) {
				/** 大于 */
				float version = AlarmPushService.getVersion(msg, ">");
				if (version != -1 && value > version) {
					result = true;
				}
			} else if (msg.contains("<")) {
				/** 小于 */
				float version = AlarmPushService.getVersion(msg, "<");
				if (version != -1 && value < version) {
					result = true;
				}
			} else if (msg.contains("=")) {
				/** 等于 */
				float version = AlarmPushService.getVersion(msg, "=");
				if (version != -1 && value == version) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 截取版本号
	 * 
	 * @param msg
	 * @param start
	 * @return
	 */
	private static float getVersion(String msg, String start) {
		float version = -1;
		if (msg != null && !"".equals(msg) && start != null
				&& !"".equals(start)) {
			// Everything after the first occurrence of the operator is parsed as a float, so
			// ">=5.1" read with "=" gives 5.1. If the operator is absent, indexOf gives -1 and the
			// whole string is parsed.
			int index = msg.indexOf(start) + 1;
			String size = msg.substring(index, msg.length());
			if (size != null && !"".equals(size)) {
				version = Float.valueOf(size);
			}
		}
		return version;
	}

}
