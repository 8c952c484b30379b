/*
 * Keeps the logged-in account as the JSON reply of a successful login, stored under one
 * preferences key. Each call to getLoginAccount rebuilds an Account from it; an empty or
 * unreadable value, or one without common_session_id, means logged out. Password and third-party
 * logins both post through AccountHandler, which stores the reply before calling back. Password
 * logins also save the user name and password so that autoLogin can repeat them. Other services
 * send the stored session id as a cookie via cookie and post, and loginOut clears all three stored
 * keys and notifies AutoService.
 */
package cn.com.zalmelia.android.browser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.service.AutoService;
import cn.com.zalmelia.android.common.config.HttpURLs;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;
import cn.com.fentara.common.android.utils.Logs;
import cn.com.fentara.common.android.utils.PreferencesUtils;

import com.imofan.android.develop.sns.MFSnsUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通行证帐号: 帐号密码登录, 第三方帐号绑定检查, 会话检查与自动登录, 注销.
 * 登录得到的帐号(服务器返回的 JSON)和自动登录用的帐号密码保存在 SharedPreferences "account" 中.
 */
public class AccountUtils {

	private static final String TAG = AccountUtils.class.getSimpleName();
	private static final String FILE = "account";
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_USER = "user";
	private static final String KEY_PASSWORD = "password";

	public interface LoginResult {
		public void onSuccess(Account account);

		public void onFailure(int code, String message);
	}

	public interface ChenckSessionAvalibleResult {
		public void checkResult(boolean isAvalible);
	}

	/** 通行证帐号密码登录, 成功后保存帐号 */
	public static void login(Activity activity, final String user, final String password, final LoginResult result) {
		// Only the application context is passed on, so neither the request nor the handler holds
		// the activity.
		login(activity.getApplicationContext(), user, password, result);
	}

	private static void login(final Context context, final String user, final String password, final LoginResult result) {
		RequestParams params = new RequestParams();
		params.put("username", user);
		params.put("password", password);
		// Type 1 marks a password account; onSaved runs only after the reply has been stored.
		post(context, HttpURLs.ACCOUNT_LONGIN_URL, null, params, new AccountHandler(context, 1, result) {
			@Override
			void onSaved() {
				PreferencesUtils.setPreferences(context, FILE, KEY_USER, user);
				PreferencesUtils.setPreferences(context, FILE, KEY_PASSWORD, password);
			}
		});
	}

