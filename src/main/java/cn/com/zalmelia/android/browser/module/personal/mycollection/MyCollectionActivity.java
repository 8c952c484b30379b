/*
 * Hosts the "my collection" screen as two swipeable tabs, forums and posts, each backed by a
 * MyFavoratePostFragment, under a title bar with a back icon and an edit/done button. State shared
 * with the list adapters lives in public static fields: the per-tab editing flags in editingStates
 * and the pending-deletion lists removeId_forum and removeId_post, all rebuilt in onCreate. The
 * edit button flips the current tab's flag and has that tab's fragment redraw. The adapters read
 * the flag to show or hide their row checkboxes. Page switches, resume and pause are reported to
 * FragmentEventUtil by page index.
 */
package cn.com.zalmelia.android.browser.module.personal.mycollection;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.CountUtils;
import cn.com.zalmelia.android.browser.utils.FragmentEventUtil;
import cn.com.zalmelia.android.common.config.Config;
import cn.com.zalmelia.android.common.widget.pageindicator.TabPageIndicator;
import cn.com.fentara.common.android.utils.NetworkUtils;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 个人中心个人信息页面栏目名称：我的收藏
 *
 */
public class MyCollectionActivity extends BaseFragmentActivity {

    /**
     * The titles also serve as keys in editingStates, as fragment argument values, and as the
     * string cases in refreshCurrentPage, clearRemoveContainer and both adapters. Renaming one
     * means changing every one of those literals.
     */
    private String[] titles = {"论坛", "帖子"};
    /**
     * Indexed like titles and filled lazily by getItem or instantiateItem; a slot stays null until
     * the pager first creates that page.
     */
    private Fragment[] fragments;//所有的fragment列表
    private TabPageIndicator tabPageIndicator;//分类栏目
    private ViewPager viewPager;//栏目滑动
    private PagerAdapter pagerAdapter;//滑动栏目Adapter

    private ImageView leftIv;//左上角返回
    private Button editBt;//右上角编辑

    public static int firstType = 0;
    public static final int TYPE_LOCAL = 8192;
    public static final int TYPE_NETWORK = 4096;

    /**
     * Maps each tab title to whether that tab is in edit mode; both keys start false in onCreate,
     * and callers unbox the values directly.
     */
    public static HashMap<String, Boolean> editingStates;

    public static int currentPage = 0;

    public static LinkedList<String> removeId_model;// 待删除的资讯、视频id
    public static LinkedList<Forum> removeId_forum;// 待删除的论坛信息
    public static LinkedList<Posts> removeId_post;// 待删除的帖子信息
    public static LinkedList<String> removeId_article;// 待删除的资讯、视频
    private FragmentEventUtil.FragmentEventServiceBean mofangCountServiceBean;

    /**
     * 获取mofangCountServiceBean，用于统计次数
     */
    private void initMofangCountServiceBean() {
        // The names must follow the order of titles, because FragmentEventUtil receives a page
        // index: index 0 is the forum tab and index 1 the post tab.
        mofangCountServiceBean = new FragmentEventUtil.FragmentEventServiceBean();
        mofangCountServiceBean.getNameList().add("我的收藏页-论坛");
        mofangCountServiceBean.getNameList().add("我的收藏页-帖子");
    }

