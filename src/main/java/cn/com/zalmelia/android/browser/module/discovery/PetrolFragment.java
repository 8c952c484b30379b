/*
 * Weekly ranking of car clubs by oil points: a pull-to-refresh list headed by a date-range label,
 * filled from a JSON endpoint and shown through CarClubListAdapter. onCreateView builds the views,
 * starts the first load and then attaches the click listeners. loadData(false) serves the first
 * load and the retries from the exception view, and it toggles the progress and error views.
 * loadData(true) comes from pull-to-refresh and leaves those two views alone. Tapping a club opens
 * its detail screen with the club in the bundle.
 */
package cn.com.zalmelia.android.browser.module.discovery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.browser.module.autoclub.ClubInfoAndNewsActivity;
import cn.com.zalmelia.android.browser.parser.ForumRelatedClubListParser;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.CalendarUtil;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.framework.http.client.CacheParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 车友会汽油周排行.
 * 
 */
public class PetrolFragment extends BaseMultiImgFragment {
    private static final String TAG = PetrolFragment.class.getSimpleName();
    private CarClubListAdapter adapter;
    private PullToRefreshListView listView;
    private ProgressBar progressbar;
    private LinearLayout exceptionView;
    private List<AutoClub> list = new ArrayList<AutoClub>();
    private ForumRelatedClubListParser mParser = null;

    public static PetrolFragment newInstance(String defaultType) {
        PetrolFragment fragment = new PetrolFragment();
        Bundle args = new Bundle();
        args.putString("type", defaultType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the placeholder size and drawable used for images while they load.
        this.setLoadingImgSize(
                (int) getResources().getDimension(R.dimen.small_img_list_bg_w),
                (int) getResources().getDimension(R.dimen.small_img_list_bg_h),
                R.drawable.app_thumb_default_80_60);

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.public_fresh_listview_layout, null);

        initView(view);
        // loadData needs only the views and parser that initView sets up, so it can start before
        // setListener. Its results arrive later on the handler.
        loadData(false);//第一次使用默认模式，会隐藏与显示改动
        setListener();
        
        return view;
    }
    
    /**
     * 初始化view
     * 
     * @param view
     */
    public void initView(View view) {
        // Created before any load starts, so onSuccess always has a parser to use.
        mParser = new ForumRelatedClubListParser();
        /**
         * 日期范围tag
         */
        TextView headerView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.discovery_header_layout, null);
        progressbar = (ProgressBar) view.findViewById(R.id.app_progressbar);
        exceptionView = (LinearLayout) view.findViewById(R.id.exceptionView);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        CalendarUtil calendarUtil = new CalendarUtil();
        // The date range text is computed once, when the view is built, and stays fixed until the
        // view is created again.
        headerView.setText(calendarUtil.initTimeRange());
        listView.setTimeTag("PetrolFragment");
        listView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        // Added before setAdapter, since older ListView versions reject addHeaderView once an
        // adapter is set. The header also shifts the item positions that the click listener
        // receives.
        listView.addHeaderView(headerView);
        // The adapter reads list directly, so loadData refills it in place and then only needs
        // notifyDataSetChanged.
        adapter = new CarClubListAdapter(getActivity(), imageFetcher, list);
        listView.setAdapter(adapter);
    }

    
    public void setListener(){
        exceptionView.setOnClickListener(onClickListener);
        listView.setOnItemClickListener(onItemClickListener);
    }
    
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.exceptionView:
                // A retry uses the first-load mode, so the progress bar shows again and the
                // exception view hides.
                loadData(false);
                break;
            default:
                break;
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position包含列表头部，需通过parent取对应数据
            AutoClub autoClub = (AutoClub) parent.getItemAtPosition(position);
            // A header row returns its own data. The date header was added without data, so
            // tapping it gives null and opens nothing.
            if (autoClub != null) {
                Bundle bundle = new Bundle();
                // The AutoClub goes in as a Serializable under the key "club".
                bundle.putSerializable("club", autoClub);
                IntentUtils.startActivity(getActivity(), ClubInfoAndNewsActivity.class, bundle);
            }
        }
    };

    // 上下拉刷新接口相关
    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        @Override
        public void onRefresh() {
            loadData(true);
        }

        @Override
        public void onLoadMore() {

        }
    };

    //加载数据方法
    public void loadData(boolean IsRefreshAndLoadMore) {
        // Only first loads and retries toggle these views. A pull refresh relies on the list's own
        // indicator.
        if (!IsRefreshAndLoadMore) {
            progressbar.setVisibility(View.VISIBLE);
            exceptionView.setVisibility(View.GONE);
        }
        CacheParams cacheParams = new CacheParams(1, false);
        // A new handler is created for each call and captures IsRefreshAndLoadMore, so each
        // response applies the mode of the request that started it.
        AsyncDownloadUtils.JsonHttpHandler handler = new AsyncDownloadUtils.JsonHttpHandler() {
            @Override
            public void onSuccess(int statusCode, final JSONObject response) {
                // A null response leaves both the progress bar and the refresh indicator as they
                // were.
                if (response != null) {
                    List<AutoClub> tempList = mParser.parseForumRelatedClubList(response);
                    // A null or empty parse keeps the clubs already shown. Only a non-empty result
                    // replaces the contents of list.
                    if (tempList != null && tempList.size() > 0) {
                        list.clear();
                        list.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                    // Hidden after a refresh too, where this call did not show it.
                    progressbar.setVisibility(View.GONE);
                    listView.stopRefresh(true);
                }
            }

            @Override
            public void onFailure(Context context, Throwable error, String content) {
                super.onFailure(context, error, content);
                // After a failed pull refresh only the refresh indicator stops, so the existing
                // rows stay visible without the error view.
                if (!IsRefreshAndLoadMore) {
                    progressbar.setVisibility(View.GONE);
                    exceptionView.setVisibility(View.VISIBLE);
                }
                listView.stopRefresh(true);
            }
        };
        AsyncDownloadUtils.getJson(getActivity(), "http://club.carforum.example/club/listTopClubWeekly.do?type=1", cacheParams, handler);
    }
}
