/*
 * Contract the drag grid uses to move items in its data; DynamicGridView calls only
 * reorderElements.
 */
package cn.com.zalmelia.android.common.widget.draggridview;

/**
 * DynamicGridView拖动条目时用来调整数据顺序的适配器.
 */
public interface DraggableAdapter {

	/** 把originalPosition的条目移到newPosition, 中间的条目依次挪一位 */
	void reorderElements(int originalPosition, int newPosition);

	void swapElements(int indexOne, int indexTwo);
}
