/*
 * Creates a PopupWindow sized in dip. The arguments arrive height first, and the constructor call
 * passes the converted width before the height, as PopupWindow expects.
 */
package cn.com.fentara.android.browser.module.zalmelia.utils;

import android.content.Context;
import android.widget.PopupWindow;
import android.view.View;

import cn.com.fentara.common.android.utils.DisplayUtils;

/**
 * 界面相关的小工具
 */
public class UIUtils {

	/** 内容为 view 的弹窗，高宽以 dip 给出（先高后宽） */
	public static PopupWindow PopWindowCreate(Context context, View view, int heightDip, int widthDip) {
		return new PopupWindow(view, DisplayUtils.convertDIP2PX(context, widthDip),
				DisplayUtils.convertDIP2PX(context, heightDip));
	}
}
