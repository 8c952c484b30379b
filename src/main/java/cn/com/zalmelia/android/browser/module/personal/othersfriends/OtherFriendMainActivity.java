/*
 * Hosts two OtherFriendFragment tabs for one user, "friend" and "fans", both built from the
 * intent's "id" extra. A ViewPager with a TabPageIndicator shows the tabs, using the shared
 * CarClubPagerAdapter. A FragmentEventUtil bean holds one statistics name per tab in tab order.
 * The page-change listener, onResume and onPause report the current tab to FragmentEventUtil.
 */
package cn.com.zalmelia.android.browser.module.personal.othersfriends;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.discovery.CarClubPagerAdapter;
import cn.com.zalmelia.android.browser.utils.FragmentEventUtil;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.pageindicator.TabPageIndicator;

import java.util.ArrayList;

public class OtherFriendMainActivity extends BaseMultiImgActivity  {
	public final static int MESSAGE_LISTVIEW_GET_DATA = 0;
	private ArrayList<Fragment> fragmentsList;
	/**
	 * The tab titles, in the same order as fragmentsList.
	 */
	private String[] title = { "TA的关注", "TA的粉丝" };
	private CarClubPagerAdapter mPagerAdapter;
	private OtherFriendFragment friendFragment, fansFragment;
	private TextView titleTv;
	private ImageView leftIv;
	private int currentPosition = 0;
	private boolean isLoadMore = false;
	private int pageSize = 20;
	private int pageCount;
	private static int total;
	private String id;
	private String nickName;
	private ViewPager myFriendPager;
	private TabPageIndicator mIndicator;
	private FragmentEventUtil.FragmentEventServiceBean mofangCountServiceBean;
	
	/**
	 * Adds one name per tab, in the order in which the fragments are added.
	 */
	private void initMofangCountServiceBean(){
		mofangCountServiceBean = new FragmentEventUtil.FragmentEventServiceBean();
		mofangCountServiceBean.getNameList().add("TA的好友页-他的关注");
		mofangCountServiceBean.getNameList().add("TA的好友页-他的粉丝");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Env.isNightMode) {
			this.setContentView(R.layout.app_my_friend_night);
		} else {
			this.setContentView(R.layout.app_my_friend);
		}
		// The intent must carry extras. "id" is the user whose lists both tabs load.
		id = getIntent().getExtras().getString("id");
		nickName = getIntent().getExtras().getString("name");
		fragmentsList = new ArrayList<Fragment>();
		friendFragment = OtherFriendFragment.newInstance("friend",id);
		fansFragment = OtherFriendFragment.newInstance("fans",id);
		fragmentsList.add(friendFragment);
		fragmentsList.add(fansFragment);
		// The bean must exist before initView, because the pager adapter is given it there.
		initMofangCountServiceBean();
		initView();
	}

	private void initView() {
		leftIv = (ImageView) findViewById(R.id.top_banner_left_iv);
		leftIv.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.top_banner_center_title)).setText(R.string.infor_center_other_friends);
		myFriendPager = (ViewPager) findViewById(R.id.friend_viewpager);
		mIndicator = (TabPageIndicator) findViewById(R.id.friend_indicator);
		mPagerAdapter = new CarClubPagerAdapter(getSupportFragmentManager(),
				fragmentsList, title,OtherFriendMainActivity.this, mofangCountServiceBean);
		myFriendPager.setAdapter(mPagerAdapter);
		mIndicator.setViewPager(myFriendPager);
		// Tab changes reach PagerChangerListener through the indicator.
		mIndicator.setOnPageChangeListener(new PagerChangerListener());
		leftIv.setOnClickListener(onClickListener);
	}

	class PagerChangerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// currentPosition records the tab that was selected. onPause reads the pager's current
			// item instead.
			currentPosition = position;
			//数据统计
			if (mofangCountServiceBean != null) {
				FragmentEventUtil.onPageSelected(OtherFriendMainActivity.this, mofangCountServiceBean, position);
			}
		}

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the back icon is handled, and it acts like the system back key.
			switch (v.getId()) {
			case R.id.top_banner_left_iv:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		//数据统计
		if (mofangCountServiceBean != null) {
			// Reports the tab statistics again each time the activity resumes.
			FragmentEventUtil.onResume(OtherFriendMainActivity.this, mofangCountServiceBean);
		}
	}
	
	@Override
	protected void onPause() {
		// After the base pause, the pager's current tab is reported. The bean is built in
		// onCreate, so it exists by then.
		super.onPause();
		//数据统计
		FragmentEventUtil.onPause(OtherFriendMainActivity.this, mofangCountServiceBean, myFriendPager.getCurrentItem());
	}
}
