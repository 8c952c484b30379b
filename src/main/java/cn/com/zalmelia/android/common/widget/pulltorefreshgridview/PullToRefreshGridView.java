package cn.com.zalmelia.android.common.widget.pulltorefreshgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 可下拉刷新、上拉加载更多的GridView. 布局里写的GridView属性(列数等)交给内部的GridView.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createLoadableView(Context context, AttributeSet attrs) {
		GridView gridView = attrs == null ? new GridView(context) : new GridView(context, attrs);
		gridView.setId(android.R.id.list);
		return gridView;
	}

	@Override
	protected boolean isAtTop() {
		GridView grid = getRefreshableView();
		View first = grid.getChildAt(0);
		return first == null || (grid.getFirstVisiblePosition() == 0 && first.getTop() >= grid.getPaddingTop());
	}

	@Override
	protected boolean isAtBottom() {
		GridView grid = getRefreshableView();
		View last = grid.getChildAt(grid.getChildCount() - 1);
		return last == null || (grid.getLastVisiblePosition() == grid.getCount() - 1
				&& last.getBottom() <= grid.getHeight() - grid.getPaddingBottom());
	}
}
