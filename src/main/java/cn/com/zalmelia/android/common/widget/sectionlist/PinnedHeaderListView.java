/*
 * Draws an extra header view over the top rows and lets the adapter decide, from the first visible
 * position, whether it shows, stays still or slides up. The header is not a child: it is measured
 * in onMeasure, laid out at the top in onLayout, repositioned by configureHeaderView, and drawn
 * last in dispatchDraw so it covers the rows.
 */
package cn.com.zalmelia.android.common.widget.sectionlist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 顶部固定显示当前分组标题的ListView. 适配器实现PinnedHeaderAdapter, 并在滚动时
 * 调用configureHeaderView(第一个可见位置).
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		/** 0 不显示, 1 显示, 2 被下一组标题顶上去 */
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private static final int PINNED_HEADER_GONE = 0;
	private static final int PINNED_HEADER_VISIBLE = 1;
	private static final int PINNED_HEADER_PUSHED_UP = 2;
	private static final int MAX_ALPHA = 255;

	private PinnedHeaderAdapter adapter;
	private View headerView;
	private boolean headerVisible;
	private int headerWidth;
	private int headerHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		if (headerView != null) {
			if (headerView.getLayoutParams() == null) {
				headerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			// Turns off the fading edge at the top, where the header is drawn.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter leaves this null, and configureHeaderView then hides the header.
		this.adapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The header is not a child, so the list measures it itself with its own specs.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerWidth, headerHeight);
			// The header is re-evaluated after every layout, so it matches the rows after data or
			// size changes.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	public void configureHeaderView(int position) {
		// Without a header, a pinned adapter or any rows, nothing is drawn.
		if (headerView == null || adapter == null || getAdapter() == null || getAdapter().getCount() == 0) {
			headerVisible = false;
			return;
		}
		switch (adapter.getPinnedHeaderState(position)) {
		case PINNED_HEADER_VISIBLE:
			adapter.configurePinnedHeader(headerView, position, MAX_ALPHA);
			// The header is laid out again only when it has moved.
			if (headerView.getTop() != 0) {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			headerVisible = true;
			break;
		case PINNED_HEADER_PUSHED_UP:
			View first = getChildAt(0);
			int y = 0;
			int alpha = MAX_ALPHA;
			// When the first row's bottom rises above the header's height, the header shifts up by
			// the difference and fades. For example, with headerHeight 40 and a bottom of 30, y is
			// -10 and alpha is 255 × 30 / 40 = 191.
			if (first != null && first.getBottom() < headerHeight) {
				y = first.getBottom() - headerHeight;
				alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
			}
			adapter.configurePinnedHeader(headerView, position, alpha);
			if (headerView.getTop() != y) {
				headerView.layout(0, y, headerWidth, headerHeight + y);
			}
			headerVisible = true;
			break;
		// State 0, and any value other than 1 or 2, hides the header.
		default:
			headerVisible = false;
			break;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawing the header after the children puts it on top of the rows.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
}
