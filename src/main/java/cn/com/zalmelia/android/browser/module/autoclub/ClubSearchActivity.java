/*
 * Searches clubs by name as the user types. Each text change resets paging to page 1 and requests
 * a JSON page of 20 results. The callback parses the response into tempList, and refreshUI
 * replaces (page 1) or extends (later pages) mDatas before handing it to the adapter. The paging
 * state mPageNum, isLoading and isLoadCompleted is shared by the scroll listeners and the
 * callback. onLoadMore advances the page and sets isLoading, and each callback clears it; a
 * failure or a JSON array response moves the page back so the next load-more asks again. Tapping a
 * result opens ClubInfoAndNewsActivity with the chosen club.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.browser.parser.InfoClubListParser;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.SoftInputUtils;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClubSearchActivity extends BaseMultiImgActivity implements
		View.OnClickListener, PullToRefreshListView.PullAndRefreshListViewListener , AdapterView.OnItemClickListener{

	private static final String TAG = ClubSearchActivity.class.getSimpleName();
	private EditText mSearchET  = null;
	private Button mCancelBtn = null;
	private PullToRefreshListView mListView = null;
	private ClubSearchResultAdapter mAdapter = null;
	/**
	 * Page numbers are 1-based. Every request path sets this before sending: typing and refresh
	 * set it to 1, and load-more increments it.
	 */
	private int mPageNum =0;
	/**
	 * Sent as pageSize and therefore the number of clubs each page request asks for.
	 */
	private final int PAGE_COUNT = 20;
	private InfoClubListParser mParser = null;
	   /** 数据列表 */
    private List<AutoClub> mDatas = new ArrayList<AutoClub>();
    
    /** 临时列表 */
    private List<AutoClub> tempList = null;
    /**
     * Set by onLoadMore and cleared by every callback, so a second load-more can't be sent while
     * one is in flight. Typing and refresh don't set it.
     */
    private boolean isLoading = false;
    /**
     * Becomes true once mDatas holds at least the parser's total size; onLoadMore then sends
     * nothing.
     */
    private boolean isLoadCompleted = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_search_layout);
	
		findView();
		initData();
	}
	
	
    private void findView() {
        mSearchET = (EditText) findViewById(R.id.edittext_search);
        mCancelBtn = (Button) findViewById(R.id.button_cancle);
        mCancelBtn.setOnClickListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.club_search_result_list);
        mListView.setPullLoadEnable(true);
        // The later call to setPullAndLoadMoreFeature(true, true) turns pull-to-refresh back on,
        // so the list ends up with both enabled.
        mListView.setPullRefreshEnable(false);
        mListView.setPullAndRefreshListViewListener(this);
        mListView.setOnItemClickListener(this);
        setPullAndLoadMoreFeature(true, true);
        
        mSearchET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {		
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			// Every edit sends a new page-1 request straight away, with no delay or cancelling of
			// earlier ones.
			@Override
			public void afterTextChanged(Editable s) {
				Logs.d(TAG, "afterTextChanged send Request");
				// 发送请求
				mPageNum = 1;
				requestData();
			}
		});
    }
    
    
    protected void requestData() {
    	String keyWord = mSearchET.getText().toString().trim();
    	// An empty or whitespace-only keyword sends no request, so clearing the box leaves the
    	// last results on screen.
    	if(!TextUtils.isEmpty(keyWord)){
    		// 传递请求参数
			String url = "http://clubs.example/club/getClubByCityOrRegionId.do"
					+ "?clubName="
					+ Uri.encode(keyWord)
					+ "&pageSize="+PAGE_COUNT+"&pageNo="
					+ mPageNum;
			// Request options come from CacheParams and the response goes to the shared callback.
			CacheParams cacheParams = new CacheParams(1,false);
	        AsyncDownloadUtils.getJson(getApplicationContext(),url, cacheParams, callback);
	        Logs.d(TAG, "url = "+url);
    	}
	}
    
    private void initData(){
    	mParser = new InfoClubListParser();
		mAdapter = new ClubSearchResultAdapter(getApplicationContext());
		mListView.setAdapter(mAdapter);
    }


	/**
	 * Example: page 1 returns 20 clubs, so mDatas is cleared and holds 20; load-more for page 2
	 * returns 20 more, so mDatas grows to 40.
	 */
	protected void refreshUI() {
		if (tempList == null || mAdapter == null) {
			return;
		}
		
		// 下拉刷新则清空原有数据
		if (mPageNum == 1) {
			mDatas.clear();
		}
		Logs.d(TAG, "refreshUI mDatas.size = "+mDatas.size());
		mDatas.addAll(tempList);
		// The adapter is handed the same mDatas list each time, then told to redraw.
		mAdapter.resetData(mDatas);
		mAdapter.notifyDataSetChanged();
	}
	
     /**
      * Both flags are pushed to the list view; onSuccess uses this to switch load-more off once
      * every result is shown.
      */
     private void setPullAndLoadMoreFeature(boolean canRefresh, boolean canLoadMore) {
        mListView.setPullRefreshEnable(canRefresh);
        mListView.setPullLoadEnable(canLoadMore);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancle:
			customFinish();
			break;
			default:
				break;
		}
	}


	@Override
	public void onRefresh() {
		 Logs.d(TAG, "onRefresh");
	        if (!isLoading) {
	            mPageNum = 1;
	            requestData();
	            setPullAndLoadMoreFeature(true, true);
	        }
	}


	@Override
	public void onLoadMore() {
		Logs.d(TAG, "onLoadMore");
		// The page is increased before the request; the callbacks move it back if no data arrives.
		if (!isLoadCompleted && !isLoading) {
			 mPageNum++;
			 isLoading = true;
			 requestData();
        }
	
	}
	
	private AsyncDownloadUtils.JsonHttpHandler callback = new AsyncDownloadUtils.JsonHttpHandler() {

        @Override
        public void onSuccess(int statusCode, JSONArray response) {
            Logs.d(TAG, "onSuccess JsonArray");
            isLoading = false;
            mListView.stopLoadMore();
            if (mPageNum > 1) {
                mPageNum--;
            }
        }

        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            Logs.d(TAG, "onSuccess JsonObject ");
            Logs.d(TAG, "response = "+response);
            isLoading = false;
            mListView.stopLoadMore();
            // 数据刷新
            tempList = mParser.parseClubList(response);
            if (tempList != null) {
                refreshUI();
                SoftInputUtils.closedSoftInput(ClubSearchActivity.this);
            }
            // Example: with a total of 45, pages 1 to 3 bring mDatas to 20, 40 and then 45; 45 >=
            // 45 turns load-more off and marks loading complete.
            if (mDatas.size() >= mParser.getTotalSize()) {
                Logs.i(TAG, "onSuccess 没有更多数据了~");
                setPullAndLoadMoreFeature(true, false);
                isLoadCompleted = true;
            }else{
                Logs.i(TAG, "onSuccess 还有数据");
            	isLoadCompleted = false;
            	setPullAndLoadMoreFeature(true, true);
            }
        }

        @Override
        public void onFailure(Context context, Throwable error, String content) {
            super.onFailure(context, error, content);
            Logs.d(TAG, "onFailure");
            isLoading = false;
            isLoadCompleted = false;
            mListView.stopLoadMore();
            if (mPageNum > 1) {
                mPageNum--;
            }
        }

    };


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,ClubInfoAndNewsActivity.class);
		
		// Positions from the list view include its header rows, so the header count is subtracted
		// to get the adapter index. If no club is found, the activity still starts, just without
		// the club extra.
		AutoClub club = mAdapter.getData(position - mListView.getHeaderViewsCount());
		if (club != null) {
        	intent.putExtra("club", club);
		}
		customStartActivity(intent);
		Logs.d(TAG, "club = "+club);
	}
	

    @Override
    protected void onResume() {
        super.onResume();
        // The page name given here is reported while the screen is in front; onPause pairs with
        // this call.
        Mofang.onResume(this, "车友会搜索页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
	

}
