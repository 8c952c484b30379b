/*
 * Builds popup windows that wrap their content, or take a given width, take focus and close when
 * touched outside. Each call replaces the window held in the static field and returns it.
 */
package cn.com.fentara.android.common.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * 弹窗
 * 
 */
public class SimplePopupWindow {
	/**
	 * Holds only the most recently created window.
	 */
	private static PopupWindow popupWindow;

	public static PopupWindow createPopupWindow(Context ctx, View v) {
		popupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// 需要设置一下此参数，点击外边可消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable(ctx.getResources()));
		// 设置此参数获得焦点，否则无法点击
		popupWindow.setFocusable(true);
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}

	/**
	 * Same setup as the two-argument version, with a fixed width in pixels.
	 */
	public static PopupWindow createPopupWindow(Context ctx, View v, int width) {
		popupWindow = new PopupWindow(v, width, LayoutParams.WRAP_CONTENT);
		// 需要设置一下此参数，点击外边可消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable(ctx.getResources()));
		// 设置此参数获得焦点，否则无法点击
		popupWindow.setFocusable(true);
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}
}
