package cn.com.zalmelia.android.browser.module.personal.systemmessage;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.CountUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.Config;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 系统通知列表
 */
public class SystemMessageActivity extends BaseMultiImgActivity {

    private static final String TAG = SystemMessageActivity.class.getSimpleName();
    private PullToRefreshListView listView;
    private SystemMessageAdapter adapter;
    private RelativeLayout noData;
    private ProgressBar loadingProgressBar;
    private LinearLayout exceptionView = null;//异常提示view
    private SystemMessageObj messageObj;
    private ArrayList<SystemMessage> datas = new ArrayList<SystemMessage>();
    private int pageNo;
    private int pageSize;
    private int pageCount;
    private int total;
    private String url = "?act=find&siteId=2&status=-1";
    private ImageView leftIv;
    private boolean isAddMore = false;

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.exceptionView:
                    pageNo = 1;
                    initData(false);
                    break;
                case R.id.top_banner_left_iv:
                    CountUtils.incCounterAsyn(Config.COUNTER_PERSONAL_CENTER);
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Env.isNightMode) {
            setContentView(R.layout.infor_center_system_message_activity_night);
        } else {
            setContentView(R.layout.infor_center_system_message_activity);
        }

        CountUtils.incCounterAsyn(Config.COUNTER_PERSONAL_CENTER);
        initView();
        setListener();
    }

    private void initView() {
        ((TextView) findViewById(R.id.top_banner_center_title)).setText(R.string.system_note);
        noData = (RelativeLayout) findViewById(R.id.nodata_layout);
        listView = (PullToRefreshListView) findViewById(R.id.system_msg_listview);
        leftIv = (ImageView) findViewById(R.id.top_banner_left_iv);
        exceptionView = (LinearLayout) findViewById(R.id.exceptionView);
        loadingProgressBar = (ProgressBar) findViewById(R.id.app_progressbar);
        adapter = new SystemMessageAdapter(this, imageFetcher);
        leftIv.setVisibility(View.VISIBLE);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        listView.setTimeTag("SystemMessageActivity");
        initData(false);
        adapter.setData(datas);
        listView.setAdapter(adapter);
    }

    public void setListener() {
        leftIv.setOnClickListener(onClickListener);
        exceptionView.setOnClickListener(onClickListener);
    }

    private void initData(boolean isAddMore) {
        this.isAddMore = isAddMore;
        if (datas != null && datas.size() <= 0) {
            Logs.i("123", "data size ==========" + datas.size());
            loadingProgressBar.setVisibility(View.VISIBLE);
        }
        Account account = AccountUtils.getLoginAccount(this);
        String url = "https://bip.example/intf/sysnotice.jsp?resp_enc=utf-8&act=find&siteId=2&status=-1"
                + "&typeIds=2004" + "&pageNo=" + pageNo + "&common_session_id=" + account.getSessionId();

        CacheParams cacheParams = new CacheParams(1, false);
        AsyncDownloadUtils.getJson(this, url, account.getSessionId(), cacheParams, httpHanler);
    }
    
    AsyncDownloadUtils.JsonHttpHandler httpHanler = new AsyncDownloadUtils.JsonHttpHandler() {
        @Override
        public void onSuccess(int statusCode, org.json.JSONObject json) {
            loadingProgressBar.setVisibility(View.INVISIBLE);
            if (null != json) {
                messageObj = SystemMessageUtil.getMyMessage(json);
                total = json.optInt("total");
            }
            Log.v("wb", String.valueOf(json));
            if (messageObj != null) {
                if (!isAddMore) {
                    datas.clear();
                }
                listView.stopRefresh(true);
                listView.stopLoadMore();
                if (null == messageObj.getMyMessages() || messageObj.getMyMessages().size() == 0) {
                    noData.setVisibility(View.VISIBLE);
                } else {
                    noData.setVisibility(View.GONE);
                }
                if (messageObj.getMyMessages() != null) {
                    datas.addAll(messageObj.getMyMessages());
                }
                pageNo = messageObj.getPageNo();
                pageCount = messageObj.getPageCount();
                total = messageObj.getTotal();
                adapter.setData(datas);
                adapter.notifyDataSetChanged();
                clearNewMsg();
            } else {
                ToastUtils.getDataFailure(SystemMessageActivity.this);
            }
            if (datas.size() >= total) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
            showOrHideExceptionView();
        }

        @Override
        public void onFailure(Context context, Throwable error, String content) {
            super.onFailure(context, error, content);
            if (isAddMore && pageNo > 1) {
                pageNo--;
            }
            loadingProgressBar.setVisibility(View.INVISIBLE);
            showOrHideExceptionView();
            listView.stopRefresh(false);
            listView.stopLoadMore();
            ToastUtils.showNetworkException(SystemMessageActivity.this);
        }
    };
    
    
    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        
        @Override
        public void onRefresh() {
            pageNo = 1;
            initData(false);
        }
        
        @Override
        public void onLoadMore() {
            pageNo++;
            initData(true);
        }
    };

    private void clearNewMsg() {
        Logs.i("123", "clearMSG");
        Account account = AccountUtils.getLoginAccount(this);
        String sessionId = account.getSessionId();
        String url = "http://mrobot.example/v3/bbs/setNewMsgState?messageType=1&typeIds=2004&req_enc=UTF-8&resp_enc=UTF-8";
        Map<String, String> headers = new HashMap<String, String>(); 
        headers.put("Cookie", "common_session_id=" + sessionId);
        
        AsyncHttpClient client = AsyncHttpClient.getHttpClientInstance();
        client.post(url, headers, null, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Logs.d(TAG, "success===" + content);
            }

            @Override
            public void onFailure(Throwable t, String content) {
                  Logs.i("123", "failed" + content);
            }
        });   
    }
    
    private void showOrHideExceptionView() {
        if (null == messageObj) {
            listView.setVisibility(View.INVISIBLE);
            exceptionView.setVisibility(View.VISIBLE);
        } else {
            if (datas != null && datas.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                exceptionView.setVisibility(View.INVISIBLE);
            } else {
                listView.setVisibility(View.INVISIBLE);
                exceptionView.setVisibility(View.INVISIBLE);
            }
        }
        adapter.notifyDataSetChanged();
        listView.stopLoadMore();
        if (!isAddMore) {
            listView.stopRefresh(true);
            listView.stopLoadMore();
        }
        loadingProgressBar.setVisibility(View.INVISIBLE);
    }
    
   @Override
   protected void onResume() {
       super.onResume();
       Mofang.onResume(this, "系统通知页");
   }
   
   @Override
   protected void onPause() {
       super.onPause();
       Mofang.onPause(this);
   }

}
