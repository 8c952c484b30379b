/*
 * Called by WheelView after its current index changes, with the old and the new index.
 */
package cn.com.zalmelia.android.common.widget.wheel;

/**
 * 滚轮选中项改变的监听.
 */
public interface AbOnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
