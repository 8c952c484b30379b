/*
 * ViewPager whose swipe interception can be switched off; with sliding disabled it never claims
 * touches from its children, which then receive them.
 */
package cn.com.zalmelia.android.browser.module.bbs.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BBSViewPager extends ViewPager {
	/**
	 * True by default, so the pager behaves as a plain ViewPager until setCanSilde(false) is
	 * called.
	 */
	private boolean canSilde = true;

	public BBSViewPager(Context context) {
		super(context);
	}

	public BBSViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isCanSilde() {
		return canSilde;
	}

	public void setCanSilde(boolean isCanSilde) {
		this.canSilde = isCanSilde;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (canSilde) {
			return super.onInterceptTouchEvent(event);
		} else {
			return false;
		}
	}

}
