/*
 * Adds a pull-down header and a load-more footer to ListView and drives them with two flags,
 * refreshing and loading. Moves at the top grow the header, and releasing past its natural height
 * calls onRefresh; idle scrolling onto the last row or tapping the footer calls onLoadMore. The
 * caller must end each with stopRefresh or stopLoadMore, because no new refresh or load starts
 * while its flag is set, and no load starts during a refresh. Scroll events are received here and
 * passed on to the listener given to setOnScrollListener.
 */
package cn.com.zalmelia.android.common.widget.refreshlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉(滚到底或点击底栏)加载更多的ListView. 下拉头是第0行, 所以
 * getHeaderViewsCount()至少为1; 底栏在setAdapter时加入, 不可作为条目点击.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface PullAndRefreshListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * The header grows by the finger distance divided by this: a 90 px pull adds 50 px.
	 */
	private static final float PULL_RATIO = 1.8f;
	private static final String PREFS_NAME = "widget_pull_refresh_time";

	private LinearLayout headerContainer;
	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private ProgressBar headerProgress;
	/**
	 * Natural height of the header content, measured once without limits; it is both the refresh
	 * threshold and the height held while refreshing.
	 */
	private int headerHeight;
	private PullToRefreshListViewFooter footer;
	private boolean footerAdded;

	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing;
	private boolean loading;
	/**
	 * -1 means there is no reference point yet; it is reset on every release.
	 */
	private float lastY = -1;
	private String timeTag;
	private OnScrollListener scrollListener;
	private PullAndRefreshListViewListener listener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		super.setOnScrollListener(this);
		LinearLayout header = new LinearLayout(context);
		headerContainer = new LinearLayout(context);
		headerContainer.setGravity(Gravity.BOTTOM);
		// headerContainer starts at zero height, and its height is what pulling changes; bottom
		// gravity makes the content appear from its lower edge.
		header.addView(headerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		headerContent = LayoutInflater.from(context).inflate(R.layout.widget_pull_refresh_header, headerContainer, false);
		headerContainer.addView(headerContent);
		headerHint = (TextView) headerContent.findViewById(R.id.widget_pull_refresh_header_hint);
		headerTime = (TextView) headerContent.findViewById(R.id.widget_pull_refresh_header_time);
		headerProgress = (ProgressBar) headerContent.findViewById(R.id.widget_pull_refresh_header_progress);
		headerContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerContent.getMeasuredHeight();
		// Not selectable, so it never acts as a list item.
		addHeaderView(header, null, false);
		setHeaderState(PullToRefreshListViewFooter.STATE_NORMAL);

		footer = new PullToRefreshListViewFooter(context);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!footerAdded) {
			// Added just before the first adapter is set; the flag keeps later setAdapter calls
			// from adding a second footer.
			addFooterView(footer, null, false);
			footerAdded = true;
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The list's real scroll listener stays this object; the caller's listener only receives
		// forwarded calls.
		scrollListener = l;
	}

	public void setPullAndRefreshListViewListener(PullAndRefreshListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		// INVISIBLE hides the text, while the flag is what blocks pulling.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			footer.show();
			footer.setState(PullToRefreshListViewFooter.STATE_NORMAL);
		} else {
			footer.hide();
		}
	}

	public void hideFooterView() {
		footer.hide();
	}

	/** 以tag为键保存、显示上次刷新时间 */
	public void setTimeTag(String tag) {
		timeTag = tag;
		// The key is String.valueOf(tag), so a null tag reads the key "null"; a value of 0 means
		// no time was ever saved.
		long time = prefs().getLong(String.valueOf(tag), 0);
		if (time == 0) {
			headerTime.setText(R.string.widget_pull_refresh_never);
		} else {
			headerTime.setText(getContext().getString(R.string.widget_pull_refresh_time,
					new SimpleDateFormat("MM-dd HH:mm").format(new Date(time))));
		}
	}

	public void showHeaderAndRefresh() {
		if (!refreshing) {
			setSelection(0);
			startRefresh();
		}
	}

	public void refresh() {
		showHeaderAndRefresh();
	}

	public void stopRefresh() {
		stopRefresh(true);
	}

	/** @param stampTime 为true时记下本次刷新时间 */
	public void stopRefresh(boolean stampTime) {
		// Ending a refresh collapses the header; the timestamp is still saved when no refresh was
		// running.
		if (refreshing) {
			refreshing = false;
			setVisibleHeight(0);
			setHeaderState(PullToRefreshListViewFooter.STATE_NORMAL);
		}
		if (stampTime && timeTag != null) {
			// Saved and then reread through setTimeTag, so the label shows the new time.
			prefs().edit().putLong(timeTag, System.currentTimeMillis()).commit();
			setTimeTag(timeTag);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footer.setState(PullToRefreshListViewFooter.STATE_NORMAL);
		}
	}

	private SharedPreferences prefs() {
		return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private void startRefresh() {
		refreshing = true;
		setVisibleHeight(headerHeight);
		setHeaderState(PullToRefreshListViewFooter.STATE_LOADING);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Refuses when loading is disabled, a load or refresh is already running, or the footer
		// content was hidden by hideFooterView or setPullLoadEnable(false).
		if (!pullLoadEnable || loading || refreshing || !footer.isShown4Load()) {
			return;
		}
		loading = true;
		footer.setState(PullToRefreshListViewFooter.STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private int getVisibleHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
		// Negative heights clamp to 0, so pushing back up past the top just closes the header.
		lp.height = Math.max(0, height);
		headerContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		headerProgress.setVisibility(state == PullToRefreshListViewFooter.STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == PullToRefreshListViewFooter.STATE_LOADING) {
			headerHint.setText(R.string.widget_pull_refresh_loading);
		} else if (state == PullToRefreshListViewFooter.STATE_READY) {
			headerHint.setText(R.string.widget_pull_refresh_ready);
		} else {
			headerHint.setText(R.string.widget_pull_refresh_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the reference point when none exists, so the first move computes dy against itself
		// and gets 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Pulling applies only while the first row is on screen; once the header is open,
			// upward moves shrink it as well.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || dy > 0)) {
				setVisibleHeight(getVisibleHeight() + (int) (dy / PULL_RATIO));
				setHeaderState(getVisibleHeight() > headerHeight ? PullToRefreshListViewFooter.STATE_READY
						: PullToRefreshListViewFooter.STATE_NORMAL);
				// setSelection(0) holds the header at the top, and returning true keeps the list
				// from also scrolling by the same move.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pullRefreshEnable && !refreshing && getVisibleHeight() > 0) {
				// A release past the natural height starts a refresh; otherwise the partly opened
				// header snaps shut.
				if (getVisibleHeight() > headerHeight) {
					startRefresh();
				} else {
					setVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getAdapter returns the list's wrapped adapter, whose count includes the header and
		// footer, so the last index is the footer row.
		if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
				&& getLastVisiblePosition() == getAdapter().getCount() - 1) {
			startLoadMore();
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
