/*
 * Loads one page of the user's followed accounts ("friend") or followers ("fans"), chosen by the
 * "type" argument, and shows them in a pull-to-refresh list. initData builds the request from the
 * logged-in account, and jsonHandler parses the reply with getDataFromJson. setData then replaces
 * or extends the shared data list that MyFriendsListAdapter renders. Refresh, retry from the error
 * view and onResume all reset to page 1 and replace the list; load-more advances pageNo and
 * appends. Depending on the outcome, the fragment shows a spinner, a per-type empty layout or an
 * error view.
 */
package cn.com.zalmelia.android.browser.module.personal.myfriends;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.model.Friend;
import cn.com.zalmelia.android.browser.model.FriendResult;
import cn.com.zalmelia.android.browser.module.personal.OthersHomeActivity;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.framework.http.client.CacheParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyfriendsFragment extends BaseMultiImgFragment {
    private static final String TAG =MyfriendsFragment.class.getSimpleName();
    
    public final static int MESSAGE_LISTVIEW_GET_DATA = 0;

    /**
     * Final and changed only in place (clear and addAll), because the adapter holds this same list
     * object.
     */
    private final ArrayList<Friend> data = new ArrayList<Friend>();
    private MyFriendsListAdapter adapter;
    // 是否加载更多
    private boolean isLoadMore =false;
    /**
     * Page numbers start at 1; every path except load-more resets this to 1.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Static, so the friend and fans instances share one value, which every parsed response
     * overwrites.
     */
    private static int total;
    private int pageCount;
   
    private RelativeLayout noFans;
    private RelativeLayout noFriend;

    private String type;
    private ImageFetcher fetcher;
    private PullToRefreshListView listView;
    private ProgressBar progressbar;
    private LinearLayout exception;

    /**
     * type is expected to be "friend" or "fans"; the request URL and the empty-state layout both
     * branch on it.
     */
    public static MyfriendsFragment newInstance(String type){
    	MyfriendsFragment newFragment = new MyfriendsFragment();
    	Bundle bundle = new Bundle();
    	bundle.putString("type", type);
    	newFragment.setArguments(bundle);
    	return newFragment;
    }
    
    /**
     * 设置数据并刷新列表
     * @param friendResult
     */
    private void setData(FriendResult friendResult) {
        if(friendResult != null){
            // getNumber turns null or empty into "0" so Integer.valueOf receives digits; here the
            // value always comes from String.valueOf of an int.
            total = Integer.valueOf(getNumber(friendResult.getTotal()));
            // Example: total 45 with pageSize 20 gives 45/20+1 = 3.
            pageCount = total/pageSize +1;
            ArrayList<Friend> items = friendResult.getFriendList();
            if(items != null && items.size() >0){
                // A fresh load replaces the list, and load-more appends to it; both paths hide the
                // empty layouts.
                if (!isLoadMore) {
                    data.clear();
                    data.addAll(items);
                } else {
                    data.addAll(items);
                }
                noFans.setVisibility(View.GONE);
                noFriend.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }else if(!isLoadMore){
                // compareTo == 0 tests string equality; any type other than "friend" shows the
                // followers layout.
                if(type.compareTo("friend") == 0){
                    noFriend.setVisibility(View.VISIBLE);
                    noFans.setVisibility(View.GONE);
                }else{
                    noFans.setVisibility(View.VISIBLE);
                    noFriend.setVisibility(View.GONE);
                }
                listView.setVisibility(View.GONE);
            }
           
        }
    }
    
    private String getNumber(String number){
        if(number == null || "".equals(number)){
            return "0";
        }else{
            return number;
        }
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        setLoadedImgSize((int) getResources().getDimension(R.dimen.small_img_list_w),(int) getResources().getDimension(R.dimen.small_img_list_h));
		super.onCreate(savedInstanceState);
		setLoadingImgSize((int) getResources().getDimension(R.dimen.small_img_list_bg_w), (int)getResources().getDimension(R.dimen.small_img_list_bg_h),R.drawable.app_thumb_default_80_60);
		// Arguments come from newInstance; building the fragment any other way leaves getArguments
		// null here.
		type = getArguments().getString("type");
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	 View view;
    	if(Env.isNightMode){
    		 view = inflater.inflate(R.layout.app_my_friend_attention_night, null);
    	}else{
    		 view = inflater.inflate(R.layout.app_my_friend_attention, null);
    	}
    	
        initView(view);
        return view;
    }

    // 请求关注或粉丝列表数据
    private void initData(boolean isLoadMoreData){
        
        // Stored before the request so the response handlers can tell replace from append.
        isLoadMore = isLoadMoreData;
        
            // The spinner appears only while the list is still empty; refreshing a filled list
            // relies on the pull header instead.
            if (data != null && data.size() <= 0) {
                progressbar.setVisibility(View.VISIBLE);
            }
        Account account = AccountUtils.getLoginAccount(getActivity());
        // With no logged-in account, or a missing user id or session id, no request is sent and
        // neither handler runs.
        if (account != null) {
            String accountId = account.getUserId();
            String sessionId = account.getSessionId();
            if (accountId != null && sessionId != null) {
                 
                String requestUrl = null;
                // The two requests differ only in the act parameter, findFocus versus findFocusBy;
                // any other type leaves requestUrl null.
                if(type.compareTo("friend") == 0){
                    requestUrl ="http://my.carclub.example/intf/app/focus.jsp?resp_enc=utf-8&accountId="+accountId + "&act=findFocus&pageNo="+pageNo+"&pageSize="+ pageSize;
                }else if(type.compareTo("fans") == 0){
                    requestUrl = "http://my.carclub.example/intf/app/focus.jsp?resp_enc=utf-8&accountId="+accountId +"&act=findFocusBy&pageNo="+pageNo+"&pageSize=" + pageSize;
                }
                CacheParams cacheParams = new CacheParams(1, false);
                AsyncDownloadUtils.getJson(getActivity(), requestUrl, sessionId, cacheParams, jsonHandler);
            }
        }
        
    }
    
    private AsyncDownloadUtils.JsonHttpHandler jsonHandler = new AsyncDownloadUtils.JsonHttpHandler() {
        @Override
        public void onSuccess(int statusCode, JSONObject response) {
             // A null response changes nothing on screen, including the spinner.
             if (response != null) {
                 progressbar.setVisibility(View.GONE);
                 listView.setVisibility(View.VISIBLE);
                 // Refresh is stopped with true here and with false in onFailure.
                 listView.stopRefresh(true); 
                 listView.stopLoadMore();
                 FriendResult  friendResult= getDataFromJson(response);
                 if(friendResult != null){
                     setData(friendResult);
                 }
                 exception.setVisibility(View.GONE); 
             }
        }
        
        @Override
        public void onFailure(Context context, Throwable error, String content) {
            // Failure hides the list and both empty layouts and shows the error view; tapping that
            // view retries page 1.
            listView.setVisibility(View.GONE); 
            listView.stopRefresh(false); 
            listView.stopLoadMore();
            progressbar.setVisibility(View.GONE);
            exception.setVisibility(View.VISIBLE);
            noFans.setVisibility(View.GONE);
            noFriend.setVisibility(View.GONE);
            ToastUtils.showNetworkException(getActivity());
        }
    };
    
    private void initView(View view) {
        exception = (LinearLayout)view.findViewById(R.id.exceptionView);
        noFriend = (RelativeLayout)view.findViewById(R.id.nofriend_layout);
        noFans = (RelativeLayout)view.findViewById(R.id.nofans_layout);
                
        progressbar = (ProgressBar)view.findViewById(R.id.app_progressbar);
        progressbar.setVisibility(View.GONE);
        
        // 初始化imagefetcher
        fetcher = ImageFetcherUtils.instanceImageFecher(getActivity(), getChildFragmentManager(), null);
        
        listView = (PullToRefreshListView) view.findViewById(R.id.attention_listview);
        listView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // Tag includes the type, so the two instances use different tags.
        listView.setTimeTag("myfriend"+type);
       
        
        initData(false);
        adapter = new MyFriendsListAdapter(getActivity(), data);
        adapter.setImageFetcher(fetcher);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Bundle bundle =new Bundle();
            	// List positions are one ahead of data indexes: position 1 opens data.get(0).
            	String userID = data.get(position-1).getId();
            	String nickName = data.get(position-1).getName();
                bundle.putString("userId", userID);
                bundle.putString("nickName", nickName);
                IntentUtils.startActivity(getActivity(), OthersHomeActivity.class, bundle);
            }
        });
        exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry always starts over from page 1, replacing the list.
                pageNo = 1;
                initData(false);
            }
        });
    }
    
    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener =new PullToRefreshListView.PullAndRefreshListViewListener() {

        @Override
        public void onRefresh() {
            pageNo = 1;
            initData(false);
        }

        @Override
        public void onLoadMore() {
           // Example: after page 1 has loaded, pageNo becomes 2 and its rows are appended.
           pageNo +=1;
           initData(true);
        }
    };
    
    @Override
    public void onResume() {
        // Coming back to the screen reloads page 1 and replaces whatever was shown.
        pageNo = 1;
        initData(false);
        super.onResume();
    }

    // 将List 数据添加到 bean 中
    private FriendResult getDataFromJson(JSONObject objJson) {
        FriendResult friendResult = new FriendResult();
        // optInt returns 0 for a missing or non-numeric key, so these fields are always numeric
        // strings.
        friendResult.setPageNo(String.valueOf(objJson.optInt("pageNo")));
        friendResult.setPageSize(String.valueOf(objJson.optInt("pageSize")));
        friendResult.setTotal(String.valueOf(objJson.optInt("total")));
        // Written here as well, before setData parses the same total from friendResult.
        total = objJson.optInt("total");
        ArrayList<Friend> myFriend = new ArrayList<Friend>();

        JSONArray jsonArray =null;
        if(objJson != null && !"".equals(objJson)){
            jsonArray = objJson.optJSONArray("resultList");
        }
        int len = jsonArray != null ? jsonArray.length() : 0;
        for (int i = 0; i < len; i++) {
            Friend friend = new Friend();
            JSONObject obj;
            // A JSONException skips only the current element; the loop goes on with the next one.
            try {
                obj = (JSONObject) jsonArray.get(i);
                if (obj != null) {
                    // accountId is read as an int, so a missing id becomes "0".
                    String userId = String.valueOf(obj.optInt("accountId"));
                    String headImagUrl = obj.optString("image");
                    String nickName = obj.optString("nickName");
                    String attentionNum = String.valueOf(obj.optInt("focusNum"));
                    String fansNum = String.valueOf(obj.optInt("fanNum"));
                    if (userId != null && !"".equals(userId)) {
                        friend.setId(userId);
                    }
                    // The avatar URL is set only when non-empty; otherwise Friend keeps its
                    // default value.
                    if (headImagUrl != null && !"".equals(headImagUrl)) {
                        friend.setAvatarUrl(headImagUrl);
                    }
                    friend.setName(nickName);
                    friend.setAttentionNum(attentionNum);
                    friend.setFansNum(fansNum);
                    myFriend.add(friend);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        friendResult.setFriendtList(myFriend);
        // data still holds the previous rows, because setData runs after this method. Example with
        // total 45: the first load-more has 20 + 20 = 40 < 45, so load-more stays on; the next has
        // 40 + 5 = 45, which is not below 45, so it is turned off.
        if((isLoadMore ? data.size() : 0) + len < total){
            listView.setPullLoadEnable(true);
        }else{
            listView.setPullLoadEnable(false);
        }
        return friendResult;
    }
    
}
