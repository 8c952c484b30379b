/*
 * Shows a list of forums that arrives as a serializable List<Forum> under DATA_KEY, headed by the
 * title passed under MODULE_KEY. onCreate runs initConfig, findView, then initData, because
 * initData fills the adapter and list that findView creates. Pulling the list down calls reset,
 * which asks BBSPosthelper for fresh data through mRefreshHandler. On success the handler parses
 * the reply, lets refresh2DB store it in favorites or read history according to the title, shows
 * it, and ends the refresh. Tapping a row opens that forum through
 * BBSPosthelper.startForumActivity.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.databases.FavorateManager;
import cn.com.zalmelia.android.browser.databases.ReadHistoryManager;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.module.bbs.adapter.BBSForumListAdapter;
import cn.com.zalmelia.android.browser.parser.InfoClubParser;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 版块列表
 * 编辑推荐/收藏论坛/最近浏览
 */
public class BBSForumListActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = BBSForumListActivity.class.getSimpleName();
    public static final String MODULE_KEY = "module_key";
    /**
     * These three titles are compared with mTitle in refresh2DB to pick where refreshed data is
     * stored.
     */
    public static final String REC = "编辑推荐";
    public static final String FVF = "收藏论坛";
    public static final String LATV = "最近浏览";
    public static final String DATA_KEY = "data_list";
    
    /**
     * Used as the header text, the refresh-time tag and the storage selector; it stays null when
     * initData fails before reading the extra.
     */
    private String mTitle;
    private ImageView mTopBackIV = null;
    private PullToRefreshListView mListView = null;
    private BBSForumListAdapter mAdapter = null;
    /**
     * Holds the list taken from the intent; onSuccess does not replace it, so every refresh passes
     * this same list to BBSPosthelper.
     */
    private List<Forum> mDatas = null;
    
    /** 最近阅读版块存储管理 */
    private ReadHistoryManager mHistoryManager;
    /** 版块相关帮助类 */
    private BBSPosthelper mBbsPosthelper;
    /** 收藏管理器 */
    private FavorateManager mFavorateManager;

    /**
     * 解析数据并将数据显示在列表中
     */
    private AsyncDownloadUtils.JsonHttpHandler mRefreshHandler = new AsyncDownloadUtils.JsonHttpHandler(){

        /**
         * 
         * @param statusCode 返回的状态码
         */
        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            // Only a non-null body with status 200 counts as success; any other reply ends the
            // refresh with false.
            if (response != null && statusCode == 200) {
                InfoClubParser parser = InfoClubParser.getInstance(BBSForumListActivity.this);
                List<Forum> data = parser.parseClubGerneralForumList(response);
                // 刷新对应的存储列表中
                refresh2DB(data);
                // 重置列表
                mAdapter.resetData(data);
                mAdapter.notifyDataSetChanged();
                mListView.stopRefresh(true);
            } else {
                mListView.stopRefresh(false);
            }
            
        }

        /**
         * 下拉刷新失败
         * @param context 
         * @param throwable 
         * @param errorResponse
         */
        @Override
        public void onFailure(Context context, Throwable throwable, String errorResponse) {
            // Stopping the refresh here as well keeps a failed request from leaving the list in
            // its refreshing state.
            super.onFailure(context, throwable, errorResponse);
            mListView.stopRefresh(false);
        }
        
    };

    /**
     * 根据标题不同将刷新后的数据刷新到对应的数据库
     * @param data
     */
    private boolean refresh2DB(List<Forum> data) {
        // 编辑推荐不存储
        if (REC.equals(mTitle)) {
            
        } 
        // 刷新收藏的版块
        else if (FVF.equals(mTitle)) {
            if (mFavorateManager != null) {
                return mFavorateManager.addFavorateBbsList(data);
            }
            
        } 
        // 刷新最近浏览的版块
        else if (LATV.equals(mTitle)) {
            if (mHistoryManager != null) {
                return mHistoryManager.addReadHistoryList(data);
            }
        }
        
        // Reached for the REC title, an unknown or null title, or a null manager, so nothing is
        // stored in those cases.
        return false;
    }

    /**
     * 对列表中数据进行刷新
     */
    private void reset() {
        // The result comes back asynchronously in mRefreshHandler, which replaces the adapter
        // contents.
        mBbsPosthelper.getNewDateFromNet4Lists(mDatas, mRefreshHandler, this);
    }

    /**
     * 对列表中数据进行加载
     */
    private void loadMore() {
        
    }
    
    /**
     * Pull-down goes to reset, and pull-up goes to loadMore.
     */
    private PullToRefreshListView.PullAndRefreshListViewListener l = new PullToRefreshListView.PullAndRefreshListViewListener() {

        @Override
        public void onRefresh() {
            reset();
        }

        @Override
        public void onLoadMore() {
            loadMore();
        }
    };
    
    /**
     * 初始化视图
     */
    private void findView() {
        // 显示标题
        mTopBackIV = (ImageView) findViewById(R.id.top_banner_left_iv);
        mTopBackIV.setVisibility(ImageView.VISIBLE);
        // 论坛列表
        mListView = (PullToRefreshListView) findViewById(R.id.bbs_forumlist_listview);
        
        // 设置监听器
        mTopBackIV.setOnClickListener(this);
        // 给list设置监听
        mListView.setOnItemClickListener(this);
        // Created here so that initData can fill the adapter after findView has run.
        mAdapter = new BBSForumListAdapter(this, true);
        mListView.setAdapter(mAdapter);
        // 设置刷新和加载监听
        mListView.setPullAndRefreshListViewListener(l);
        // The footer is hidden, so no load-more row appears.
        mListView.hideFooterView();
        mAdapter.setOnscrollListener(mListView);
        
        
    }
    
    private void initData() {
        // 初始化数据
        mDatas = new ArrayList<Forum>();
        // A missing DATA_KEY extra makes addAll(null) throw NullPointerException, which skips the
        // title and time tag and leaves mDatas empty; a wrongly typed extra gives
        // ClassCastException.
        try {
            // 将列表赋给List
            mDatas.addAll((List<Forum>) getIntent().getSerializableExtra(DATA_KEY));
            // 获取对应模块标题
            mTitle = getIntent().getStringExtra(MODULE_KEY);
            // 将标题添加到UI中
            TextView titleTV = (TextView) findViewById(R.id.top_banner_center_title);
            titleTV.setText(mTitle);
            // 设置时间存储的tag,使得不同的列表中下拉刷新时间是独立的
            mListView.setTimeTag(mTitle);
        } catch (ClassCastException castException) {
            Log.e(TAG, "数据初始化失败!");
        } catch (NullPointerException nullException) {
            Log.e(TAG, "标题初始化失败!");
        }
        
        Log.d(TAG, "mDates = " + mDatas);
        // 适配数据
        mAdapter.resetData(mDatas);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化数据库
     */
    private void initConfig() {
        // 获取最近文章浏览数据库实例
        mHistoryManager = ReadHistoryManager.getInstance(getApplicationContext());
        // 论坛相关帮助类
        mBbsPosthelper = BBSPosthelper.getInstance(getApplicationContext());
        // 收藏管理器
        mFavorateManager = FavorateManager.getInstance(getApplicationContext());
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbsforumlist_layout);
        // initConfig must run before any refresh, because reset uses mBbsPosthelper.
        initConfig();
        findView();
        initData();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_banner_left_iv:
            customFinish();
            break;

        default:
            break;
        }
    }
    //页面访问统计
    @Override 
    protected void onResume() { 
        super.onResume(); 
        // The page name is the title plus "页"; with a null title it becomes "null页".
        Mofang.onResume(this, this.mTitle + "页"); 
    } 

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        //跳转到帖子列表
        Intent intent = new Intent(this, BBSPostListActivity.class);
        int headerCount = 0;
        // 获取头尾列表的数量
        if (parent instanceof ListView) {
            headerCount = ((ListView) parent).getHeaderViewsCount();
        }
        
        // Positions from the list count header views too; with one header, a tap at position 3
        // reads adapter item 2.
        position = position - headerCount;
        // 获取对应的数据
        Forum forum = (Forum)mAdapter.getItem(position);
        // Opens the forum by its pid and name.
        BBSPosthelper.startForumActivity(this, forum.getPid(), forum.getPname());
    }

}
