/*
 * Base for tab pages: remembers the hosting MainSlidingActivity on attach, and on a tab switch
 * pushes this page's menu state to the static changeSlidingMenuState. Subclasses override
 * getSlideMenuState to lock the side menu.
 */
package cn.com.fentara.android.browser.module;

import android.app.Activity;
import android.support.v4.app.Fragment;

import cn.com.fentara.android.browser.module.main.MainSlidingActivity;

/**
 * MainSlidingActivity 底部选项卡页面的基类
 */
public abstract class BaseTabMainFragment extends Fragment {

	/** 所在的主界面，挂到 MainSlidingActivity 上时才有值 */
	protected MainSlidingActivity mainActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Under any other host mainActivity stays null, so subclasses must check it before use.
		if (activity instanceof MainSlidingActivity) {
			mainActivity = (MainSlidingActivity) activity;
		}
	}

	/**
	 * 本页要求的侧滑菜单状态：0 可滑出菜单，1 不可（页面自己要用横向滑动时）
	 */
	public int getSlideMenuState() {
		return 0;
	}

	/**
	 * 切换到本页所在的选项卡时由 MainSlidingActivity 调用
	 */
	public void onTabChanged(String tabId) {
		// Applies whatever getSlideMenuState returns at this moment, so overriding that method is
		// enough.
		MainSlidingActivity.changeSlidingMenuState(getSlideMenuState());
	}
}
