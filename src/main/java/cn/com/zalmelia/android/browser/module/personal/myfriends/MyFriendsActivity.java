/*
 * Shows the user's followed accounts and followers as two swipeable tabs, each a MyfriendsFragment
 * page ("friend" first, "fans" second) in a ViewPager driven by a TabPageIndicator. onCreate
 * builds the fragment list and the FragmentEventUtil bean before initView, because initView hands
 * both to CarClubPagerAdapter. Tab selection, onResume and onPause each forward the bean and the
 * current page index to FragmentEventUtil. The top-left back icon calls onBackPressed.
 */
package cn.com.zalmelia.android.browser.module.personal.myfriends;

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
import cn.com.zalmelia.android.common.widget.pageindicator.TabPageIndicator;

import java.util.ArrayList;

public class MyFriendsActivity extends BaseMultiImgActivity {
	
	/**
	 * Index-aligned with title and with the bean's name list: index 0 is the "friend" page, index
	 * 1 the "fans" page.
	 */
	private ArrayList<Fragment> fragmentsList;
	private ViewPager myPostPager;
	private TabPageIndicator mIndicator;
	private CarClubPagerAdapter mPagerAdapter;
	/**
	 * Tab labels, in the same order as fragmentsList; the adapter receives both together.
	 */
	private String[] title = { "我的关注", "我的粉丝"};
	private int currentPosition = 0;
	private FragmentEventUtil.FragmentEventServiceBean mofangCountServiceBean;
	private ImageView leftIv;
	

	/**
	 * Names are added in page order, so the page index passed to FragmentEventUtil points at the
	 * matching entry.
	 */
	private void initMofangCountServiceBean(){
	    mofangCountServiceBean = new FragmentEventUtil.FragmentEventServiceBean();
	    mofangCountServiceBean.getNameList().add("我的好友页-我的关注");
	    mofangCountServiceBean.getNameList().add("我的好友页-我的粉丝");
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(MyfriendsFragment.newInstance("friend"));
		fragmentsList.add(MyfriendsFragment.newInstance("fans"));
		// Must run before initView, which passes the bean to the adapter; swapping the order would
		// give the adapter a null bean.
		initMofangCountServiceBean();
		initView();
		// Runs after initView because leftIv is only assigned there; calling it earlier would
		// throw a NullPointerException.
		setListener();
	}

	/*
	 * 响应控制类
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.top_banner_left_iv:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 初始化 UI
	 */
	public void initView() {
		// Every view looked up below comes from this layout and is used without a null check.
		setContentView(R.layout.public_activity_tabpage_indicator_layout);

		leftIv = (ImageView) findViewById(R.id.top_banner_left_iv);
		leftIv.setVisibility(View.VISIBLE);
		
		String activityName = getResources().getString(R.string.my_friends);
		((TextView) findViewById(R.id.top_banner_center_title)).setText(activityName);

		myPostPager = (ViewPager) findViewById(R.id.viewpager);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);

		mPagerAdapter = new CarClubPagerAdapter(getSupportFragmentManager(), fragmentsList, title, this , mofangCountServiceBean);
		myPostPager.setAdapter(mPagerAdapter);
		mIndicator.setViewPager(myPostPager);
		// The page change listener is registered on the indicator rather than directly on the
		// pager.
		mIndicator.setOnPageChangeListener(new PagerChangerListener());
	}

    /*
	 * add the OnClickListeners
	 */
	public void setListener() {
		leftIv.setOnClickListener(onClickListener);
	}

	class PagerChangerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
		    // Kept in sync with the selected tab.
		    currentPosition = position;
		    if(mofangCountServiceBean!=null){
		        FragmentEventUtil.onPageSelected(MyFriendsActivity.this, mofangCountServiceBean,position);
		    }
		}
	}
	@Override 
	protected void onResume() {
	    super.onResume();
	    if(mofangCountServiceBean!=null){
            FragmentEventUtil.onResume(this, mofangCountServiceBean);
        }
	    
	}
	@Override 
	protected void onPause() {
	    super.onPause();
	    // Reads the index from the pager itself, not from currentPosition.
	    FragmentEventUtil.onPause(this, mofangCountServiceBean,myPostPager.getCurrentItem());
	}
}
