/*
 * Draws the letters in equal slots down the view's height and turns a touch or drag over them into
 * a jump of the bound list. setAdapter stores the list, the position listener and a copy of the
 * letters. onTouchEvent maps y to a slot, highlights that slot through touchedIndex and calls
 * jumpTo. jumpTo asks the listener for a position and selects that row, or that group for an
 * ExpandableListView. Releasing the touch clears the highlight.
 */
package cn.com.zalmelia.android.common.widget.sectionlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖排的字母索引条. 按下或滑过某个字母时, 由AlphabetPositionListener取得该字母在
 * 列表中的位置(小于0则不动), 并让列表跳到那里.
 */
public class AlphabetListView extends View {

	public interface AlphabetPositionListener {
		int getPosition(String letter);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<String> letters = new ArrayList<String>();
	private AlphabetPositionListener listener;
	private ListView listView;
	/**
	 * -1 means no letter is highlighted. It is reset whenever the letters change, so it never
	 * points past the new list.
	 */
	private int touchedIndex = -1;

	public AlphabetListView(Context context) {
		super(context);
		init();
	}

	public AlphabetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setTextAlign(Paint.Align.CENTER);
		setTextSize(12);
	}

	/** @param size 字号, 单位sp */
	public void setTextSize(int size) {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				getResources().getDisplayMetrics()));
		invalidate();
	}

	/** 绑定列表与适配器, 并设置索引字母 */
	public void setAdapter(ListView listView, ListAdapter adapter, AlphabetPositionListener listener,
			List<String> letters) {
		listView.setAdapter(adapter);
		bind(listView, listener, letters);
	}

	/** 可展开列表: listener返回的是组的位置 */
	public void setAdapter(ExpandableListView listView, ExpandableListAdapter adapter,
			AlphabetPositionListener listener, List<String> letters) {
		listView.setAdapter(adapter);
		bind(listView, listener, letters);
	}

	private void bind(ListView listView, AlphabetPositionListener listener, List<String> letters) {
		this.listView = listView;
		this.listener = listener;
		setDataList(letters);
	}

	public void setDataList(List<String> letters) {
		// The letters are copied, so later changes to the caller's list don't reach drawing or
		// touch handling. Null becomes an empty list.
		this.letters = letters == null ? new ArrayList<String>() : new ArrayList<String>(letters);
		touchedIndex = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = letters.size();
		if (n == 0) {
			return;
		}
		// Each letter gets an equal slot: 26 letters in 520px makes 20px slots.
		float itemHeight = (float) getHeight() / n;
		float x = getWidth() / 2f;
		for (int i = 0; i < n; i++) {
			paint.setColor(i == touchedIndex ? Color.rgb(0x1e, 0x88, 0xe5) : Color.rgb(0x55, 0x55, 0x55));
			// ascent is negative, so this baseline centres each glyph vertically in its slot.
			float y = itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(letters.get(i), x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int n = letters.size();
		// With no letters or no height, the slot cannot be computed, so the view falls back to
		// default handling.
		if (n == 0 || getHeight() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Maps y to a slot: y 105 with 26 letters over 520px gives slot 5. Drags above or
			// below the view clamp to the first or last letter.
			int index = Math.max(0, Math.min(n - 1, (int) (event.getY() * n / getHeight())));
			// The list jumps only when the slot changes, so moving within one letter doesn't
			// select the same row again.
			if (index != touchedIndex) {
				touchedIndex = index;
				jumpTo(letters.get(index));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchedIndex = -1;
			invalidate();
			return true;
		default:
			return true;
		}
	}

	private void jumpTo(String letter) {
		if (listener == null || listView == null) {
			return;
		}
		int position = listener.getPosition(letter);
		// A negative position leaves the list where it is.
		if (position < 0) {
			return;
		}
		if (listView instanceof ExpandableListView) {
			((ExpandableListView) listView).setSelectedGroup(position);
		} else {
			listView.setSelection(position);
		}
	}
}
