/*
 * A footer bar with a spinner and hint text, driven by three state numbers that the list also
 * reuses for its header. show and hide toggle only the inflated content, so the bar itself stays
 * in the list. The list checks that content's visibility before starting a load.
 */
package cn.com.zalmelia.android.common.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;

/**
 * 列表底部"加载更多"栏: 普通、松开、加载中三种状态.
 */
public class PullToRefreshListViewFooter extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private View content;
	private ProgressBar progressBar;
	private TextView hintView;

	public PullToRefreshListViewFooter(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Inflated with this view as parent for its layout params but added separately, so content
		// is the single child that show and hide toggle.
		content = LayoutInflater.from(context).inflate(R.layout.widget_pull_refresh_footer, this, false);
		addView(content);
		progressBar = (ProgressBar) content.findViewById(R.id.widget_pull_refresh_footer_progress);
		hintView = (TextView) content.findViewById(R.id.widget_pull_refresh_footer_hint);
		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		// Only the loading state shows the spinner, and any unknown number shows the normal hint.
		progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_LOADING) {
			hintView.setText(R.string.widget_pull_footer_loading);
		} else if (state == STATE_READY) {
			hintView.setText(R.string.widget_pull_footer_ready);
		} else {
			hintView.setText(R.string.widget_pull_footer_normal);
		}
	}

	public void show() {
		content.setVisibility(View.VISIBLE);
	}

	public void hide() {
		content.setVisibility(View.GONE);
	}

	boolean isShown4Load() {
		return content.getVisibility() == View.VISIBLE;
	}
}
