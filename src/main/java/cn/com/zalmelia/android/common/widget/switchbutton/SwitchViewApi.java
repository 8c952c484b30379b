/*
 * Lets callers attach a checked-change listener to either switch through one type.
 */
package cn.com.zalmelia.android.common.widget.switchbutton;

/**
 * 日间、夜间两种开关视图的共同接口.
 */
public interface SwitchViewApi {

	void setOnCheckedChangeListener(OnCheckedChangeListener listener);
}
