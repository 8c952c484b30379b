/*
 * Shows short messages through one shared Toast, with helpers that pick no-data, parse-failure and
 * network-failure texts from string resources.
 */
package cn.com.fentara.android.common.ui;

import android.content.Context;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.R;

/**
 * 提示框
 * 
 */
public class SimpleToast {
	/**
	 * Created on first use with that call's context and reused after, so a new message replaces
	 * the one on screen instead of queuing behind it.
	 */
	private static Toast toast;

	/**
	 * 该方法就是弹出一个Toast提示框，提示没有数据
	 * 
	 * @param context
	 */
	public static void getDataFailure(Context context) {
		show(context, context.getString(R.string.hit_no_data), Toast.LENGTH_SHORT);
	}

	/**
	 * 弹出提示框
	 * 
	 * @param context
	 * @param content
	 * @param time
	 */
	public static synchronized void show(Context context, String content, int time) {
		// Any exception from building or showing the toast is printed and ignored.
		try {
			if (null == toast) {
				toast = Toast.makeText(context, content, time);
			}
			else {
				toast.setText(content);
				toast.setDuration(time);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据加载失败提示
	 * 
	 * @param context
	 */
	public static void showLoadFailure(Context context) {
		show(context, context.getString(R.string.hit_prase_json_failure), Toast.LENGTH_SHORT);
	}

	public static void showNetworkException(Context context) {
		show(context, context.getString(R.string.hit_network_failure), Toast.LENGTH_SHORT);
	}
}
