/*
 * Builds PopupWindows that take focus and close on a touch outside, sized either to their content
 * or to the given width and height.
 */
package cn.com.zalmelia.android.common.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class SimplePopupWindow {

	public static PopupWindow createPopupWindow(Context context, View popview){
		PopupWindow popupWindow = new PopupWindow(popview, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// A non-null background is needed for outside touches and the back key to dismiss the
		// popup; an empty BitmapDrawable adds no drawing of its own.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}
	
	public static PopupWindow createPopupWindow(Context context, View popview, int width, int height){
		PopupWindow popupWindow = new PopupWindow(popview, width, height);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}
	
}
