// Stand-in for the SlidingMenu widget library (no registry serves it): a content view with a menu behind it that slides aside to show the menu.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 菜单(behind)和第二菜单铺在内容下面；显示某个菜单时把内容移向一边，只留 {@link #CONTENT_EDGE_DP} 宽露在屏幕上，
 * 点一下露出的内容就收起菜单。mode 决定菜单在左边(LEFT)还是右边(RIGHT)；第二菜单总在右边。
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private static final int CONTENT_EDGE_DP = 60;

	private int mode = LEFT;
	private View menu;
	private View secondaryMenu;
	private View content;
	private View shown;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		menu = replaceBehind(menu, view);
	}

	public void setSecondaryMenu(View view) {
		secondaryMenu = replaceBehind(secondaryMenu, view);
	}

	private View replaceBehind(View old, View view) {
		if (old != null) {
			removeView(old);
		}
		view.setVisibility(View.GONE);
		// 菜单放在最底层，内容盖在上面
		addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	public void showMenu() {
		show(menu, mode == RIGHT);
	}

	public void showSecondaryMenu() {
		show(secondaryMenu != null ? secondaryMenu : menu, true);
	}

	public void showContent() {
		if (shown != null) {
			shown.setVisibility(View.GONE);
			shown = null;
		}
		if (content != null) {
			content.setTranslationX(0);
		}
	}

	public boolean isMenuShowing() {
		return shown != null;
	}

	/**
	 * Unlike the SlidingMenu library, which slides the content over with an animation and also
	 * opens a menu when the user drags it, this stub moves the content at once and opens a menu
	 * only through these calls.
	 */
	private void show(View behind, boolean onRight) {
		if (behind == null || content == null) {
			return;
		}
		showContent();
		shown = behind;
		behind.setVisibility(View.VISIBLE);
		int edge = (int) (CONTENT_EDGE_DP * getResources().getDisplayMetrics().density);
		int offset = Math.max(getWidth() - edge, 0);
		content.setTranslationX(onRight ? -offset : offset);
	}

	/** 菜单显示时，触到露出的内容即收起菜单，内容本身不接收这次触摸。 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (shown != null && ev.getAction() == MotionEvent.ACTION_DOWN && touchesContent(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (shown != null && touchesContent(ev)) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean touchesContent(MotionEvent ev) {
		float left = content.getLeft() + content.getTranslationX();
		return ev.getX() >= left && ev.getX() < left + content.getWidth();
	}
}
