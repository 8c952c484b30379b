package cn.com.fentara.android.browser.module.zalmelia.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

/**
 * 界面相关的小工具
 */
public class UIUtils {

	public static class IntentUtils {
		/** 带一个参数打开界面：Integer 放成 int，其他可序列化的值原样放入 */
		public static void forwardActivity(Activity activity, Class<?> cls, String key, Object value) {
			Bundle bundle = new Bundle();
			if (value instanceof Integer) {
				bundle.putInt(key, (Integer) value);
			} else {
				bundle.putSerializable(key, (Serializable) value);
			}
			forwardActivity(activity, cls, bundle);
		}

		public static void forwardActivity(Activity activity, Class<?> cls, Bundle bundle) {
			Intent intent = new Intent(activity, cls);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			activity.startActivity(intent);
		}
	}
}
