/*
 * Hosts another user's forum activity as three swipeable tabs: topics, replies and picked topics.
 * Each tab is a fragment given the user id from the launching intent. onCreate picks the day or
 * night layout and starts an account lookup whose success sets the title. It then builds the
 * analytics name list before initView creates the pager adapter that receives it. Page selection,
 * resume and pause are reported to FragmentEventUtil together with the pager's current index.
 */
package cn.com.zalmelia.android.browser.module.personal.othersforum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.module.personal.myprivatemessage.OtherAccountUtil;
import cn.com.zalmelia.android.browser.utils.FragmentEventUtil;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.pageindicator.TabPageIndicator;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;

public class OtherPostMainActivity extends BaseMultiImgActivity {
	private Account account;
	public static final int MESSAGE_LISTVIEW_GET_DATA = 0;

	private static int total;

	private ImageFetcher fetcher;

	private int pageCount;

	private FragmentEventUtil.FragmentEventServiceBean mofangCountServiceBean; // 用于进入activity时注册事件

	private ArrayList<Fragment> fragmentsList;

	private OtherPostPagerAdapter mPagerAdapter;

	private ViewPager myPostPager;

	private TabPageIndicator mIndicator;

	private ImageView leftIv;

	private TextView titleTv;

	private boolean isLoadMore = false;

	private int pageSize = 20;

	private int currentPosition = 0; // 当前所在tab对应的fragment

	private String id;

	/**
	 * The name order matches the tab order built in initView (0 topics, 1 replies, 2 picked),
	 * since FragmentEventUtil receives tab positions as indexes.
	 */
	private void initMofangCountServiceBean() { // 初始化用于进入activity时注册事件
		mofangCountServiceBean = new FragmentEventUtil.FragmentEventServiceBean();
		mofangCountServiceBean.getNameList().add("TA的论坛页-主帖");
		mofangCountServiceBean.getNameList().add("TA的论坛页-回帖");
		mofangCountServiceBean.getNameList().add("TA的论坛页-精华帖");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Env.isNightMode){
			setContentView(R.layout.app_post_night);
		}else{
			setContentView(R.layout.app_post);
		}

		// The intent extras must hold the user id. It is passed to the account lookup and to all
		// three fragments.
		id = getIntent().getExtras().getString("id");
		
        OtherAccountUtil.getUserInfor(OtherPostMainActivity.this,id,new OtherAccountUtil.GetInforHandler() {
			
			@Override
			public void  onSuccess(int statusCode,Account mAccount) {
				Logs.i("123", "comment account======="+OtherAccountUtil.account.toString());
				account = mAccount;
				// The title is only set after the lookup succeeds, so it stays unset if the lookup
				// never reports success.
				titleTv.setText(R.string.infor_center_other_post);
				
			}

		});
		// Must run before initView, because the pager adapter receives mofangCountServiceBean in
		// its constructor and would otherwise get null.
		initMofangCountServiceBean(); // 初始化用于进入activity时注册事件
		initView();

	}

	private void initView() {
		leftIv = (ImageView) findViewById(R.id.top_banner_left_iv);
		leftIv.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.top_banner_center_title);

		// 绑定fragment
		fragmentsList = new ArrayList<Fragment>();
		// This order must agree with OtherPostPagerAdapter.getPageTitle and with the names added
		// in initMofangCountServiceBean.
		fragmentsList.add(OtherPostFragment.newInstance("post",id));
		fragmentsList.add(OtherReplyPostFragment.newInstance(id));
		fragmentsList.add(OtherPostFragment.newInstance("excellent",id));
		
		myPostPager = (ViewPager) findViewById(R.id.post_viewpager);
		mIndicator = (TabPageIndicator) findViewById(R.id.post_indicator);
		mPagerAdapter = new OtherPostPagerAdapter(getSupportFragmentManager(), fragmentsList, this, mofangCountServiceBean);
		myPostPager.setAdapter(mPagerAdapter);
		mIndicator.setViewPager(myPostPager);
		// The page-change listener is registered on the indicator, which forwards the pager's page
		// events once setViewPager has linked them.
		mIndicator.setOnPageChangeListener(new PagerChangerListener());


		leftIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customFinish();

			}
		});


	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mofangCountServiceBean != null) {
			FragmentEventUtil.onResume(this, mofangCountServiceBean); // 主要统计打开了页面,或发生了页面切换,onResume触发
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports which tab was showing when the screen was left.
		FragmentEventUtil.onPause(this, mofangCountServiceBean, myPostPager.getCurrentItem());
	}
	

	class PagerChangerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageSelected(int position) {
			// Kept so the selected tab index is available outside this listener.
			currentPosition = position;
			if (mofangCountServiceBean != null) {
				// Each tab switch is reported with its index, which FragmentEventUtil pairs with
				// the name list.
				FragmentEventUtil.onPageSelected(OtherPostMainActivity.this, mofangCountServiceBean, position);
			}
		}
	}
}
