/*
 * Every path ends in startActivity(Activity, Intent) or startActivityForResult. Both apply the
 * right_fade_in and sham_translate transition right after starting, so the overloads differ only
 * in how the intent is built.
 */
package cn.com.zalmelia.android.browser.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.zalmelia.android.browser.R;

import java.io.Serializable;

/**
 * 打开界面: Bundle 作为 extras 交给目标界面; 需要登录的入口先打开登录页, 登录页读 "class" 与 "bundle",
 * 登录成功后打开 "class" 并把 "bundle" 交给它.
 */
public class IntentUtils {

	/** 登录页 module.personal.setting.LoginActivity, 按类名打开 */
	private static final String LOGIN_ACTIVITY = "cn.com.zalmelia.android.browser.module.personal.setting.LoginActivity";

	public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(activity, intent);
	}

	public static void startActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
		// overridePendingTransition must follow the start call to apply to this transition.
		activity.overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
	}

	/** 打开他人主页, bundle 带 "userId" */
	public static void startActivity4OtherCenter(Activity activity, Class<?> cls, Bundle bundle) {
		startActivity(activity, cls, bundle);
	}

	/** 打开登录页, 登录成功后打开 cls, 并以 "bundle" 交给它 */
	public static void startLogingActivity(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		// The login screen is named by class in this app's package rather than referenced as a
		// class.
		intent.setClassName(activity, LOGIN_ACTIVITY);
		if (cls != null) {
			// A Class is Serializable, so it travels as a serializable extra; without cls no
			// "class" extra is set.
			intent.putExtra("class", cls);
		}
		if (bundle != null) {
			intent.putExtra("bundle", bundle);
		}
		startActivity(activity, intent);
	}

	/** 打开登录页, 登录后回到当前界面 */
	public static void startLogingActivity(Activity activity, Bundle bundle) {
		startLogingActivity(activity, null, bundle);
	}

	/** 回帖前登录, 登录后回到帖子 */
	public static void startLogingActivityForBBSReply(Activity activity) {
		startLogingActivity(activity, null, null);
	}

	public static void forwardActivity(Activity activity, Class<?> cls, Bundle bundle) {
		startActivity(activity, cls, bundle);
	}

	/** 打开 cls, 带一个 extra */
	public static void forwardActivity(Activity activity, Class<?> cls, String key, Object value) {
		Bundle bundle = new Bundle();
		// value must be Serializable or null; anything else fails this cast with
		// ClassCastException before any screen starts.
		bundle.putSerializable(key, (Serializable) value);
		startActivity(activity, cls, bundle);
	}
}
