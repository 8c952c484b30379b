/*
 * Shows the article tab of the car-series screen: a themed top bar with a back button, and a
 * TabPageIndicator bound to a ViewPager. The pager holds one CarArticleFragmentInFragment page per
 * entry of the car_article_titles string array. The pager adapter records each page it creates or
 * reuses in the fragments array. The page-change listener reads that array to start a page's
 * network load when the user switches to it. The first page is not loaded by the listener; it
 * starts its own load when its view is created.
 */
package cn.com.fentara.android.browser.module.autolibrary.carserial;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.fentara.android.browser.utils.SkinUtils;

import cn.com.zalmelia.android.common.widget.pageindicator.TabPageIndicator;

/**
 * @ClassName: CarArticleFragment
 * @Description: 车系终端的页面
 **/
public class CarArticleFragment extends BaseMultiImgFragment {
	private TabPageIndicator indicator;// 指示器
	private ViewPager viewPager;// viewpager
	// 指示器条目
	private String titles[];
	private TextView topText;
	/**
	 * Pages keyed by position, filled as the adapter instantiates or reuses them. onPageSelected
	 * reads from this to start a page's load.
	 */
	private SparseArray<CarArticleFragmentInFragment> fragments;// 要添加的fragement
	private Bundle bundle;

	/**
	 * Stores the bundle given for this tab and prints the entry keyed by this class's name to
	 * standard output.
	 */
	@Override
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
		System.out.println("333333333333333333bundle.get(\"CarArticleFragment\") = " + bundle.get("CarArticleFragment"));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Loaded before initView builds the adapter, because getCount and getPageTitle read
		// titles; the number of strings is the number of pages.
		titles = getActivity().getResources().getStringArray(
				R.array.car_article_titles);
		// Wrapping the activity in Theme_PageIndicatorDefaults and cloning the inflater with it
		// makes the layout, including the TabPageIndicator, inflate with that theme's styles
		// instead of the activity's own.
		Context context = new ContextThemeWrapper(getActivity(),
				R.style.Theme_PageIndicatorDefaults);
		inflater = inflater.cloneInContext(context);
		View view = inflater.inflate(R.layout.car_article_fragment, null);
		initView(view);
		return view;
	}

	/**
	 * 
	 * @Description: 初始化view
	 * @param view
	 **/
	private void initView(View view) {
		// 顶部按钮
		ImageView image = (ImageView) view.findViewById(R.id.car_top_left_image);
		image.setBackgroundResource(R.drawable.setting_back);

		view.findViewById(R.id.car_top_right_layout).setBackgroundResource(R.drawable.app_right_btn_transparent_background);

		// 左边按钮添加监听
		CarArticleClick click = new CarArticleClick();
		image.setOnClickListener(click);
		// 顶部换肤
		RelativeLayout topLayout = (RelativeLayout) view
				.findViewById(R.id.car_article_fragment_top);
		SkinUtils.setTopBannerSkin(getActivity(), topLayout,
				"app_top_banner_layout_background.png");
		View topLeftLayout = view.findViewById(R.id.car_top_left_layout);
		topLeftLayout.setOnClickListener(click);
		topText = (TextView) view.findViewById(R.id.car_top_centre_text);
		// The title is a fixed string and is not taken from the bundle.
		topText.setText("法拉利QQ");
		indicator = (TabPageIndicator) view
				.findViewById(R.id.car_article_fragmentg_indicator);
		viewPager = (ViewPager) view
				.findViewById(R.id.car_article_fragmentg_viewpager);
		// The pages are nested fragments, so they go through this fragment's child
		// FragmentManager.
		viewPager.setAdapter(new CarArticleViewPagerAdapter(
				getChildFragmentManager()));

		// 绑定viewpager
		indicator.setViewPager(viewPager);
		// 设置第一次加载的页面
		indicator.setCurrentItem(0);
		// 指示器页面变化的监听
		indicator.setOnPageChangeListener(new CarArticlePageChangeListener());

	}

	/**
	 * 
	 * 
	 * @ClassName: CarArticleClick
	 * @Description: 左边按钮添加监听
	 * 
	 */
	private class CarArticleClick implements View.OnClickListener {

		public CarArticleClick() {

		}

		@Override
		public void onClick(View v) {
			// The back image and the layout around it both lead to onBackPressed.
			int viewId = v.getId();
			switch (viewId) {
			case R.id.car_top_left_image:
				getActivity().onBackPressed();
				break;
			case R.id.car_top_left_layout:
				getActivity().onBackPressed();
				break;
			}

		}
	}

	/**
	 * @ClassName: CarArticleViewPagerAdapter
	 * @Description: viewpager适配器
	 */
	private class CarArticleViewPagerAdapter extends FragmentPagerAdapter {

		public CarArticleViewPagerAdapter(FragmentManager fm) {
			super(fm);
			// Each new adapter replaces the fragments array, so the array starts empty for that
			// adapter.
			fragments = new SparseArray<CarArticleFragmentInFragment>();
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for
			// the position yet. Every page gets the same url plus its position, and the position
			// decides whether the page adds the city header (3) and loads at once (0).
			CarArticleFragmentInFragment fragment = new CarArticleFragmentInFragment();
			Bundle args = new Bundle();
			args.putString("url",
					"http://api.example/v2/cms/channels/5?pageNo=1");
			args.putInt("position", position);
			fragment.setArguments(args);
			fragments.append(position, fragment);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			CarArticleFragmentInFragment fragment = (CarArticleFragmentInFragment) super
					.instantiateItem(container, position);
			// super returns either the fragment just built by getItem or one the FragmentManager
			// still holds, so put overwrites any earlier entry and the array points at the
			// instance actually shown.
			fragments.put(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// For positions below getCount the modulo leaves the index unchanged: with four
			// titles, position 2 reads titles[2].
			return titles[position % titles.length];
		}
	}

	private class CarArticlePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Needs the adapter to have already stored a fragment for this position; other pages load only
		 * when selected here.
		 */
		@Override
		public void onPageSelected(int position) {
			CarArticleFragmentInFragment carArticleFragmentInFragment = fragments
					.get(position);
			carArticleFragmentInFragment.loadData();
		}
	}

}
