/*
 * Inflates a pager with a brand page and a price page tied to a tab indicator, plus a search
 * button that opens CarSearchActivity. Static fields carry state between this page, its child
 * pages and the search screen. getSlideMenuState reads SLIDE_MENU_STATE, so the value another
 * class last stored is applied each time this tab is shown.
 */
package cn.com.fentara.android.browser.module.autolibrary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarBrand;
import cn.com.fentara.android.browser.module.BaseTabMainFragment;
import cn.com.fentara.android.browser.module.autolibrary.carbrand.CarBrandFragment;
import cn.com.fentara.android.browser.module.autolibrary.carprice.CarPriceFragment;
import cn.com.fentara.android.browser.module.autolibrary.search.CarSearchActivity;
import cn.com.zalmelia.android.browser.module.bbs.widget.BBSViewPager;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.common.widget.pageindicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 车库首页：品牌选车、价格选车两页，顶部搜索品牌
 */
public class AutoLibraryMainFragment extends BaseTabMainFragment {

	/** 全部品牌，由品牌页加载后放入，供搜索页过滤 */
	public static ArrayList<CarBrand.CarBrandB> searchList;
	/** 品牌详情浮层打开时禁止翻页 */
	public static BBSViewPager CAR_VIEWPAGER;
	/** 品牌详情浮层打开时为 1 */
	public static int SLIDE_MENU_STATE;

	/**
	 * Order matches getItem: 0 brand page, 1 price page; getCount is taken from this array's
	 * length.
	 */
	private static final String[] TITLES = { "品牌选车", "价格选车" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.car_library_main_fragment, container, false);
		// Overwritten each time the view is created, so it refers to the latest pager.
		CAR_VIEWPAGER = (BBSViewPager) view.findViewById(R.id.car_library_viewpager);
		// The child fragment manager makes the two pages belong to this fragment rather than to
		// the activity.
		CAR_VIEWPAGER.setAdapter(new CarLibraryPagerAdapter(getChildFragmentManager()));
		((TabPageIndicator) view.findViewById(R.id.car_library_indicator)).setViewPager(CAR_VIEWPAGER);
		view.findViewById(R.id.car_library_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the search screen with no extras.
				IntentUtils.startActivity(getActivity(), CarSearchActivity.class, null);
			}
		});
		return view;
	}

	@Override
	public int getSlideMenuState() {
		return SLIDE_MENU_STATE;
	}

	private static class CarLibraryPagerAdapter extends FragmentPagerAdapter {

		CarLibraryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 yields a new price page; FragmentPagerAdapter calls this
			// only when it has no fragment for that position yet.
			return position == 0 ? new CarBrandFragment() : new CarPriceFragment();
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// position stays below TITLES.length because getCount limits the pager to it.
			return TITLES[position];
		}
	}
}
