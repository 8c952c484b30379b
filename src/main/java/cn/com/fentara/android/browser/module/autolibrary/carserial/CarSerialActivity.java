/*
 * Sets up the car-series screen as a MainTabActivity with three tabs: summary, dealer and article.
 * Entry i of TAB_IMGS is the icon for the fragment class at entry i of TAB_CLASSES, so both arrays
 * must keep the same order and length.
 */
package cn.com.fentara.android.browser.module.autolibrary.carserial;

import android.os.Bundle;

import cn.com.fentara.android.browser.R;

/**
 * 车系终端页面
 */
public class CarSerialActivity extends MainTabActivity {

	private static final int[] TAB_IMGS = 
		   {R.drawable.car_info_tab_summary, 
			R.drawable.car_info_tab_dealer,
			R.drawable.car_info_tab_article};//添加标签
	private static final Class<?>[] TAB_CLASSES = 
		   {CarSummaryFragment.class, 
		    CarDealerFragment.class, 
		    CarArticleFragment.class};//添加frgament
	 
	@Override
	protected Class<?>[] fillInTabClasses() {
		return TAB_CLASSES;
	}

	@Override
	protected int[] fillInTabImgs() {
		return TAB_IMGS;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
