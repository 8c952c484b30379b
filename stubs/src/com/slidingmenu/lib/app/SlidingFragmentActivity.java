// Stand-in for the SlidingMenu library's FragmentActivity (no registry serves it): puts the activity's content in a SlidingMenu and lets back close the menu or go to a listener.
package com.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	public interface OnBackListener {
		public void onBack();
	}

	private SlidingMenu slidingMenu;
	private OnBackListener backListener;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
			super.setContentView(slidingMenu);
		}
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		getSlidingMenu().setContent(view);
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		// The params are ignored here, while the library lays the view out with them.
		setContentView(view);
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	/**
	 * An activity with no menu set runs on here, while the library throws if setBehindContentView
	 * was not called in onCreate.
	 */
	public void setBehindContentView(View view) {
		getSlidingMenu().setMenu(view);
	}

	public void showMenu() {
		getSlidingMenu().showMenu();
	}

	public void showSecondaryMenu() {
		getSlidingMenu().showSecondaryMenu();
	}

	public void showContent() {
		getSlidingMenu().showContent();
	}

	/** null 取消。 */
	public void setBackListener(OnBackListener backListener) {
		this.backListener = backListener;
	}

	/** 先收起菜单；否则有监听器时交给它；都没有才按默认返回。 */
	@Override
	public void onBackPressed() {
		if (getSlidingMenu().isMenuShowing()) {
			showContent();
		} else if (backListener != null) {
			backListener.onBack();
		} else {
			super.onBackPressed();
		}
	}
}
