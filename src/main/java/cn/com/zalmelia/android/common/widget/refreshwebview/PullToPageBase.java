/*
 * Wraps a content view that the subclass creates between a header bar and a footer bar. Both bars
 * sit off-screen through negative margins, and a vertical drag that starts at the content's top or
 * bottom edge scrolls the whole container to reveal one of them. Touches pass through
 * onInterceptTouchEvent and onTouchEvent, and both use detectPull to settle pullType. onTouchEvent
 * then turns the drag into a scroll distance and, on a release past barHeight, sets busy and calls
 * onPage. While busy every touch is ignored, so the owner must call onRefreshComplete to scroll
 * back and accept pulls again.
 */
package cn.com.zalmelia.android.common.widget.refreshwebview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;

/**
 * 在内容视图的顶端下拉("down")或底端上拉("up")的容器. 开始拉时回调initTitle(type),
 * 拉过提示栏高度后松手回调onPage(type), 直到onRefreshComplete()才复位.
 */
public abstract class PullToPageBase<T extends View> extends LinearLayout {

	public interface OnPageListener {
		void initTitle(String type);

		void onPage(String type);
	}

	public static final String TYPE_DOWN = "down";
	public static final String TYPE_UP = "up";
	/**
	 * Finger travel is divided by this, so the bar moves at half the finger's speed: a 120px drag
	 * scrolls 60px.
	 */
	private static final float PULL_RATIO = 2f;

	protected T loadableView;
	private TextView headerBar;
	private TextView footerBar;
	private int barHeight;
	private int touchSlop;
	/**
	 * The Title texts show until the pull passes barHeight, and the Loading texts show from then
	 * on and while busy. Both Loading texts start from the same resource.
	 */
	private String downTitle, downLoading, upTitle, upLoading;
	/**
	 * Null until a move qualifies; then TYPE_DOWN or TYPE_UP until the next ACTION_DOWN or
	 * onRefreshComplete.
	 */
	private String pullType;
	/**
	 * True from a release past the threshold until onRefreshComplete. While true, both touch
	 * handlers leave every event alone.
	 */
	private boolean busy;
	private float startY;
	private OnPageListener listener;

	public PullToPageBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToPageBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 50dp in pixels. This value is the bar height, the release threshold and half of the
		// largest scroll.
		barHeight = (int) (50 * getResources().getDisplayMetrics().density);
		downTitle = context.getString(R.string.widget_pull_page_down);
		upTitle = context.getString(R.string.widget_pull_page_up);
		downLoading = upLoading = context.getString(R.string.widget_pull_page_release);
		headerBar = makeBar(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		// The negative margin cancels the bar's own height, so the header takes no space and lies
		// above the top edge until scrollTo uses a negative y.
		lp.topMargin = -barHeight;
		addView(headerBar, lp);
		loadableView = createLoadableView(context, attrs);
		// Zero height with weight 1 lets the content fill the whole container, because both bars
		// take no net space.
		addView(loadableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		footerBar = makeBar(context);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		lp.bottomMargin = -barHeight;
		addView(footerBar, lp);
		updateBars(false);
	}

	private TextView makeBar(Context context) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		bar.setTextColor(Color.GRAY);
		return bar;
	}

	protected abstract T createLoadableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getLoadableView() {
		return loadableView;
	}

	public void setOnRefreshListener(OnPageListener listener) {
		this.listener = listener;
	}

	public void setDownTitle(String text) {
		downTitle = text;
		// The bars are refreshed with the current busy flag, so changing a text during loading
		// shows the loading text at once.
		updateBars(busy);
	}

	public void setDownLoading(String text) {
		downLoading = text;
		updateBars(busy);
	}

	public void setUpTitle(String text) {
		upTitle = text;
		updateBars(busy);
	}

	public void setUpLoading(String text) {
		upLoading = text;
		updateBars(busy);
	}

	protected boolean isRefreshing() {
		return busy;
	}

	/** 翻页(或刷新)结束, 收起提示栏 */
	public void onRefreshComplete() {
		busy = false;
		pullType = null;
		// Scrolling back to 0 hides both bars again.
		scrollTo(0, 0);
		updateBars(false);
	}

	protected String getPullType() {
		return pullType;
	}

	private void updateBars(boolean pastThreshold) {
		headerBar.setText(pastThreshold ? downLoading : downTitle);
		footerBar.setText(pastThreshold ? upLoading : upTitle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once detectPull sees a qualifying move, this returns true, and the rest of the gesture
		// goes to onTouchEvent instead of the content view.
		return !busy && detectPull(ev);
	}

	/** 按下时记下起点; 移动超过touchSlop且内容已到顶(底)时开始下拉(上拉) */
	private boolean detectPull(MotionEvent ev) {
		// Each gesture starts over, so a new pull must qualify again from its own start point.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pullType = null;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && pullType == null) {
			// The direction is decided only once per gesture. For example, with touchSlop 8 and
			// content at its top, a move with dy 10 starts a down pull.
			float dy = ev.getY() - startY;
			if (dy > touchSlop && isReadyForPullDown()) {
				startPull(TYPE_DOWN);
			} else if (dy < -touchSlop && isReadyForPullUp()) {
				startPull(TYPE_UP);
			}
		}
		return pullType != null;
	}

	private void startPull(String type) {
		// The listener's initTitle runs before the bars are reset to their title texts.
		pullType = type;
		if (listener != null) {
			listener.initTitle(type);
		}
		updateBars(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (busy) {
			// Returning false leaves the event unconsumed while a page load is running.
			return false;
		}
		if (!detectPull(ev)) {
			// The event is consumed even before a pull qualifies, so the later moves of this
			// gesture keep arriving here.
			return true;
		}
		// The value is positive in the pull's own direction. For an up pull with startY 500 and y
		// 380, pulled is 120.
		float pulled = TYPE_DOWN.equals(pullType) ? ev.getY() - startY : startY - ev.getY();
		// The distance is clamped to 0 through 2 × barHeight. For example, with barHeight 150
		// (50dp at density 3), pulled 400 gives 200, and pulled 700 gives 350, clamped to 300.
		int distance = (int) Math.max(0, Math.min(2 * barHeight, pulled / PULL_RATIO));
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A negative y reveals the header above the content; a positive y reveals the footer
			// below it.
			scrollTo(0, TYPE_DOWN.equals(pullType) ? -distance : distance);
			updateBars(distance >= barHeight);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel is handled like a release.
			if (distance >= barHeight) {
				busy = true;
				// The container stays parked so exactly one full bar shows while the listener
				// loads.
				scrollTo(0, TYPE_DOWN.equals(pullType) ? -barHeight : barHeight);
				updateBars(true);
				if (listener != null) {
					listener.onPage(pullType);
				}
			} else {
				// A short pull just scrolls back and clears pullType.
				onRefreshComplete();
			}
			return true;
		default:
			return true;
		}
	}
}
