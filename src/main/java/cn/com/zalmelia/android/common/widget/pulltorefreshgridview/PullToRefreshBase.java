package cn.com.zalmelia.android.common.widget.pulltorefreshgridview;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.common.widget.refreshwebview.PullToPageBase;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 顶端下拉刷新、底端上拉加载更多的容器: 在PullToPageBase上把"down"/"up"
 * 换成OnRefreshListener的onRefresh/onLoadMore, 并按tag记下上次刷新时间.
 */
public abstract class PullToRefreshBase<T extends View> extends PullToPageBase<T> {

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String PREFS_NAME = "widget_pull_refresh_time";

	private boolean refreshEnabled = true;
	private boolean loadMoreEnabled = true;
	private String timeTag;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setDownTitle(context.getString(R.string.widget_pull_refresh_normal));
		setDownLoading(context.getString(R.string.widget_pull_refresh_ready));
		setUpTitle(context.getString(R.string.widget_pull_footer_normal));
		setUpLoading(context.getString(R.string.widget_pull_footer_ready));
	}

	public T getRefreshableView() {
		return getLoadableView();
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		setOnRefreshListener(new OnPageListener() {
			@Override
			public void initTitle(String type) {
			}

			@Override
			public void onPage(String type) {
				if (TYPE_DOWN.equals(type)) {
					listener.onRefresh();
				} else if (TYPE_UP.equals(type)) {
					listener.onLoadMore();
				}
			}
		});
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	public void setPullToLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
	}

	public void setTimeTag(String tag) {
		timeTag = tag;
		long time = prefs().getLong(tag, 0);
		String normal = getContext().getString(R.string.widget_pull_refresh_normal);
		setDownTitle(time == 0 ? normal : normal + "\n" + getContext().getString(R.string.widget_pull_refresh_time,
				new SimpleDateFormat("MM-dd HH:mm").format(new Date(time))));
	}

	@Override
	public void onRefreshComplete() {
		if (TYPE_DOWN.equals(getPullType()) && isRefreshing() && timeTag != null) {
			prefs().edit().putLong(timeTag, System.currentTimeMillis()).commit();
			setTimeTag(timeTag);
		}
		super.onRefreshComplete();
	}

	public void onLoadComplete() {
		if (TYPE_UP.equals(getPullType())) {
			super.onRefreshComplete();
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		return refreshEnabled && isAtTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		return loadMoreEnabled && isAtBottom();
	}

	protected abstract boolean isAtTop();

	protected abstract boolean isAtBottom();

	private SharedPreferences prefs() {
		return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
