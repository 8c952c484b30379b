package cn.com.fentara.android.browser.utils;

import android.content.Context;
import android.view.View;

/**
 * 换肤: 用已下载皮肤里的同名 png 作 view 的背景(皮肤包见 cn.com.fentara.common.android.utils.SkinUtils);
 * 没有皮肤时 view 保持布局里的背景.
 */
public class SkinUtils {

	/** 用皮肤里的 pngName 作 view 的背景 */
	public static void setSkin(Context context, View view, String pngName) {
		if (context != null && view != null) {
			cn.com.fentara.common.android.utils.SkinUtils.setSkinByHeight(context, view, pngName, 0);
		}
	}

	/** 用皮肤里的 pngName 作顶部标题栏的背景 */
	public static void setTopBannerSkin(Context context, View topBanner, String pngName) {
		setSkin(context, topBanner, pngName);
	}
}
