/*
 * Builds the forum home screen: a ViewPager tied to a TabPageIndicator, with a leading "我的" tab
 * followed by one tab per entry of the bbs_other_tab_names string array. onCreate loads those
 * names, sizes the fragment cache, and builds the statistics name list. onCreateView inflates the
 * themed layout and wires the pager, indicator and adapter. The adapter creates tab fragments
 * lazily into mFragments: a BBSMineFragment at index 0 and a BBSBaseFragment for each other name.
 * onResume applies day or night colors, onPause reports the current tab index for statistics, and
 * each page change counts a visit and may post a close-layer event.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseFragment;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.bbs.event.BBSCarSeriesCloseLayerEvent;
import cn.com.zalmelia.android.browser.module.bbs.widget.BBSViewPager;
import cn.com.zalmelia.android.browser.module.main.MainTabActivity;
import cn.com.zalmelia.android.browser.utils.CountUtils;
import cn.com.zalmelia.android.browser.utils.FragmentEventUtil;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.config.Config;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.pageindicator.TabPageIndicator;
import cn.com.fentara.common.android.utils.Logs;

/**
 * 帖子模块框架
 * 由ViewPager和多个列表fragment组成
 */
public class BBSHomeFragment extends BaseFragment {
    private static final String TAG = BBSHomeFragment.class.getSimpleName();
    
    private int mCurrentFragmentPosition = 0;
    /**
     * The slot index equals the page index; slot 0 holds the "我的" tab and slot i holds the tab for
     * mOtherTabName[i-1].
     */
    private Fragment[] mFragments;
    private MyViewPagerAdapter mViewPagerAdapter;
    private MainTabActivity mainActivity;
    private String[] mOtherTabName;
    private BBSViewPager mViewPager;
    private TabPageIndicator mTabPageIndicator;
    private LayoutInflater inflater;
	
    private View  mView;
    private TextView mTitleView;
    private LinearLayout OutContainer;
    private View spliteLineView1;
    private View spliteLineView2;
    
    /**
     * Its name list follows page order, so the index from getCurrentItem in onPause picks the
     * matching name.
     */
    private FragmentEventUtil.FragmentEventServiceBean mofangCountServiceBean;
    private String[] nameList;
    
    private boolean isNightMode = false;
    private boolean firstOpen = true;
    

	private String mLeadingTabName = "我的";
	
	/**
	 * Example: with other tabs {"A","B"} the names become "论坛页-我的", "论坛页-A", "论坛页-B";
	 * getLeadingTabNames always returns at least one entry here.
	 */
	private void initMofangCountServiceBean(){
		nameList = getLeadingTabNames();
		mofangCountServiceBean = new FragmentEventUtil.FragmentEventServiceBean();
		int len;
		if (nameList!= null && (len=nameList.length) != 0){
			for(int i=0;i<len;i++){
				mofangCountServiceBean.getNameList().add("论坛页-" + nameList[i]); 
			}
		}
		
	}
    