	/** 检查第三方帐号(type 2 新浪, 3 腾讯)是否已绑定通行证, 已绑定即以该帐号登录 */
	public static void checkBind(Activity activity, MFSnsUser user, int type, LoginResult result) {
		// A null user is reported as code -1 without any request.
		if (user == null) {
			result.onFailure(-1, "授权失败");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("access_token", user.getAccessToken());
		params.put("type", String.valueOf(type));
		// The request uses the activity as context, but the handler keeps the application context
		// and stores type as the account type.
		post(activity, HttpURLs.ACCOUNT_CHECK_BING_URL, null, params,
				new AccountHandler(activity.getApplicationContext(), type, result));
	}

	/** 向服务器确认当前会话是否有效; 未登录为无效, 网络不通时不回调 */
	public static void isSessionAvalible(Context context, final ChenckSessionAvalibleResult result) {
		Account account = getLoginAccount(context);
		if (account == null) {
			result.checkResult(false);
			return;
		}
		AsyncHttpClient.getHttpClientInstance().get(context, HttpURLs.ACCOUNT_BIND_URL, cookie(account), null,
				new CacheParams(1, true), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						// Only status 0 counts as valid; a missing status reads as -1.
						result.checkResult(response.optInt("status", -1) == 0);
					}
				});
	}

	/** 会话失效后用保存的帐号密码重新登录; 服务器拒绝或没有保存密码则注销 */
	public static void autoLogin(Context context) {
		final Context ctx = context.getApplicationContext();
		String user = PreferencesUtils.getPreference(ctx, FILE, KEY_USER, "");
		String password = PreferencesUtils.getPreference(ctx, FILE, KEY_PASSWORD, "");
		// Without both saved values there is nothing to log in with again, so the user is logged
		// out.
		if (user.length() == 0 || password.length() == 0) {
			loginOut(ctx);
			return;
		}
		login(ctx, user, password, new LoginResult() {
			@Override
			public void onSuccess(Account account) {
				Logs.d(TAG, "autoLogin " + account);
			}

			@Override
			public void onFailure(int code, String message) {
				// Only a positive server status logs out. A -1 keeps the saved data; it comes from
				// a network failure or from a status 0 reply without a session.
				if (code > 0) {
					loginOut(ctx);
				}
			}
		});
	}

	/** 清除保存的帐号, 并通知 AutoService 清除与帐号有关的数据 */
	public static void loginOut(Context context) {
		PreferencesUtils.setPreferences(context, FILE, KEY_ACCOUNT, "");
		PreferencesUtils.setPreferences(context, FILE, KEY_USER, "");
		PreferencesUtils.setPreferences(context, FILE, KEY_PASSWORD, "");
		Intent intent = new Intent(context, AutoService.class);
		intent.setAction(AutoConstants.ACTION_LOGOUT);
		context.startService(intent);
	}

	/** 保存修改后的帐号(如昵称), 服务器给的其他字段不变 */
	public static void saveAccount(Context context, Account account) {
		// Starting from the stored JSON keeps fields this method does not write, such as level,
		// fans and friends; with nothing stored it starts from an empty object.
		JSONObject json = stored(context);
		try {
			json.put("userId", account.getUserId());
			// org.json removes a key put with a null value, so saving an account whose session id
			// is null leaves the user logged out on the next read.
			json.put("common_session_id", account.getSessionId());
			json.put("nickname", account.getDisplayName());
			json.put("image", account.getPhotoUrl());
			json.put("type", account.getType());
			json.put("isVip", account.isVip());
			json.put("serialId", account.getSerialId());
			json.put("serialName", account.getSerialName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PreferencesUtils.setPreferences(context, FILE, KEY_ACCOUNT, json.toString());
	}

	/** 已登录的帐号, 未登录为 null */
	public static Account getLoginAccount(Context context) {
		JSONObject json = stored(context);
		String sessionId = json.optString("common_session_id");
		if (sessionId.length() == 0) {
			return null;
		}
		Account account = new Account();
		account.setSessionId(sessionId);
		account.setUserId(json.optString("userId"));
		account.setDisplayName(json.optString("nickname"));
		// Photo URL defaults to null rather than "", and type defaults to 1.
		account.setPhotoUrl(json.optString("image", null));
		account.setLevel(json.optString("level"));
		account.setType(json.optInt("type", 1));
		account.setVip(json.optBoolean("isVip"));
		account.setFans(json.optInt("fans"));
		account.setFriends(json.optInt("friends"));
		account.setSerialId(json.optString("serialId"));
		account.setSerialName(json.optString("serialName"));
		return account;
	}

	public static boolean isLogin(Context context) {
		return getLoginAccount(context) != null;
	}

	/** 登录用户的昵称, 未登录为 "" */
	public static String getUserName(Context context) {
		Account account = getLoginAccount(context);
		return account == null ? "" : account.getDisplayName();
	}

	private static JSONObject stored(Context context) {
		String s = PreferencesUtils.getPreference(context, FILE, KEY_ACCOUNT, "");
		try {
			// Unparseable data is treated as no account rather than as an error.
			return s.length() == 0 ? new JSONObject() : new JSONObject(s);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	static Map<String, String> cookie(Account account) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", "common_session_id=" + account.getSessionId());
		return headers;
	}

	static void post(Context context, String url, Account account, RequestParams params, JsonHttpResponseHandler handler) {
		// Without an account no Cookie header is sent, as for login requests.
		AsyncHttpClient.getHttpClientInstance().post(context, url, account == null ? null : cookie(account), params, null,
				handler);
	}

	/** 登录类请求的回复: status 为 0 且带会话时保存帐号, 否则把服务器的 message 交给 LoginResult */
	private static class AccountHandler extends JsonHttpResponseHandler {
		private final Context context;
		private final int type;
		private final LoginResult result;

		AccountHandler(Context context, int type, LoginResult result) {
			this.context = context;
			this.type = type;
			this.result = result;
		}

		void onSaved() {
		}

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			int status = response.optInt("status", -1);
			// For example, {"status":3,"message":"m"} gives onFailure(3, "m"). {"status":0}
			// without a session gives onFailure(-1, "登录失败"). A missing status gives -1 with the
			// message or that default.
			if (status != 0 || response.optString("common_session_id").length() == 0) {
				result.onFailure(status == 0 ? -1 : status, status == 0 ? "登录失败" : response.optString("message", "登录失败"));
				return;
			}
			try {
				// The login type is added to the reply so getLoginAccount can read it back.
				response.put("type", type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The Account handed to onSuccess is read back from this stored value, so storing must
			// come first.
			PreferencesUtils.setPreferences(context, FILE, KEY_ACCOUNT, response.toString());
			onSaved();
			result.onSuccess(getLoginAccount(context));
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Logs.e(TAG, "account request failed: " + error);
			// Network failures use code -1, which autoLogin does not treat as a reason to log out.
			result.onFailure(-1, "网络不通畅,登录失败");
		}
	}
}
