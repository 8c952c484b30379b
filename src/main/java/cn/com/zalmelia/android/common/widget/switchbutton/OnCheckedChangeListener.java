/*
 * Callback for a two-state switch. It receives the new state after each change.
 */
package cn.com.zalmelia.android.common.widget.switchbutton;

/**
 * 开关状态改变的监听.
 */
public interface OnCheckedChangeListener {

	void onCheckedChanged(boolean isChecked);
}
