/*
 * Builds the main screen's bottom tab bar from three parallel arrays, one tab per fragment class,
 * and shows the selected fragment in the content frame. Every tab change, and the first tab on
 * creation, goes through tabSelected. It restyles all indicators, then notifies the shown fragment
 * if it is a BaseTabMainFragment. Other code can read the unread-message bubble and record the
 * sliding-menu state through the public methods.
 */
package cn.com.fentara.android.browser.module.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseTabMainFragment;
import cn.com.fentara.android.browser.module.autolibrary.AutoLibraryMainFragment;
import cn.com.fentara.android.browser.module.onlinelibrary.OnlineLibraryMainFragment;

import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 主界面：底部选项卡切换各 BaseTabMainFragment 页面，内容放在侧滑菜单里
 */
public class MainSlidingActivity extends SlidingFragmentActivity {

	/**
	 * TAB_CLASSES, TAB_TITLES and TAB_SKINS are read by the same index, so they must keep the same
	 * length and order. Adding a tab means adding an entry to each array.
	 */
	private static final Class<?>[] TAB_CLASSES = { AutoLibraryMainFragment.class, OnlineLibraryMainFragment.class };
	private static final String[] TAB_TITLES = { "车库", "产品库" };
	// MainTabSkinService 的图标序号：2 车库，4 产品库
	private static final int[] TAB_SKINS = { 2, 4 };

	/** 当前页要求的侧滑菜单状态，见 BaseTabMainFragment.getSlideMenuState */
	private static int slidingMenuState;

	private FragmentTabHost tabHost;
	/**
	 * One inflated indicator per tab, kept so tabSelected can restyle them directly.
	 */
	private View[] indicators;
	private TextView bubble;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab. Tab fragments are placed in the realtabcontent
		// container.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		LayoutInflater inflater = LayoutInflater.from(this);
		indicators = new View[TAB_CLASSES.length];
		for (int i = 0; i < TAB_CLASSES.length; i++) {
			indicators[i] = inflater.inflate(R.layout.main_sliding_tab_indicator, tabHost.getTabWidget(), false);
			((TextView) indicators[i].findViewById(R.id.main_sliding_tab_title)).setText(TAB_TITLES[i]);
			// 未读消息数显示在最后一个选项卡上
			bubble = (TextView) indicators[i].findViewById(R.id.main_sliding_tab_bubble);
			// The class's simple name becomes the tab tag, which tabSelected later uses to find
			// the fragment. Two tab classes with the same simple name would clash.
			String tag = TAB_CLASSES[i].getSimpleName();
			tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicators[i]), TAB_CLASSES[i], null);
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				tabSelected(tabId);
			}
		});
		// The listener is set only after the tabs are added, so it has not run for the first tab.
		// This call styles the indicators and notifies the first fragment.
		tabSelected(tabHost.getCurrentTabTag());
	}

	private void tabSelected(String tabId) {
		for (int i = 0; i < indicators.length; i++) {
			ImageView icon = (ImageView) indicators[i].findViewById(R.id.tab_icon);
			// Compares with the index the host reports as current, not with tabId.
			if (i == tabHost.getCurrentTab()) {
				MainTabSkinService.setMainTabItemSelectedBg(this, indicators[i]);
				// TAB_SKINS[i] picks the icon set. For i = 1 it passes 4.
				MainTabSkinService.setMainTabSelectedSkin(this, TAB_SKINS[i], icon);
			} else {
				MainTabSkinService.setMainTabItemDefaultBg(this, indicators[i]);
				MainTabSkinService.setMainTabDefaultSkin(this, TAB_SKINS[i], icon);
			}
		}
		// 选项卡的页面在事务执行后才有
		getSupportFragmentManager().executePendingTransactions();
		// If no fragment has this tag, or the fragment is of another type, the notice is skipped.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabId);
		if (fragment instanceof BaseTabMainFragment) {
			((BaseTabMainFragment) fragment).onTabChanged(tabId);
		}
	}

	/** 未读消息气泡 */
	public TextView getBubbleTextView() {
		// The bubble from the last indicator, because the loop overwrites the field on each pass.
		// It is null before onCreate.
		return bubble;
	}

	/**
	 * 页面自己使用横向滑动时（如车型详情浮层打开）传 1，否则传 0。
	 * 侧滑菜单没有滑动手势，这里只记下状态。
	 */
	public static void changeSlidingMenuState(int state) {
		// Static, so the value is shared by all instances and outlives this activity within the
		// process.
		slidingMenuState = state;
	}
}
