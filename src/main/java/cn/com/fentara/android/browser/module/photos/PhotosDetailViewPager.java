/*
 * Makes the pager ignore touches while disabled. Both touch hooks return false, so neither
 * intercepting nor dragging starts.
 */
package cn.com.fentara.android.browser.module.photos;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 组图翻页：setEnabled(false) 时（缩略图列表打开）不再翻页
 */
public class PhotosDetailViewPager extends ViewPager {

	public PhotosDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false while disabled leaves the touch stream to child views.
		return isEnabled() && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isEnabled() && super.onTouchEvent(ev);
	}
}
