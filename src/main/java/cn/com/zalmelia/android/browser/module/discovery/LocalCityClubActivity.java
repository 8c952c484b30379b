/*
 * Shows the car clubs of the user's city, fetched as JSON from one club endpoint and parsed into
 * AutoClub entries for a NewsHomeListAdapter. onCreate sets the image sizes, builds the views,
 * attaches the listeners, starts the download and registers with the event bus. The shared JSON
 * handler either fills the adapter or switches to the no-data layout. On failure it shows an
 * exception view, and tapping that view retries. Taps inside list rows arrive as bus events that
 * carry a position; the position is resolved through the adapter and the club is forwarded to the
 * detail screen or the message screen.
 */
package cn.com.zalmelia.android.browser.module.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.browser.model.event.BackToHomeCauseLocalClubEvent;
import cn.com.zalmelia.android.browser.model.event.LocalCityClubClickEvent;
import cn.com.zalmelia.android.browser.model.event.LocalCityClubMsgClickEvent;
import cn.com.zalmelia.android.browser.module.autoclub.ClubInfoAndNewsActivity;
import cn.com.zalmelia.android.browser.module.autoclub.ClubMessageActivity;
import cn.com.zalmelia.android.browser.module.autoclub.CreateClubActivity;
import cn.com.zalmelia.android.browser.module.autoclub.NewsHomeListAdapter;
import cn.com.zalmelia.android.browser.parser.ForumRelatedClubListParser;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LocalCityClubActivity extends BaseMultiImgActivity {
    private static final String TAG = LocalCityClubActivity.class.getSimpleName();
    //左侧按钮
    private ImageView leftIv;
    private ProgressBar progressbar;
    private RelativeLayout dataLayout;
    private LinearLayout exceptionView,nodataLayout;
    private PullToRefreshListView listview;
    private TextView textviewTag;//列表上面的tag
    private Button buttonCreateClub;//创建一个车会按钮
    //数据
    private List<AutoClub> list = new ArrayList<AutoClub>();
    private NewsHomeListAdapter adapter;
    /**
     * Nothing in this class assigns this flag after its initializer, so every load shows the
     * progress bar and every failure reveals the exception view.
     */
    private boolean IsShowProgressbar = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setLoadedImgSize(
                (int) getResources().getDimension(R.dimen.small_img_list_w),
                (int) getResources().getDimension(R.dimen.small_img_list_h));
        super.onCreate(savedInstanceState);
        this.setLoadingImgSize((int) getResources().getDimension(R.dimen.small_img_list_bg_w),
                (int) getResources().getDimension(R.dimen.small_img_list_bg_h),
                R.drawable.app_thumb_default_80_60);
        // initView must come first, because setListener and loadData use the views it finds and
        // the handler's onSuccess uses the parser it creates.
        initView();
        setListener();
        loadData();
        // Registered after the first load is started. Registration lets the bus deliver the three
        // event types to the onEvent overloads until onDestroy unregisters.
        BusProvider.getEventBusInstance().register(this);
        
    }

    /**
     * 初始化view
     */
    public void initView(){
        setContentView(R.layout.activity_discovery_local_city_club);
        leftIv = (ImageView) findViewById(R.id.top_banner_left_iv);
        leftIv.setVisibility(View.VISIBLE);
        String activityName = getResources().getString(R.string.local_city_club);
        ((TextView) findViewById(R.id.top_banner_center_title)).setText(activityName);
        
        textviewTag = (TextView) findViewById(R.id.textview_tag);
        progressbar = (ProgressBar) findViewById(R.id.app_progressbar);
        exceptionView = (LinearLayout) this.findViewById(R.id.exceptionView);
        dataLayout = (RelativeLayout) this.findViewById(R.id.data_layout);
        nodataLayout = (LinearLayout) this.findViewById(R.id.nodata_layout);
        buttonCreateClub = (Button)findViewById(R.id.button_create_club);
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter is given the same list object that this class clears on a successful load.
        adapter = new NewsHomeListAdapter(this, list, 1);
        listview.setAdapter(adapter);
        listview.setPullLoadEnable(false);// 不使用加载更多
        listview.setPullRefreshEnable(false);// 不使用刷新

        listview.setTimeTag("LocalCityClubActivity");

        adapter.setImageFetcher(imageFetcher);
        // mParser's field initializer, declared lower in the class, runs at construction before
        // onCreate, so it does not overwrite this assignment.
        mParser = new ForumRelatedClubListParser();
    }

    public void setListener(){
        leftIv.setOnClickListener(onClickListener);
        exceptionView.setOnClickListener(onClickListener);
        buttonCreateClub.setOnClickListener(onClickListener);
        listview.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
    }

    /**
     * Any non-null BackToHomeCauseLocalClubEvent closes this screen through customFinish.
     */
    public void onEvent(BackToHomeCauseLocalClubEvent msg) {
        if (msg != null) {
            customFinish();
        }
    }
    
    public void loadData() {
        // The exception view is hidden again here, so a retry from it swaps straight to the
        // progress bar.
        if (IsShowProgressbar) {
            progressbar.setVisibility(View.VISIBLE);
            exceptionView.setVisibility(View.GONE);
        }
        CacheParams cacheParams = new CacheParams(1, false);
        String url = "http://club.carforum.example/club/getClubByUIdOrRegionId.do";
        // The request is asynchronous. The result arrives later in handler, which also hides the
        // progress bar.
        AsyncDownloadUtils.getJson(getApplicationContext(), url, cacheParams, handler);
        Logs.d(TAG, "url = " + url);
    }
    
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // Tapping the exception view repeats the same request.
            case R.id.exceptionView:
                loadData();
                break;
            case R.id.top_banner_left_iv:
                onBackPressed();
                break;
            case R.id.button_create_club:
                Bundle bundle = new Bundle();
                bundle.putInt("fromType", 1);
                IntentUtils.startActivity(LocalCityClubActivity.this, CreateClubActivity.class, bundle);
                break;
            default:
                break;
            }
        }
    };
    
    // 上下拉刷新接口相关
    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        @Override
        public void onRefresh() {
            loadData();
        }

        @Override
        public void onLoadMore() {

        }
    };
    
    /**
     * One handler instance is shared by every loadData call, so the first load and any retries
     * report to the same callbacks.
     */
    AsyncDownloadUtils.JsonHttpHandler handler = new AsyncDownloadUtils.JsonHttpHandler() {
        @Override
        public void onSuccess(int statusCode, final JSONObject response) {
            Logs.d(TAG, response.toString());
            List<AutoClub> tempList = mParser.parseForumRelatedClubList(response);
            // A non-empty result replaces the adapter's data and shows the tag above the list. A
            // null or empty result hides the data layout and shows the no-data layout, and nothing
            // in this class makes the data layout visible again.
            if (tempList != null && tempList.size() > 0) {
                // The list object given to the adapter is cleared before resetData hands it the
                // new entries.
                list.clear();
                adapter.resetData(tempList);
                adapter.notifyDataSetChanged();
                textviewTag.setVisibility(View.VISIBLE);
            } else {
                dataLayout.setVisibility(View.GONE);
                nodataLayout.setVisibility(View.VISIBLE);
            }

            // Runs on both branches, so the refresh indicator and the progress bar are cleared
            // after any parsed response.
            listview.stopRefresh(true);
            progressbar.setVisibility(View.GONE);
        }
        
        @Override
        public void onFailure(Context context, Throwable error, String content) {
            super.onFailure(context, error, content);
            Logs.e(TAG, "onFailure");
            if (IsShowProgressbar) {
                progressbar.setVisibility(View.GONE);
                exceptionView.setVisibility(View.VISIBLE);
            }
            // The refresh indicator stops whatever the flag, even though the progress and error
            // views depend on it.
            listview.stopRefresh(true);
        }
    };
    
    /**
     * The event carries only a row position, and adapter.getData maps it to a club. If that
     * returns null, the detail screen still opens, only without the "club" extra.
     */
    public void onEvent(LocalCityClubClickEvent action) {
        if (action != null) {
            int pos = action.getPos();
            Logs.d(TAG, "onEvent click club pos: " + pos);
            
            Intent intent = new Intent(this, ClubInfoAndNewsActivity.class);
            AutoClub club = adapter.getData(pos);
            if (club != null) {
                intent.putExtra("club", club);
            }
            customStartActivity(intent);
            Logs.d(TAG, "club = " + club);
        }
    }
    
    /**
     * Works like the club tap, but opens ClubMessageActivity and puts the club under the key
     * "club_bean" instead of "club".
     */
    public void onEvent(LocalCityClubMsgClickEvent action) {
        if (action != null) {
            int pos = action.getPos();
            Logs.d(TAG, "onEvent click msg pos: " + pos);
            
            Intent intent = new Intent(this, ClubMessageActivity.class);
            AutoClub club = adapter.getData(pos);
            if (club != null) {
                intent.putExtra("club_bean", club);
            }
            customStartActivity(intent);
            Logs.d(TAG, "club = " + club);
        }
    }
    
    private ForumRelatedClubListParser mParser = null;
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reports this page to Mofang under the name 同城车友会页, and onPause reports the matching
        // pause.
        Mofang.onResume(this, "同城车友会页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate, so the destroyed activity stops
        // receiving bus events.
        BusProvider.getEventBusInstance().unregister(this);
    }
}
