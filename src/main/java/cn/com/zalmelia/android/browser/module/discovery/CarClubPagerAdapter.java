/*
 * Supplies a ViewPager with prebuilt fragments and their titles by position. When the pager asks
 * for a fragment, getItem first reports the position through FragmentEventUtil with the stored
 * bean, then returns the fragment from the list.
 */
package cn.com.zalmelia.android.browser.module.discovery;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.zalmelia.android.browser.utils.FragmentEventUtil;

import java.util.ArrayList;

/**
 * 带标题的栏目ViewPager Adapter：fragment与标题按位置一一对应
 */
public class CarClubPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragmentsList;
	private String[] titles;
	private Context context;
	private FragmentEventUtil.FragmentEventServiceBean mofangCountServiceBean;

	public CarClubPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles,
			Context context, FragmentEventUtil.FragmentEventServiceBean mofangCountServiceBean) {
		super(fm);
		this.fragmentsList = fragments;
		this.titles = titles;
		this.context = context;
		this.mofangCountServiceBean = mofangCountServiceBean;
	}

	@Override
	public int getCount() {
		return fragmentsList == null ? 0 : fragmentsList.size();
	}

	@Override
	public Fragment getItem(int position) {
		// context must be an Activity because of this cast; FragmentPagerAdapter calls getItem
		// only when it has no fragment for the position yet, so the report is not made on every
		// page switch.
		FragmentEventUtil.onGetItem((Activity) context, mofangCountServiceBean, position);
		return fragmentsList.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions past the end of titles get an empty title; with 3 titles and 4 fragments,
		// position 3 shows "".
		return titles != null && position < titles.length ? titles[position] : "";
	}
}
