/*
 * Configures the main tabs for MainTabActivity: four fragments, their icon selectors and their
 * counter ids. The three arrays are index-aligned, so entry i in each describes the same tab.
 */
package cn.com.zalmelia.android.browser.module.main;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.autoclub.NewsHomeFragment;
import cn.com.zalmelia.android.browser.module.bbs.BBSHomeFragment;
import cn.com.zalmelia.android.browser.module.discovery.DiscoverHomeFragment;
import cn.com.zalmelia.android.browser.module.personal.PersonalHomeFragmet;
import cn.com.zalmelia.android.common.config.Env;

public class AutoClubMainTabActivity extends MainTabActivity {
	private final static int[] TAB_IMGS = { 
		R.drawable.app_tab_club_selector,
		R.drawable.app_tab_bbs_selector,
		R.drawable.app_tab_discover_selector,
		R.drawable.app_tab_person_selector };
	/**
	 * Holds the same drawables as TAB_IMGS, so night mode currently shows the same icons.
	 */
	private final static int[] TAB_IMGS_NIGHT = { 
		R.drawable.app_tab_club_selector,
		R.drawable.app_tab_bbs_selector,
		R.drawable.app_tab_discover_selector, 		
		R.drawable.app_tab_person_selector};
	private static final Class<?>[] TAB_CLASSES = { 
		NewsHomeFragment.class, 
		BBSHomeFragment.class,
		DiscoverHomeFragment.class, 
		PersonalHomeFragmet.class };
	/**
	 * Each counter id equals its tab's index. The base class maps them to tab names.
	 */
	private static final int[] TabCounterId = { 0, 1, 2, 3 };
	
	@Override
	protected Class<?>[] initTabClasses() {
		return TAB_CLASSES;
	}

	@Override
	protected int[] initTabImgs() {
		return Env.isNightMode ? TAB_IMGS_NIGHT : TAB_IMGS;
	}
	
	@Override
	protected int[] initTabCounterId(){
		return TabCounterId;
	}
}
