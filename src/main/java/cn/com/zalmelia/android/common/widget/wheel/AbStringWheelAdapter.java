/*
 * Wraps a list of strings for WheelView. A null list counts as empty, and an index outside the
 * list gives null instead of throwing.
 */
package cn.com.zalmelia.android.common.widget.wheel;

import java.util.List;

/**
 * 以字符串列表为内容的滚轮适配器.
 */
public class AbStringWheelAdapter {

	private final List<String> items;

	public AbStringWheelAdapter(List<String> items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return items.get(index);
	}
}
