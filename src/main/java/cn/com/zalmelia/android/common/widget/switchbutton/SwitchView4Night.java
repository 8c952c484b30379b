/*
 * Night variant of the switch. It swaps only the background drawables and the text color; clicks
 * and the listener work as in SwitchView.
 */
package cn.com.zalmelia.android.common.widget.switchbutton;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.zalmelia.android.browser.R;

/**
 * 夜间模式的SwitchView: 颜色更暗.
 */
public class SwitchView4Night extends SwitchView {

	public SwitchView4Night(Context context) {
		super(context);
	}

	public SwitchView4Night(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getBackgroundRes(boolean checked) {
		return checked ? R.drawable.widget_switch_on_night : R.drawable.widget_switch_off_night;
	}

	@Override
	protected int getTextColor() {
		// An opaque light gray.
		return 0xffaaaaaa;
	}
}
