/*
 * Uses a plain WebView as the content and decides pull readiness from its scroll position, so a
 * pull down starts only at the page top and a pull up only at its bottom.
 */
package cn.com.zalmelia.android.common.widget.refreshwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可在顶端下拉到上一页、底端上拉到下一页的WebView.
 */
public class PullToPageWebView extends PullToPageBase<WebView> {

	public PullToPageWebView(Context context) {
		super(context);
	}

	public PullToPageWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createLoadableView(Context context, AttributeSet attrs) {
		return new WebView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return loadableView.getScrollY() <= 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		// Content height is scaled by density to compare it with pixel offsets: a content height
		// of 1000 at density 2 means ready when scrollY + height reaches 2000.
		float contentHeight = loadableView.getContentHeight() * getResources().getDisplayMetrics().density;
		return loadableView.getScrollY() + loadableView.getHeight() >= (int) contentHeight;
	}
}