    /**
     * 数据判断
     *
     * @param context context
     * @return int
     */
    public static int initDateSouce(Context context) {
        // Returns TYPE_NETWORK only when the network is available and the user is logged in, and
        // TYPE_LOCAL otherwise. For example, being online but logged out gives TYPE_LOCAL (8192).
        int local_or_network;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            local_or_network = TYPE_LOCAL;
        } else {
            if (!AccountUtils.isLogin(context)) {
                local_or_network = TYPE_LOCAL;
            } else {
                local_or_network = TYPE_NETWORK;
            }
        }
        return local_or_network;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this call comes ahead
        // of super.onCreate and of setContentView in initView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        fragments = new Fragment[titles.length];
        firstType = initDateSouce(this);
        // Rebuilding these statics on each creation means a new screen starts with both tabs out
        // of edit mode and nothing marked for deletion.
        editingStates = new HashMap<>();
        editingStates.put("论坛", false);
        editingStates.put("帖子", false);
        removeId_forum = new LinkedList<>();
        removeId_post = new LinkedList<>();
        initMofangCountServiceBean();
        initView();
    }

    private void initView() {
        setContentView(R.layout.public_activity_tabpage_indicator_layout);
        leftIv = (ImageView) findViewById(R.id.top_banner_left_iv);
        leftIv.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.top_banner_center_title)).setText(R.string.my_collection);
        leftIv.setOnClickListener(clickListener);
        editBt = (Button) findViewById(R.id.top_banner_right_bt);
        editBt.setVisibility(View.VISIBLE);
        editBt.setText("编辑");
        editBt.setOnClickListener(clickListener);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabPageIndicator.setViewPager(viewPager);
        // Uses the index of the forum tab, 0 with the current titles, as the starting page and
        // records it in currentPage.
        for (int i = 0; i < titles.length; i++) {
            if ("论坛".equals(titles[i])) {
                tabPageIndicator.setCurrentItem(i);
                currentPage = i;
            }
        }
        tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                currentPage = arg0;
                // Each tab keeps its own edit flag, so the label is recomputed for the newly shown
                // tab. If the post tab is editing and the forum tab is not, swiping to forums
                // shows "编辑".
                editBt.setText(editingStates.get(titles[arg0]) ? "完成" : "编辑");
                if (null != mofangCountServiceBean) {
                    FragmentEventUtil.onPageSelected(MyCollectionActivity.this, mofangCountServiceBean, arg0);
                }
                CountUtils.incCounterAsyn(Config.COUNTER_PERSONAL_CENTER);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**
     * 当前页面刷新
     */
    private void refreshCurrentPage(int i) {
        Log.d("test", "refreshCurrentPage" + i);
        // Does nothing if the page's fragment has not been created yet. Both titles map to
        // MyFavoratePostFragment, so the cast holds for either tab.
        if (fragments[i] != null) {
            Log.d("test", "fragments");
            String fragmentTag = titles[i];
            if (fragmentTag != null && !"".equals(fragmentTag) && ("帖子".equals(fragmentTag) || "论坛".equals(fragmentTag))) {
                Log.d("test", "fragmentTag");
                ((MyFavoratePostFragment) fragments[i]).refreshPage();
                ((MyFavoratePostFragment) fragments[i]).checkResultText();
            }
        }
    }

    /**
     * 清除操作
     */
    public void clearRemoveContainer(String title) {
        // Empties only the pending list that belongs to the given tab; an empty or other title
        // leaves both lists untouched.
        if (!TextUtils.isEmpty(title)) {
            if ("论坛".equals(title)) {
                removeId_forum.clear();
            } else if ("帖子".equals(title)) {
                removeId_post.clear();
            }
        }
    }

    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.d("test", "getItemposition = " + position);
            // Each slot gets a fragment only once, and its tab title is passed under
            // "fragmenttitle" so the fragment knows which collection it shows.
            if (fragments[position] == null) {
                if ("帖子".equals(titles[position])) {
                    fragments[position] = new MyFavoratePostFragment();
                } else if ("论坛".equals(titles[position])) {
                    fragments[position] = new MyFavoratePostFragment();
                }

                Bundle bundle = new Bundle();
                bundle.putString("fragmenttitle", titles[position]);
                fragments[position].setArguments(bundle);
            }
            FragmentEventUtil.onGetItem(MyCollectionActivity.this, mofangCountServiceBean, position);
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can return a fragment the FragmentManager restored, without
            // calling getItem, so the array is updated here to keep refreshCurrentPage pointed at
            // the live instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position % titles.length];
        }

        @Override
        public int getCount() {
            Log.d("helen", "fragment count =" + titles.length);
            return titles.length;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.top_banner_left_iv:
                    back();
                    break;
                case R.id.top_banner_right_bt:// 编辑/完成: 显示或隐藏删除选框
                    // For example, on the forum tab with the flag false, the flag becomes true and
                    // the button reads "完成". The page is then redrawn so its checkboxes appear.
                    editingStates.put(titles[currentPage], !editingStates.get(titles[currentPage]));
                    editBt.setText(editingStates.get(titles[currentPage]) ? "完成" : "编辑");
                    refreshCurrentPage(currentPage);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 返回
     */
    private void back() {
        CountUtils.incCounterAsyn(Config.COUNTER_PERSONAL_CENTER);
        this.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mofangCountServiceBean) {
            FragmentEventUtil.onResume(this, mofangCountServiceBean);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the item the pager is showing at pause time.
        FragmentEventUtil.onPause(this, mofangCountServiceBean, viewPager.getCurrentItem());
    }

}
