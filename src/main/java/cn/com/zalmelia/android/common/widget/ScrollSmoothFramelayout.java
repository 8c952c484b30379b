/*
 * A FrameLayout that scrolls its content by relative offsets over a fixed time using a Scroller,
 * and tells a listener once each scroll finishes. smoothScroll starts the Scroller and
 * invalidates. Each redraw then calls computeScroll, which applies the next offset and asks for
 * another frame until the Scroller is done.
 */
package cn.com.zalmelia.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 自定义滑动
 */
public class ScrollSmoothFramelayout extends FrameLayout {

	private Interpolator mInterpolator;
	private static final int DEFAULT_DURATION = 300;
	private ScrollOverLinstener mScrollOverLinstener;
	private int mCurrentX = 0, mCurrentY = 0 ;
	private boolean mScrolling = false;
	private Scroller mScroller;
	private int mDuration;

	public ScrollSmoothFramelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ScrollSmoothFramelayout(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		mScroller = new Scroller(getContext(), new AccelerateInterpolator());
	}

	/**
	 * 移动速度
	 * 
	 * @param time 毫秒
	 */
	public void setVelocity(int time) {
		mDuration = time;
	}

	public void setInterpolator(Interpolator interpolator) {
		// The new Scroller has no running scroll, while mCurrentX and mCurrentY still hold the
		// last target.
		mScroller = new Scroller(getContext(), interpolator);
	}

	/**
	 * 滑到指定距离
	 * 
	 * @param dx
	 *            水平滑过的距离
	 * @param dy
	 *            垂直滑过的距离
	 */
	public void smoothScroll(int dx,int dy) {
		mScroller.startScroll(mCurrentX, mCurrentY, dx, dy, DEFAULT_DURATION);
		// Holds the running target: a call made mid-scroll starts from where the current scroll
		// would end, so two calls of (100, 0) end at x 200.
		mCurrentX += dx ;
		mCurrentY += dy ;
		mScrolling = true;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else {
			// computeScroll runs on every draw; onOver fires once after a started scroll ends.
			if (mScrolling) {
				mScrolling = false;
				if (mScrollOverLinstener != null) {
					mScrollOverLinstener.onOver();
				}
			}
		}
	}

	public ScrollOverLinstener getScrollOverLinstener() {
		return mScrollOverLinstener;
	}

	public void setScrollOverLinstener(
			ScrollOverLinstener mScrollOverLinstener) {
		this.mScrollOverLinstener = mScrollOverLinstener;
	}
	public interface ScrollOverLinstener {
		public void onOver();
	}
}
