/*
 * Shows the logged-in user's messages for up to two joined clubs as two tabs over a paged,
 * pull-to-refresh list. onCreate builds the views and reads the joined clubs from the local club
 * database, and onResume then loads page 1 for the current tab. Tab clicks, pull-to-refresh,
 * load-more and taps on the error view all go through loadData, which records whether to append
 * and starts an asynchronous JSON request. httpHanler parses the response and either replaces or
 * appends the adapter's data, and showOrHideExceptionView switches between the list and the error
 * view. These steps share pageNo, isAddMore, currPosition and list, which only ever holds the most
 * recent page.
 */
package cn.com.zalmelia.android.browser.module.personal.myleavemessage;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.databases.InfoJoinedClubManager;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.browser.module.autoclub.ExactSeekActivity;
import cn.com.zalmelia.android.browser.parser.LeaveWordListParser;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.framework.http.client.CacheParams;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的留言页面
 */
public class LeaveWordActivity extends BaseMultiImgActivity {
    private PullToRefreshListView listView;
    private TextView clubLeft, clubRight;
    private LeaveWordListAdapter adapter;
    private List<LeaveWord> list = new ArrayList<LeaveWord>();
    private List<AutoClub> clubList = new ArrayList<AutoClub>();
    private LinearLayout dataView;
    private ImageView leftIv;
    private RelativeLayout nodataView;
    private LinearLayout exceptionView = null;
    private boolean isAddMore = false;
    private int total = 0;
    private int pageNo = 1;
    private int pageSize = 20;
    private int pageCount = 0;
    private int currPosition = 0;
    private ProgressBar loadingProgressBar;
    private LeaveWordListParser mParser = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setListener();
        getClubList();
        // Created here, before onResume sends the first request whose callback uses the parser.
        mParser = new LeaveWordListParser();
    }

    private void getClubList() {
        clubList = InfoJoinedClubManager.getInstance(getApplicationContext()).getJoinedClubList();// 获取车会
        if (clubList != null && clubList.size() != 0) {
            // With one club, the right tab prompts the user to add one; with two, both clubs are
            // shown. With more than two clubs, neither label is changed here.
            switch (clubList.size()) {// 显示车会
                case 1:
                    clubLeft.setText(clubList.get(0).getClubName());
                    clubRight.setText("点击添加＋");
                    break;
                case 2:
                    clubLeft.setText(clubList.get(0).getClubName());
                    clubRight.setText(clubList.get(1).getClubName());
                    break;
                default:
                    break;
            }
            nodataView.setVisibility(View.GONE);
        } else {
            nodataView.setVisibility(View.VISIBLE);
        }
    }

    public void initView() {
        setContentView(R.layout.activity_leave_word);

        leftIv = (ImageView) findViewById(R.id.top_banner_left_iv);
        leftIv.setVisibility(View.VISIBLE);
        String activityName = this.getResources().getString(R.string.my_leave_message);
        TextView tv = (TextView) findViewById(R.id.top_banner_center_title);
        tv.setText(activityName);

        listView = (PullToRefreshListView) this.findViewById(R.id.listview);
        exceptionView = (LinearLayout) this.findViewById(R.id.exceptionView);
        dataView = (LinearLayout) this.findViewById(R.id.leavemsg_data_layout);
        nodataView = (RelativeLayout) findViewById(R.id.leavemsg_nodata_layout);
        clubLeft = (TextView) findViewById(R.id.autoclub_left);
        clubRight = (TextView) findViewById(R.id.autoclub_right);
        dataView = (LinearLayout) findViewById(R.id.leavemsg_data_layout);

        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // Type 0 makes the adapter hide each row's reply button.
        adapter = new LeaveWordListAdapter(this, 0);
        adapter.setImageFetcher(imageFetcher);
        listView.setAdapter(adapter);
        // Runs before getClubList while currPosition is still 0, so only the first branch executes
        // and clubList is not read.
        setSubTabTxtColor();
        clubLeft.setOnClickListener(onClickListener);
        clubRight.setOnClickListener(onClickListener);

        listView.setPullAndRefreshListViewListener(new PullToRefreshListView.PullAndRefreshListViewListener() {

            @Override
            public void onRefresh() {
                pageNo = 1;
                loadData(false, currPosition);
            }

            @Override
            public void onLoadMore() {
                // The page number is incremented before the request; if that page comes back empty
                // or fails, the callbacks decrement it again.
                pageNo++;
                loadData(true, currPosition);
            }
        });

        exceptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNo = 1;
                loadData(false, currPosition);

            }
        });
    }

    private void setSubTabTxtColor() {
        // Highlights the left tab for position 0, and the right tab only when two clubs exist;
        // position 1 with fewer clubs leaves the colors unchanged.
        if (currPosition == 0) {
            clubLeft.setTextColor(getResources().getColor(R.color.txt_blue));
            clubRight.setTextColor(getResources().getColor(R.color.txt_black1));
        } else if (clubList.size() == 2) {
            clubLeft.setTextColor(getResources().getColor(R.color.txt_black1));
            clubRight.setTextColor(getResources().getColor(R.color.txt_blue));
        }
    }

    public void setListener() {
        leftIv.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_banner_left_iv:
                    customFinish();
                    break;
                case R.id.autoclub_left: {
                    currPosition = 0;
                    pageNo = 1;
                    loadData(false, currPosition);
                    setSubTabTxtColor();
                }
                break;
                case R.id.autoclub_right: {
                    // 跳转到精确搜索页面
                    if (clubList.size() < 2) {
                        IntentUtils.startActivity(LeaveWordActivity.this, ExactSeekActivity.class, null);
                    } else {
                        currPosition = 1;
                        pageNo = 1;
                        loadData(false, currPosition);
                    }
                    setSubTabTxtColor();
                }
                break;
            }
        }
    };

    private void loadData(boolean AddMore, int position) {
        // Set before the club check, and read by the callbacks when the response arrives, so it
        // always reflects the latest loadData call.
        isAddMore = AddMore;
        Account account = AccountUtils.getLoginAccount(this);
        // If the club list is null or has no entry at position, no request is sent and neither
        // callback runs.
        if (clubList != null && clubList.size() > position) {
            long clubId = clubList.get(position).getClubId();
            // The page size is fixed at 20 in the query. The session id goes both into the query
            // and into the download call.
            String url = "http://club.forum.example/comment/listCommentByUserClubId.do?pageSize=20&pageNo=" + pageNo
                    + "&common_session_id=" + account.getSessionId() + "&clubId=" + clubId;
            CacheParams cacheParams = new CacheParams(1, false);
            AsyncDownloadUtils.getJson(this, url, account.getSessionId(), cacheParams, httpHanler);
        }
    }

    private void showOrHideExceptionView() {
        // A null list means the last request failed, so the error view replaces the list. A
        // non-null empty page leaves the visibility as it was.
        if (list == null) {
            listView.setVisibility(View.INVISIBLE);
            exceptionView.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.INVISIBLE);
        } else {
            if (list != null && list.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                exceptionView.setVisibility(View.INVISIBLE);
                dataView.setVisibility(View.VISIBLE);
            }
        }
        adapter.notifyDataSetChanged();
        listView.stopLoadMore();
        // Only a non-append load started a refresh, so only that case stops the refresh indicator
        // here.
        if (!isAddMore) {
            listView.stopRefresh(true);
        }
    }


    /////////////////////   以下是网络交互

    private AsyncDownloadUtils.JsonHttpHandler httpHanler = new AsyncDownloadUtils.JsonHttpHandler() {

        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            // When not appending, the previously held page is emptied before list is reassigned to
            // the newly parsed page.
            if (!isAddMore) {
                if (list != null) {
                    list.clear();
                }
            }
            listView.stopRefresh(true);// 停止刷新
            listView.stopLoadMore();// 停止加载
            list = mParser.parseCommentList(response);
            total = mParser.getTotalSize();
            // An empty page while appending rolls back the page number: for example, requesting
            // page 3 with no results sets pageNo back to 2, so the next load-more asks for page 3
            // again.
            if (isAddMore && (list == null || list.isEmpty())) {
                pageNo--;
            }
            // A refresh replaces the adapter's rows with this page; load-more appends, so the
            // adapter, not list, holds the accumulated rows.
            if (!isAddMore) {
                adapter.resetData(list);
            } else {
                adapter.addAll(list);
            }

            adapter.notifyDataSetChanged();
            showOrHideExceptionView();

        }

        @Override
        public void onFailure(Context context, Throwable error, String content) {
            super.onFailure(context, error, content);
            // Setting list to null is what makes showOrHideExceptionView show the error view.
            list = null;
            if (isAddMore) {
                pageNo--;
            }
            // Passes false, unlike the success path's true.
            listView.stopRefresh(false);
            listView.stopLoadMore();
            ToastUtils.showNetworkException(LeaveWordActivity.this);
            showOrHideExceptionView();
        }

    };


    // 统计页面
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, both at first start and on return from
        // ExactSeekActivity.
        pageNo = 1;
        loadData(false,currPosition);
        Mofang.onResume(this, "我的留言页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the resume call above so the page's statistics session is closed.
        Mofang.onPause(this);
    }
}
