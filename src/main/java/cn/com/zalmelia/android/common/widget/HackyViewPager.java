/*
 * Passes touch interception to ViewPager unchanged, except that an IllegalArgumentException thrown
 * there becomes a plain "don't intercept".
 */
package cn.com.zalmelia.android.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放图片缩放视图的ViewPager: 双指缩放时ViewPager拦截触摸可能因指针序号失效而抛出
 * IllegalArgumentException, 这里吞掉该异常, 当作不拦截.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false lets the child keep receiving the gesture.
			return false;
		}
	}
}
