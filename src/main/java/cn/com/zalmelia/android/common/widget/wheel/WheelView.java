/*
 * Shows VISIBLE_ITEMS rows of the adapter's strings centred on currentItem and changes currentItem
 * by dragging. onTouchEvent adds finger movement to offset and turns each half row crossed into a
 * setCurrentItem call. onDraw shifts every row by offset, and a release clears offset so the rows
 * snap back to their slots. setCurrentItem wraps or clamps the index, depending on cyclic, and
 * notifies every listener.
 */
package cn.com.zalmelia.android.common.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: 上下拖动逐项切换, 中间一行为选中项, 每次切换通知AbOnWheelChangedListener.
 */
public class WheelView extends View {

	/**
	 * The centre row is slot 5 / 2 = 2.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<AbOnWheelChangedListener> listeners = new ArrayList<AbOnWheelChangedListener>();
	private AbStringWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private boolean drawCenterRect;
	private Drawable centerDrawable;
	private float lastY;
	/**
	 * The part of the drag not yet turned into a step, kept within half a row.
	 */
	private float offset;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(30);
	}

	public void setAdapter(AbStringWheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		// A shorter adapter pulls currentItem back into range without notifying listeners.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		invalidate();
	}

	public void addChangingListener(AbOnWheelChangedListener listener) {
		listeners.add(listener);
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count > 0) {
			// Cyclic wheels wrap: with count 10, index -1 becomes ((-1 % 10) + 10) % 10 = 9.
			// Non-cyclic wheels clamp to 0 through 9.
			index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		} else {
			// With no items, only a negative index is corrected, to 0.
			index = Math.max(0, index);
		}
		// The same index makes no callbacks.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// The loop iterates over a copy, so a listener that adds a listener during the callback
		// does not break the iteration.
		for (AbOnWheelChangedListener l : new ArrayList<AbOnWheelChangedListener>(listeners)) {
			l.onChanged(this, old, index);
		}
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setCenterSelectDrawable(Drawable drawable) {
		centerDrawable = drawable;
		invalidate();
	}

	public void setDrawCenterRect(boolean draw) {
		drawCenterRect = draw;
		invalidate();
	}

	/** @param size 字号, 单位px */
	public void setValueTextSize(int size) {
		paint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float getItemHeight() {
		// Before layout, the row height is twice the text size, matching the height onMeasure asks
		// for.
		return getHeight() > 0 ? (float) getHeight() / VISIBLE_ITEMS : paint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for five rows of 2 × text size: 30px text asks for 300px plus padding.
		int height = (int) (paint.getTextSize() * 2 * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getItemHeight();
		// The top of the centre row, two rows down.
		float centerTop = itemHeight * (VISIBLE_ITEMS / 2);
		if (drawCenterRect && centerDrawable != null) {
			centerDrawable.setBounds(0, (int) centerTop, getWidth(), (int) (centerTop + itemHeight));
			centerDrawable.draw(canvas);
		}
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		float x = getWidth() / 2f;
		// Draws one extra row above and below (i from -3 to 3), so rows sliding in during a drag
		// are already painted.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// Adding offset makes every row follow the finger between steps.
			float top = centerTop + i * itemHeight + offset;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, x, top + (itemHeight - paint.ascent() - paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		float itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps a scrolling parent from taking the gesture while the wheel is dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// 拖过半行就换到相邻一项; 到了非循环滚轮的两端则停住
			while (offset > itemHeight / 2 && (cyclic || currentItem > 0)) {
				// For example, with itemHeight 60, a 70px drag down makes offset 70, steps to the
				// previous item and leaves 10.
				offset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (offset < -itemHeight / 2 && (cyclic || currentItem < getItemsCount() - 1)) {
				offset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// At the ends of a non-cyclic wheel the loops stop stepping, so this clamp keeps the
			// rows within half a row of their slots.
			offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release drops the partial drag, and the rows jump back to their slots.
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
