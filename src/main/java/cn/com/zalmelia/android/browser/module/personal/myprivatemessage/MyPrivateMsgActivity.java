/*
 * Shows the user's private messages in two tabs, received and sent, each a MyPrivateMsgFragment
 * built with type "receive" or "send", inside a ViewPager driven by a TabPageIndicator through
 * CarClubPagerAdapter. The tab titles, the fragment list and the statistics bean's name list are
 * index-matched, so pager position i always maps to name i. FragmentEventUtil is told about
 * resume, page selection and pause with that index. onCreate must fill the bean and the fragment
 * list before initView hands both to the adapter.
 */
package cn.com.zalmelia.android.browser.module.personal.myprivatemessage;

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

/**
 * 私信通知页面
 *
 */
public class MyPrivateMsgActivity extends BaseMultiImgActivity {
    /**
     * Tab titles, read by position: 0 is received and 1 is sent, the same order as fragmentsList.
     */
    private String[] title = {"收到的私信", "发出的私信"};
    private ImageView leftIv;
    private ViewPager viewPager;
    private TabPageIndicator mIndicator;
    private CarClubPagerAdapter adapter;
    private ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
    private Fragment receiveFragment;
    private Fragment postFragment;
    private FragmentEventUtil.FragmentEventServiceBean mofangCountServiceBean;
    private int currentPosition = 0;

    /**
     * Name order must match the fragment order in onCreate: index 0 is the received tab and index
     * 1 is the sent tab.
     */
    private void initMofangCountServiceBean() {
        mofangCountServiceBean = new FragmentEventUtil.FragmentEventServiceBean();
        // 以用户进入页面的顺序添加数据，不能有误，如果换顺序，要统计的地方也要同时调整
        mofangCountServiceBean.getNameList().add("私信通知页-收到的私信");
        mofangCountServiceBean.getNameList().add("私信通知页-发出的私信");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initView because the adapter built there takes the bean.
        initMofangCountServiceBean();
        receiveFragment = MyPrivateMsgFragment.newInstance("receive");
        postFragment = MyPrivateMsgFragment.newInstance("send");
        // The insertion order fixes the pager positions: received at 0 and sent at 1.
        fragmentsList.add(receiveFragment);
        fragmentsList.add(postFragment);
        initView();
    }

    private void initView() {
        if (Env.isNightMode) {
            setContentView(R.layout.public_activity_tabpage_indicator_layout);
        } else {
            setContentView(R.layout.public_activity_tabpage_indicator_layout);
        }

        leftIv = (ImageView) findViewById(R.id.top_banner_left_iv);
        leftIv.setVisibility(View.VISIBLE);
        TextView centerTv = (TextView) findViewById(R.id.top_banner_center_title);
        centerTv.setText(R.string.my_private_msg);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        adapter = new CarClubPagerAdapter(getSupportFragmentManager(),
                fragmentsList, title, this, mofangCountServiceBean);
        viewPager.setAdapter(adapter);
        mIndicator.setViewPager(viewPager);
        // Page changes are observed through the indicator, which was bound to the pager on the
        // line above.
        mIndicator.setOnPageChangeListener(new PagerChangerListener());
        leftIv.setOnClickListener(onClickListener);

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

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
            currentPosition = position;
            if (mofangCountServiceBean != null) {
                // Reports the newly shown tab's index. For example, swiping to the sent tab passes
                // 1, which matches the name "私信通知页-发出的私信".
                FragmentEventUtil.onPageSelected(MyPrivateMsgActivity.this, mofangCountServiceBean, position);
            }
        }
    }

    @Override
    protected void onResume() {
        //进入页面时调用
        super.onResume();
        if (mofangCountServiceBean != null) {
            FragmentEventUtil.onResume(this, mofangCountServiceBean);
        }
    }
    
    @Override
    protected void onPause() {
        //离开页面时调用
        super.onPause();
        // Reports leaving the page with the pager's current index. onCreate has always set the
        // bean before the first onPause.
        FragmentEventUtil.onPause(this, mofangCountServiceBean, viewPager.getCurrentItem());
    }
}
