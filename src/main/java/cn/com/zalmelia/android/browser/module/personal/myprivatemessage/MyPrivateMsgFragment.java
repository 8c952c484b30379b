/*
 * Displays one paged private-message list, received or sent depending on the "type" argument,
 * loaded from the forum message-list API with the logged-in user's session. initView picks the URL
 * and adapter by type and starts the first load. onResume, the retry view and pull-to-refresh all
 * reload page 1 and replace the list, while load-more advances pageNo and appends. jsonHandler
 * sends each response to the matching parser and then to the empty-state logic, or shows the
 * exception view on failure. The server's page number and total decide whether load-more stays
 * enabled.
 */
package cn.com.zalmelia.android.browser.module.personal.myprivatemessage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPrivateMsgFragment extends BaseMultiImgFragment {
    /**
     * Set from the arguments in onCreate. Most branches compare it with "send", so any other value
     * takes the received path.
     */
    private String type;
    private RelativeLayout noReceive;
    private RelativeLayout noSend;
    /**
     * Both lists are handed to the adapters by reference and only mutated in place, so the
     * adapters see new rows after notifyDataSetChanged.
     */
    private final ArrayList<MyReceivePrivateMsg> receiveData=new ArrayList<MyReceivePrivateMsg>();
    private final ArrayList<MySendPrivateMsg> sendData = new ArrayList<MySendPrivateMsg>();
    /**
     * Remembers the mode of the last initData call, so the response parser knows whether to append
     * or to replace.
     */
    private boolean isLoadMore=false;
    /**
     * One-based. It is overwritten by the server's pageNo on every successful response.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Static and written by every response parse. Load-more is disabled once the list size reaches
     * it.
     */
    private static int total;
    private int pageCount;
    private ProgressBar progressbar;
    private LinearLayout exception;
    public static final int MESSAGE_LISTVIEW_GET_DATA=0;
    /**
     * Base query chosen in initView. initData appends "&pageNo=" plus the current page.
     */
    private String url;
    private MyPrivateReceiveMsgAdapter receiveAdapter;
    private MyPrivateSendMsgAdapter sendAdapter;
    private PullToRefreshListView listView;
    private ImageFetcher fetcher;

    /**
     * Stores the type in the fragment arguments, which the framework keeps across recreation;
     * onCreate reads it back.
     */
    public static MyPrivateMsgFragment newInstance(String type){
        MyPrivateMsgFragment f = new MyPrivateMsgFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        f.setArguments(args);
        return f;
    }

    /**
     * When the list has rows, it refreshes the adapter and hides both placeholders. Otherwise it
     * shows the placeholder that matches type and hides the list. The list is made visible again
     * only by jsonHandler.onSuccess, before this runs.
     */
    private void setReceiveData() {
        if (receiveData != null) {
            if (receiveData != null
                    && receiveData.size() > 0) {
                receiveAdapter.notifyDataSetChanged();
                noReceive.setVisibility(View.GONE);
                noSend.setVisibility(View.GONE);
            } else {
                if (type.compareTo("send") == 0) {
                    noSend.setVisibility(View.VISIBLE);
                    noReceive.setVisibility(View.GONE);
                } else {
                    noReceive.setVisibility(View.VISIBLE);
                    noSend.setVisibility(View.GONE);
                }
                listView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same empty-state logic as setReceiveData, applied to the sent list and adapter.
     */
    private void setSendData() {
        if (sendData != null) {
            if (sendData != null
                    && sendData.size() > 0) {
                sendAdapter.notifyDataSetChanged();
                noReceive.setVisibility(View.GONE);
                noSend.setVisibility(View.GONE);
            } else {
                if (type.compareTo("send") == 0) {
                    noSend.setVisibility(View.VISIBLE);
                    noReceive.setVisibility(View.GONE);
                } else {
                    noReceive.setVisibility(View.VISIBLE);
                    noSend.setVisibility(View.GONE);
                }
                listView.setVisibility(View.GONE);
            }
        }
    }

    @SuppressWarnings("unused")
    private String getNumber(String num) {
        // Maps null or the empty string to "0" and returns any other value unchanged.
        return (num == null || "".equals(num)) ? "0" : num;
    }

    @Override
    public void onResume() {
        // Resets to the first page and reloads with replace mode on every resume, so returning to
        // the tab shows fresh data.
        pageNo = 1;
        initData(false);
        super.onResume();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Image sizes come from dimension resources, which are float pixels cast to int and
        // therefore truncated.
        setLoadedImgSize((int)(getResources().getDimension(R.dimen.small_img_list_w)),
                (int)(getResources().getDimension(R.dimen.small_img_list_h)));
        super.onCreate(savedInstanceState);
        setLoadingImgSize((int)(getResources().getDimension(R.dimen.small_img_list_bg_w)),
                (int)(getResources().getDimension(R.dimen.small_img_list_bg_h)), R.drawable.app_thumb_default_80_60);
        Bundle bundle=getArguments();
        // newInstance always supplies these arguments. A fragment created any other way would have
        // no bundle here.
        type=bundle.getString("type");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = null;
        if (Env.isNightMode) {
            // Inflated without a parent, so the container's layout params are not applied to the
            // root view.
            view = inflater.inflate(R.layout.app_private_message_night, null);
        } else {
            view = inflater.inflate(R.layout.app_private_message, null);
        }
        initView(view);
        return view;
    }

    /**
     * The spinner is shown only while the list for this type is empty, so refresh and load-more
     * keep the existing rows on screen. A request is sent only when an account is logged in with
     * both a user id and a session id; otherwise nothing is sent and the spinner stays up. Example
     * request for the second page: url + "&pageNo=2".
     */
    private void initData(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        if(type.compareTo("send")==0 && sendData!=null && sendData.size()<=0) {
            progressbar.setVisibility(View.VISIBLE);
        }
        else if(type.compareTo("receive")==0 && receiveData!=null && receiveData.size()<=0){
            progressbar.setVisibility(View.VISIBLE);
        }
        Account account = AccountUtils.getLoginAccount(getActivity());
        if (null != account) {
            String userId = account.getUserId();
            String submitCode = account.getSessionId();
            if (userId != null && submitCode != null) {
                CacheParams cacheParams = new CacheParams(1, false);
                AsyncDownloadUtils.getJson(getActivity(), url + "&pageNo=" + pageNo, account.getSessionId(), cacheParams, jsonHandler);
            }
        }
    }

    /**
     * The order matters: views are looked up first, then the type-specific URL and adapter are
     * set, then initData runs, because initData needs progressbar and url to be assigned.
     */
    private void initView(View view){
        noReceive=(RelativeLayout)view.findViewById(R.id.noreceive_layout);
        noSend = (RelativeLayout) view.findViewById(R.id.nosend_layout);
        exception=(LinearLayout)view.findViewById(R.id.exceptionView);
        progressbar=(ProgressBar)view.findViewById(R.id.app_progressbar);
        progressbar.setVisibility(View.GONE);
        fetcher = ImageFetcherUtils.instanceImageFecher(getActivity(), getChildFragmentManager(), null);
        listView=(PullToRefreshListView)view.findViewById(R.id.attention_listview);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // The tag differs per type, for example "MyPrivateMsgFragmentsend", so the two tabs never
        // share one.
        listView.setTimeTag(MyPrivateMsgFragment.class.getSimpleName()+type);
        listView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        if(type.compareTo("send")==0) {
            // The two URLs differ only in the type parameter, 0 for sent and 1 for received.
            // pageSize is fixed at 20 in the query.
            url = "http://api.forum.example/v3/bbs/getMessageList?resp_enc=utf-8&type=0&siteId=2&status=-1&pageSize=20&messageType=2";
            sendAdapter = new MyPrivateSendMsgAdapter(getActivity(), sendData);
            listView.setAdapter(sendAdapter);
        }
        else{
            url = "http://api.forum.example/v3/bbs/getMessageList?resp_enc=utf-8&type=1&siteId=2&status=-1&pageSize=20&messageType=2";
            receiveAdapter = new MyPrivateReceiveMsgAdapter(getActivity(), receiveData);
            // Only the received adapter gets the image fetcher, because it loads sender avatars.
            receiveAdapter.setImageFetcher(fetcher);
            listView.setAdapter(receiveAdapter);
        }
        initData(false);
        exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Retrying after a failure starts again from page 1 in replace mode.
                pageNo = 1;
                initData(false);
            }
        });
    }

    /**
     * 获取收到的私信数据接口
     * @param response
     */
    private void getReceiveData(JSONObject response){
        JSONArray topicList=null;
        // The server's paging values overwrite the local state before the rows are parsed. A
        // missing key yields 0, and with total 0 the size check below disables load-more.
        pageNo=response.optInt("pageNo");
        pageSize=response.optInt("pageSize");
        total=response.optInt("total");
        pageCount=response.optInt("pageCount");
        if(response!=null && !"".equals(response)){
            topicList=response.optJSONArray("resultList");
        }
        int length=topicList==null?0:topicList.length();
        // A first load or refresh replaces the rows, while load-more appends to them.
        if(!isLoadMore){
            receiveData.clear();
        }
        for (int i=0;i<length;i++){
            // Missing fields fall back to 0 or the empty string through the opt getters. A
            // JSONException skips only that entry.
            MyReceivePrivateMsg Bean=new MyReceivePrivateMsg();
            try {
                JSONObject jsonobject=(JSONObject)topicList.get(i);
                if(jsonobject!=null){
                    Bean.setId(jsonobject.optInt("id"));
                    Bean.setAccountId(jsonobject.optInt("accountId"));
                    Bean.setContent(jsonobject.optString("content"));
                    Bean.setCreateAt(jsonobject.optLong("createTime"));
                    Bean.setSenderId(jsonobject.optInt("senderId"));
                    Bean.setStatus(jsonobject.optInt("status"));
                    Bean.setReplyId(jsonobject.optInt("replyId"));
                    Bean.setShowStatus(jsonobject.optInt("showStatus"));
                    receiveData.add(Bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Example: with total 45, the list holds 40 rows after page 2, so load-more stays on;
        // after page 3 it holds 45, so load-more is turned off.
        if(receiveData.size()>=total)
            listView.setPullLoadEnable(false);
        else
            listView.setPullLoadEnable(true);
        // adapter中的notify方法
        receiveAdapter.notifyDataSetChanged();
    }

    /**
     *	获取发出的私信数据接口
     * @param response
     */
    private void getSendData(JSONObject response){
        JSONArray topicList=null;
        Logs.i("123", "" + response);
        pageNo=response.optInt("pageNo");
        pageSize=response.optInt("pageSize");
        total=response.optInt("total");
        pageCount=response.optInt("pageCount");
        if(response!=null && !"".equals(response)){
            topicList=response.optJSONArray("resultList");
        }
        if(!isLoadMore){
            sendData.clear();
        }
        int length=topicList==null?0:topicList.length();
        for (int i=0;i<length;i++){
            MySendPrivateMsg Bean=new MySendPrivateMsg();
            try {
                JSONObject jsonobject=(JSONObject)topicList.get(i);
                if(jsonobject!=null){
                    Bean.setId(jsonobject.optInt("id"));
                    Bean.setAccountId(jsonobject.optInt("accountId"));
                    Bean.setContent(jsonobject.optString("content"));
                    Bean.setCreateAt(jsonobject.optLong("createTime"));
                    Bean.setReceiverId(jsonobject.optInt("receiverId"));
                    sendData.add(Bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(sendData.size()>=total)
            listView.setPullLoadEnable(false);
        else
            listView.setPullLoadEnable(true);
    }

    /**
     * A non-null response hides the spinner, shows the list and ends both pull states before
     * parsing. Parsing must come before the empty-state call, because that call reads the list
     * size. A null response changes nothing, so the spinner and pull indicators stay as they were.
     */
    private AsyncDownloadUtils.JsonHttpHandler jsonHandler=new AsyncDownloadUtils.JsonHttpHandler(){
        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            if (response != null) {
                progressbar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listView.stopRefresh(true);
                listView.stopLoadMore();
                if(type.compareTo("send")==0) {
                    getSendData(response);
                }
                else
                    getReceiveData(response);
                if (type.compareTo("send") == 0) {
                    setSendData();
                } else {
                    setReceiveData();
                }
                exception.setVisibility(View.GONE);
            }
        }
        @Override
        public void onFailure(Context context, Throwable e, String errorResponse) {
            // On failure the list is hidden and the tappable exception view is shown, and tapping
            // it reloads page 1.
            listView.setVisibility(View.GONE);
            listView.stopRefresh(false);
            listView.stopLoadMore();
            progressbar.setVisibility(View.GONE);
            exception.setVisibility(View.VISIBLE);
            ToastUtils.showNetworkException(getActivity());
        }
    };

    /**
     * Both actions switch load-more off until the response re-enables it against total, so a
     * second page request cannot start while one is pending.
     */
    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener=new PullToRefreshListView.PullAndRefreshListViewListener(){
        @Override
        public void onRefresh() {
            pageNo=1;
            initData(false);
            listView.setPullLoadEnable(false);
        }

        @Override
        public void onLoadMore() {
            // Incremented before the request. After page 1, load-more asks for page 2, and the
            // response's pageNo then overwrites this value.
            pageNo++;
            initData(true);
            listView.setPullLoadEnable(false);
        }
    };
}
