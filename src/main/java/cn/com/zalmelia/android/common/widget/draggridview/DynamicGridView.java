/*
 * Tracks a single dragged position. A long press starts the drag, each move over another cell asks
 * the adapter to reorder and follows the item to its new slot, and release or cancel ends the
 * drag. While dragging, the view takes every touch event itself and draws the dragged cell half
 * transparent.
 */
package cn.com.zalmelia.android.common.widget.draggridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 长按条目后可拖动排序的GridView. 拖到另一格上时调用适配器的reorderElements,
 * 松手结束拖动. 适配器需实现DraggableAdapter.
 */
public class DynamicGridView extends GridView {

	private static final float DRAG_ALPHA = 0.5f;

	/**
	 * INVALID_POSITION means no drag is running; any other value is the adapter index of the item
	 * being moved.
	 */
	private int dragPosition = INVALID_POSITION;

	public DynamicGridView(Context context) {
		super(context);
		init();
	}

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(position);
			}
		});
	}

	public void setGridNumColumns(int numColumns) {
		setNumColumns(numColumns);
	}

	private boolean isDragging() {
		return dragPosition != INVALID_POSITION;
	}

	/** 从position开始拖动; 适配器不是DraggableAdapter时不拖 */
	private boolean startDrag(int position) {
		// Returning false here leaves the long press unhandled.
		if (!(getAdapter() instanceof DraggableAdapter) || position < 0 || position >= getAdapter().getCount()) {
			return false;
		}
		dragPosition = position;
		if (getParent() != null) {
			// Keeps a parent such as a ScrollView from taking over the move events that follow.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		markDragged();
		return true;
	}

	/** 拖到坐标(x, y)所在格时把拖动中的条目移到那里 */
	private void dragTo(int x, int y) {
		if (!isDragging()) {
			return;
		}
		int target = pointToPosition(x, y);
		ListAdapter adapter = getAdapter();
		// Example: dragging item 2 onto cell 5 calls reorderElements(2, 5) and sets dragPosition
		// to 5, so later moves are measured from there; INVALID_POSITION means the finger is
		// between cells.
		if (target == INVALID_POSITION || target == dragPosition || target >= adapter.getCount()) {
			return;
		}
		((DraggableAdapter) adapter).reorderElements(dragPosition, target);
		dragPosition = target;
		markDragged();
	}

	private void stopDrag() {
		dragPosition = INVALID_POSITION;
		markDragged();
	}

	private void markDragged() {
		// 重新布局后再按新位置调整透明度
		post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < getChildCount(); i++) {
					// Children are indexed from the first visible row: with first visible 8 and
					// dragPosition 10, the third child is dimmed and every other child is reset to
					// opaque.
					getChildAt(i).setAlpha(getFirstVisiblePosition() + i == dragPosition ? DRAG_ALPHA : 1f);
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isDragging()) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				dragTo((int) ev.getX(), (int) ev.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
			default:
				break;
			}
			// Every event is consumed while dragging, so the grid does not scroll or fire clicks
			// under the finger.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isDragging() || super.onInterceptTouchEvent(ev);
	}
}
