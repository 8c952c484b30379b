/*
 * A clickable TextView that flips a checked flag on each click and redraws its text, background
 * and text color from that flag. It calls the listener only when the flag actually changes.
 * Subclasses restyle it by overriding getBackgroundRes and getTextColor, which updateView calls.
 */
package cn.com.zalmelia.android.common.widget.switchbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;

/**
 * 点击切换的两态开关: 选中显示"全部", 未选中显示"楼主". 初始为选中.
 */
public class SwitchView extends TextView implements SwitchViewApi {

	private boolean checked = true;
	private OnCheckedChangeListener listener;

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		// 8dp of horizontal padding and 4dp of vertical padding, in pixels.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding / 2, padding, padding / 2);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(!checked);
			}
		});
		updateView();
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	private void setChecked(boolean checked) {
		// Setting the same state again does nothing, so the listener hears only real changes.
		if (this.checked == checked) {
			return;
		}
		this.checked = checked;
		updateView();
		if (listener != null) {
			listener.onCheckedChanged(checked);
		}
	}

	protected int getBackgroundRes(boolean checked) {
		return checked ? R.drawable.widget_switch_on : R.drawable.widget_switch_off;
	}

	protected int getTextColor() {
		return Color.WHITE;
	}

	private void updateView() {
		setText(checked ? R.string.widget_switch_all : R.string.widget_switch_moderator);
		setBackgroundResource(getBackgroundRes(checked));
		setTextColor(getTextColor());
	}
}
