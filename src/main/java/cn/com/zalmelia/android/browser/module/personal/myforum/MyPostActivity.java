/*
 * Shows the signed-in user's forum posts as three swipeable tabs: a MainPostFragment of type
 * "post", a ReplyPostFragment, and a MainPostFragment of type "excellent". onCreate builds the
 * fragment list and a FragmentEventUtil name list in the same order as the title array. initView
 * then hands all three lists to one CarClubPagerAdapter, so index i of each list describes the
 * same tab. Page selection, resume and pause each pass the current tab index to FragmentEventUtil.
 */
package cn.com.zalmelia.android.browser.module.personal.myforum;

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

public class MyPostActivity extends BaseMultiImgActivity {

    private ImageView leftIv;
    private ViewPager myPostPager;
    private TabPageIndicator mIndicator;
    private CarClubPagerAdapter mPagerAdapter;
    private ArrayList<Fragment> fragmentsList;
    /**
     * Tab titles; their order must match fragmentsList and the names added in
     * initMofangCountServiceBean.
     */
    private String [] title = {"主帖", "回帖", "精华帖"};
    private int currentPosition = 0;

    /**
     * Built before initView because the pager adapter receives it; the three names line up with
     * tab indexes 0, 1 and 2.
     */
    private FragmentEventUtil.FragmentEventServiceBean mofangCountServiceBean;

    private void initMofangCountServiceBean() {
        //魔方统计接口
        mofangCountServiceBean = new FragmentEventUtil.FragmentEventServiceBean();
        mofangCountServiceBean.getNameList().add("我的论坛页-主帖");
        mofangCountServiceBean.getNameList().add("我的论坛页-回帖");
        mofangCountServiceBean.getNameList().add("我的论坛页-精华帖");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled before initView so the adapter is constructed with all three fragments already
        // present.
        fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add( MainPostFragment.newInstance("post"));
        fragmentsList.add(new ReplyPostFragment());
        fragmentsList.add( MainPostFragment.newInstance("excellent"));
        initMofangCountServiceBean();
        initView();
        // setListener must follow initView, which assigns leftIv; reversing them would call a
        // method on a null field.
        setListener();
    }

    public void initView(){
        // The layout is set here rather than in onCreate, so no view lookup may run before
        // initView.
        setContentView(R.layout.public_activity_tabpage_indicator_layout);
        leftIv = (ImageView) findViewById(R.id.top_banner_left_iv);
        leftIv.setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.top_banner_center_title)).setText(R.string.my_forum);
        myPostPager = (ViewPager) findViewById(R.id.viewpager);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mPagerAdapter = new CarClubPagerAdapter(getSupportFragmentManager(),fragmentsList,title,this,mofangCountServiceBean);
        myPostPager.setAdapter(mPagerAdapter);
        mIndicator.setViewPager(myPostPager);
        mIndicator.setOnPageChangeListener(new PagerChangerListener());
    }

    public void setListener(){
        leftIv.setOnClickListener(onClickListener);
    }

    /**
     * Only the back arrow is handled; any other view id falls through the switch and does nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.top_banner_left_iv:
                    onBackPressed();
                    break;
            }
        }
    };

    //----------------tab页面 滑动监听响应-------------
    class PagerChangerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Stores the new index, then passes it to FragmentEventUtil; for example, swiping to
            // the second tab reports 1, the reply tab.
            currentPosition = position;

            //魔方统计接口
            if (mofangCountServiceBean != null) {
                FragmentEventUtil.onPageSelected(MyPostActivity.this, mofangCountServiceBean, position);
            }
        }
    }

    /*
     * 魔方统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        //魔方统计接口
        if (null != mofangCountServiceBean) {
            FragmentEventUtil.onResume(this, mofangCountServiceBean);
        }
    }

    /*
     * 魔方统计
     */
    @Override
    protected void onPause() {
        // Reads the index from the ViewPager at pause time, not from currentPosition.
        super.onPause();
        //魔方统计接口
        FragmentEventUtil.onPause(this,mofangCountServiceBean, myPostPager.getCurrentItem());
    }
}
