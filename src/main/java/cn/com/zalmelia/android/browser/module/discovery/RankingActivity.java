/*
 * Shows a two-tab ranking screen backed by a petrol fragment and a VIP fragment. onCreate builds
 * the fragment list and a statistics bean with one page name per tab, then the views, then the
 * back listener. The fragments, the tab titles and the bean all go into one pager adapter, and the
 * tab indicator drives the ViewPager. The bean is passed to FragmentEventUtil on resume, on pause
 * with the pager's current item, and on each page selection, so its name list must stay
 * index-aligned with the fragments and titles.
 */
package cn.com.zalmelia.android.browser.module.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.utils.FragmentEventUtil;
import cn.com.zalmelia.android.common.widget.pageindicator.TabPageIndicator;

import java.util.ArrayList;

public class RankingActivity extends BaseMultiImgActivity {
    /**
     * Titles are matched by index to fragmentsList and to the bean's name list; each of the three
     * has two entries in the same order.
     */
    private String[] title = new String[] { "油值", "认证" };
    private ArrayList<Fragment> fragmentsList;
    private ViewPager myPostPager;
    private TabPageIndicator mIndicator;
    private CarClubPagerAdapter mPagerAdapter;
    private ImageView leftIv;
    private FragmentEventUtil.FragmentEventServiceBean mofangCountServiceBean;
    private int currentPosition = 0;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment list and the bean must both exist before initView, because the pager
        // adapter is built from them there.
        fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(PetrolFragment.newInstance(""));
        fragmentsList.add(VipFragment.newInstance(""));
        initMofangCountServiceBean();
        initView();
        setListener();
    }

    public void initView(){
        setContentView(R.layout.public_activity_tabpage_indicator_layout);
        leftIv = (ImageView)findViewById(R.id.top_banner_left_iv);
        leftIv.setVisibility(View.VISIBLE);
        TextView tv = (TextView)findViewById(R.id.top_banner_center_title);
        tv.setText(R.string.rangking);
        myPostPager = (ViewPager)findViewById(R.id.viewpager);
        mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        mPagerAdapter = new CarClubPagerAdapter(getSupportFragmentManager(), fragmentsList,title,this,mofangCountServiceBean);
        myPostPager.setAdapter(mPagerAdapter);
        mIndicator.setViewPager(myPostPager);
        // Page selections are received through the indicator, which setViewPager has just bound to
        // the pager.
        mIndicator.setOnPageChangeListener(new PagerChangerListener());
    }

    public void setListener(){
        leftIv.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_banner_left_iv:
                    // The left banner icon acts as the back button.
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
        if (mofangCountServiceBean != null) {
            FragmentEventUtil.onResume(this, mofangCountServiceBean);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The index of the tab on screen at pause time is passed along with the bean.
        FragmentEventUtil.onPause(this, mofangCountServiceBean, myPostPager.getCurrentItem());
    }
    private void initMofangCountServiceBean() {
        // Names are added in tab order, so index 0 is the petrol tab and 1 the VIP tab, matching
        // the indices onPageSelected passes.
        mofangCountServiceBean = new FragmentEventUtil.FragmentEventServiceBean();
        mofangCountServiceBean.getNameList().add("排行榜页-油值");
        mofangCountServiceBean.getNameList().add("排行榜页-认证");
    }

    class PagerChangerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageSelected(int arg0) {
            // The selected index is recorded, then reported with the bean when the bean exists.
            currentPosition = arg0;
            if (mofangCountServiceBean != null) {
                FragmentEventUtil.onPageSelected(RankingActivity.this, mofangCountServiceBean, arg0);
            }
        }
    }
}