	/**
	 * Turns swiping on or off in BBSViewPager; it does nothing before onCreateView has set
	 * mViewPager.
	 */
	public void setViewPagerSlide(boolean slideEnable) {
		if(mViewPager != null) {
			mViewPager.setCanSilde(slideEnable);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The host must be a MainTabActivity, or this cast throws ClassCastException.
	        mainActivity = (MainTabActivity) getActivity();
	        if (mOtherTabName == null) {
	        	mOtherTabName = getResources().getStringArray(R.array.bbs_other_tab_names);
	        }
	        //是否保存流量打开了
	        ToastUtils.showSaveFlow(getClass().getSimpleName(), Env.isSaveFlow,getActivity());
	        //初始化Fragment
			mFragments = new Fragment[mOtherTabName.length + 1];
			
            // Must follow the loading of mOtherTabName, because getLeadingTabNames reads its
            // length.
            initMofangCountServiceBean();	
 	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View  view = null;
		// With no container the fragment returns null, and none of the view fields are set.
		if (container != null) {
	        this.inflater = inflater;
	        isNightMode = Env.isNightMode;   
	        firstOpen = true;
	        //设置主题色
			Context ctxWithTheme= new ContextThemeWrapper(getActivity().getApplicationContext(),R.style.Theme_PageIndicatorDefaults);
	        mView = inflater.cloneInContext(ctxWithTheme).inflate(R.layout.fragment_bbshome, null);
			initView(mView);
			view = mView;
		}
		return view;
	}
	    
	private void initView(View view) {
        mTabPageIndicator = (TabPageIndicator) view.findViewById(R.id.bbs_main_indicator);
        spliteLineView1 = view.findViewById(R.id.bbs_view_spite1);
        spliteLineView2 = view.findViewById(R.id.bbs_view_spite2);
        mViewPager = (BBSViewPager) view.findViewById(R.id.bbs_main_viewpager);
        OutContainer = (LinearLayout) view.findViewById(R.id.outter_container);
        mTitleView = (TextView) view.findViewById(R.id.top_banner_center_title);
        // The child fragment manager nests the tab fragments inside this fragment.
        mViewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        mTabPageIndicator.setViewPager(mViewPager);
        // The page listener goes on the indicator, which is bound to the pager on the previous
        // line.
        mTabPageIndicator.setOnPageChangeListener(new MyPagerChangeLinstener());
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
        	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logs.d(TAG, "mViewPager ontouch " + Math.random() * 10);
				// Returning false leaves the touch unconsumed, so the pager still handles swipes.
				return false;
			}
		});
    }
	private void initNightMode(){
		// Env.isNightMode is read on every resume, so a mode change takes effect when the screen
		// returns.
		isNightMode = Env.isNightMode;
		mTitleView.setText("论坛");
		mTitleView.setVisibility(View.VISIBLE);
		if (isNightMode){
			mTitleView.setTextColor(getResources().getColor(R.color.app_night_text_color));
			OutContainer.setBackgroundColor(getResources().getColor(R.color.app_night_mode));
			// Night mode gives the indicator a drawable background, while day mode below sets a
			// solid color.
			mTabPageIndicator.setBackgroundResource(R.drawable.app_page_indircater_bg_night);
			
		    spliteLineView1.setBackgroundColor(Color.parseColor("#454545"));
		    spliteLineView2.setBackgroundColor(Color.parseColor("#454545"));
		} else {
			mTitleView.setTextColor(Color.WHITE);
			OutContainer.setBackgroundColor(Color.WHITE);
			spliteLineView1.setBackgroundColor(Color.parseColor("#ffcccccc"));
		    spliteLineView2.setBackgroundColor(Color.parseColor("#ffcccccc"));
			mTabPageIndicator.setBackgroundColor(Color.parseColor("#ffffffff"));
		}
	}
    private void initData() {
    }

	@Override 
	public void onResume() { 
	    super.onResume(); 
	    initData();
	    initNightMode();
	} 
	
    //页面统计暂停
	@Override 
	public void onPause() { 
	    super.onPause(); 
	    //mofang 统计
		FragmentEventUtil.onPause(getActivity(), mofangCountServiceBean,mViewPager.getCurrentItem());
	}
	

	 @SuppressWarnings("unused")
     private final class MyPagerChangeLinstener implements ViewPager.OnPageChangeListener{
	        @Override
	        public void onPageSelected(int pos) {
	     	   String[] nameList =  getLeadingTabNames();
	          
	     	  // Records the selected page, counts a forum visit, and turns swiping back on.
	     	  mCurrentFragmentPosition = pos;
	          CountUtils.incCounterAsyn(Config.COUNTER_BBS);  
	          setViewPagerSlide(true);
	          // The close-layer event is posted whenever the newly shown page is not index 1.
	          if (mViewPagerAdapter != null && mViewPager.getCurrentItem() != 1){
	        	  //关闭浮层
	        	  BusProvider.getEventBusInstance().post(new BBSCarSeriesCloseLayerEvent());
	          }
	        }

	        @Override
	        public void onPageScrolled(int arg0, float arg1, int arg2) {

	        }

	        @Override
	        public void onPageScrollStateChanged(int arg0) {

	        }
	    }
	/**
	 * Example: mOtherTabName {"A","B"} gives {"我的","A","B"}, so index 0 is always the leading tab.
	 */
	private String[] getLeadingTabNames() {
	    	int len = mOtherTabName.length;
	    	String[] nLeadingTabNames= new String[len +1];
			for(int i=0;i < nLeadingTabNames.length;i++){
				if (i == 0)
				nLeadingTabNames[i] = mLeadingTabName;
				else 
					nLeadingTabNames[i] = mOtherTabName[i -1];
			}
		return nLeadingTabNames;
		
	}
	@Override
	public void onSaveInstanceState(Bundle arg0) {
	    super.onSaveInstanceState(arg0);
	    // Sets this class's loader on the saved bundle so it can read back its stored classes.
	    arg0.setClassLoader(getClass().getClassLoader());
	};

	private final class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			super.restoreState(state, loader);
		}
		
		@Override
		public Fragment getItem(int posistion) {
			// Each page's fragment is built once and then reused from the cache.
			if (mFragments[posistion] == null) {
				if (posistion == 0) {
					mFragments[posistion] = new BBSMineFragment();
				} else {
					// Positions reaching here are 1 to count-1, so the modulo keeps them
					// unchanged; with count 3, position 2 stays 2 and uses mOtherTabName[1].
					posistion %= getCount();
					mFragments[posistion] = BBSBaseFragment
							.newInstance(mOtherTabName[posistion - 1]);
				}
			}
			return mFragments[posistion];
		}

		@Override
		public int getCount() {
			// The count is zero when no tab names are loaded; otherwise it is the names plus the
			// leading tab.
			return (mOtherTabName != null) ? mOtherTabName.length + 1 : 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? mLeadingTabName : mOtherTabName[position -1];
		}

	};
}
