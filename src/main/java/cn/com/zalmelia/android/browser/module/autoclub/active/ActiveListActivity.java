/*
 * Shows a paged list of one club's activities with pull-to-refresh and load-more. The club id
 * comes from the intent. requestNetData builds a URL with page size 20 and mPageNum, sends it with
 * or without a session depending on login, and records which one in reqType. The shared callback
 * clears the loading flags and passes the JSON object to handleResponse. handleResponse parses it
 * into tempList, merges it into mDatas through refreshUI (page 1 replaces, later pages append) and
 * compares the merged size with the server total to decide whether more pages exist. isLoading,
 * isLoadCompleted and isRefreshOrLoadMore keep pull gestures from overlapping requests, and they
 * choose between the full-screen progress and error views and the list's own indicators.
 */
package cn.com.zalmelia.android.browser.module.autoclub.active;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.ClubActive;
import cn.com.zalmelia.android.browser.model.event.ActiveJoinSuccessEvent;
import cn.com.zalmelia.android.browser.model.event.LoginSuccessEvent;
import cn.com.zalmelia.android.browser.parser.ActiveListParser;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车友会活动列表页面
 */
public class ActiveListActivity extends BaseMultiImgActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshListView.PullAndRefreshListViewListener {
	private static final String TAG = ActiveListActivity.class.getSimpleName();
	private ImageView mTopBackIV = null;
	private TextView mTopTitleTV = null;
	private PullToRefreshListView mListView = null;
	private LinearLayout mExceptionView = null;
	private ProgressBar mProgressBar = null;
	private ActiveListAdapter mAdapter = null;
	private List<ClubActive> mDatas = new ArrayList<ClubActive>();
	private List<ClubActive> tempList = new ArrayList<ClubActive>();
	// 当前俱乐部id
	private long mClubId = -1;
	/**
	 * Holds PARAM_NO_SESSION or PARAM_COMPLETE, set by the last request sent. While it is still
	 * -1, handleResponse does nothing.
	 */
	private int reqType = -1;
	// 是否正在加载网络数据
	private boolean isLoading = false;
	// 是否正在下拉加载
	private boolean isRefreshOrLoadMore = false;
	private ActiveListParser mParser = null;
	/**
	 * Set once mDatas reaches the server total. It blocks onLoadMore until a later response or a
	 * failure clears it.
	 */
	private boolean isLoadCompleted = false;
	private static final int PAGE_COUNT = 20;
	/**
	 * A 1-based page number. It is raised before a load-more request and lowered again if that
	 * request fails.
	 */
	private int mPageNum = 1;
	private static final int PARAM_NO_SESSION = 1;  //无session
	private static final int PARAM_COMPLETE = 2;  //有session

	public void onCreate(Bundle savedInstanceState) {
		setLoadedImgSize(
				(int) getResources().getDimension(R.dimen.small_img_list_w),
				(int) getResources().getDimension(R.dimen.small_img_list_h));
		super.onCreate(savedInstanceState);
		imageFetcher.setImageSize(
				(int) getResources().getDimension(R.dimen.big_img_list_w),
				(int) getResources().getDimension(R.dimen.big_img_list_h));
		setContentView(R.layout.activity_activelist_layout);
		findView();
		initData();
		BusProvider.getEventBusInstance().register(this);
	}

	private void findView() {
		Intent intent = getIntent();
		if (intent != null) {
			mClubId = intent.getLongExtra("clubId", -1);
		}
		mTopBackIV = (ImageView) findViewById(R.id.top_banner_left_iv);
		mTopBackIV.setVisibility(View.VISIBLE);
		mTopTitleTV = (TextView) findViewById(R.id.top_banner_center_title);
		mTopTitleTV.setText(R.string.active_txt);
		mListView = (PullToRefreshListView) findViewById(R.id.activelsit_listview);
		mListView.setTimeTag("ActiveListActivity/"+mClubId);
		mExceptionView = (LinearLayout) findViewById(R.id.exceptionView);
		mProgressBar = (ProgressBar) findViewById(R.id.app_progressbar);
		mExceptionView.setOnClickListener(this);
		mListView.setPullAndRefreshListViewListener(this);
		mTopBackIV.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		setPullAndLoadMoreFeature(true, true);
	}

	/**
	 * Showing the progress bar also hides the error view, so the two are never visible together.
	 */
	private void setProgressBarVisible(int code) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(code);
		}

		if (code == View.VISIBLE) {
			setErrorViewVisible(View.GONE);
		}
	}

	private void setErrorViewVisible(int code) {
		if (mExceptionView != null) {
			mExceptionView.setVisibility(code);
		}
	}

	private void initData() {
		mParser = new ActiveListParser();
		if (mDatas == null) {
			mDatas = new ArrayList<ClubActive>();
		}
		mAdapter = new ActiveListAdapter(getApplicationContext());
		mAdapter.setImageFetcher(imageFetcher);
		mListView.setAdapter(mAdapter);
		requestNetData();
	}

	private void requestNetData() {
	    Logs.i(TAG, "requestNetData");
		// Only first loads and retries show the full-screen progress bar. Pull gestures rely on
		// the list's own header and footer indicators instead.
		if (!isRefreshOrLoadMore) {
			setProgressBarVisible(View.VISIBLE);
			setErrorViewVisible(View.GONE);
		}
		try {
			CacheParams cacheParams = new CacheParams(
					1, false);
			String url = "http://club.example/activity/listActivityByClubId.do?";
			String sessionId = "";
			if (AccountUtils
					.getLoginAccount(getApplicationContext()) != null) {
				sessionId = AccountUtils
						.getLoginAccount(getApplicationContext()).getSessionId();
			}
			Logs.d(TAG, "sessionId = " + sessionId);
			// When the intent had no clubId (so it is -1), neither branch runs and no request is
			// sent. In that case no callback hides the progress bar shown above.
			if (mClubId != -1 && "".equals(sessionId)) {
				reqType = PARAM_NO_SESSION;
				// For club 7 on page 2 this gives
				// "...listActivityByClubId.do?clubId=7&pageSize=20&pageNo=2".
				url = url + "clubId=" + mClubId + "&pageSize=" + PAGE_COUNT
						+ "&pageNo=" + mPageNum;
				AsyncDownloadUtils.getJson(getApplicationContext(), url,
						cacheParams, callback);
				Logs.d(TAG, "无session url = " + url);
				isLoading = true;
			} else if (mClubId != -1 && !"".equals(sessionId)) {
				reqType = PARAM_COMPLETE;
				url = url + "clubId=" + mClubId + "&pageSize=" + PAGE_COUNT
						+ "&pageNo=" + mPageNum;
				AsyncDownloadUtils.getJson(getApplicationContext(), url,
						sessionId, cacheParams, callback);
				Logs.d(TAG, "有session url = " + url);
				isLoading = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	AsyncDownloadUtils.JsonHttpHandler callback = new AsyncDownloadUtils.JsonHttpHandler() {
		@Override
		public void onSuccess(int statusCode, JSONArray jA) {
			isLoading = false;
			stopLoadMoreOrRefresh(true);
			ActiveListActivity.this.setProgressBarVisible(View.GONE);
			isRefreshOrLoadMore = false;
			Logs.d(TAG, "onSuccess jA ");
		}

		@Override
		public void onSuccess(int statusCode, JSONObject jO) {
			isLoading = false;
			stopLoadMoreOrRefresh(true);
			ActiveListActivity.this.setProgressBarVisible(View.GONE);
			isRefreshOrLoadMore = false;
			Logs.d(TAG, "onSuccess jO");
			handleResponse(jO);
		}

		@Override
		public void onFailure(Context context, Throwable error, String content) {
			super.onFailure(context, error, content);
			isLoading = false;
			// Clearing isLoadCompleted on failure lets load-more be tried again.
			isLoadCompleted = false;
			stopLoadMoreOrRefresh(false);
			// A failed first load or retry shows the error view, which reloads from page 1 when
			// tapped. A failed load-more or refresh hides neither view. If it was a load-more,
			// mPageNum rolls back, so the same page is requested next time.
			if (!isRefreshOrLoadMore) {
				setProgressBarVisible(View.GONE);
				setErrorViewVisible(View.VISIBLE);
			} else if (mPageNum > 1) {
				mPageNum--;
			}
			isRefreshOrLoadMore = false;
			Logs.e(TAG, "sessionId content = " + content);
		}
	};

	protected void handleResponse(JSONObject jO) {
		// The two branches differ only in how they judge completion. For example, with a total of
		// 45: after page 1, 20 items means more remain; after page 3, 45 items means complete, and
		// load-more is turned off.
		if (reqType == PARAM_NO_SESSION) {
			tempList.clear();
			// clear() empties the previous list object before the parser's new list replaces it.
			tempList = mParser.parseClubActiveList(jO);
			// refreshUI must run before the size check, because the check compares the merged
			// mDatas, not just this page.
			refreshUI();
			if (mDatas != null) {
				Logs.d(TAG, "mDatas : " + mDatas);
			}
			if (mDatas.size() < mParser.getTotalSize()) {
				Logs.i(TAG, "no sessionid onSuccess 还有数据");
				isLoadCompleted = false;
			} else {
				Logs.i(TAG, "no sessionid onSuccess 没有更多数据了~");
				isLoadCompleted = true;
				setPullAndLoadMoreFeature(true, false);
			}
		} else if (reqType == PARAM_COMPLETE) {
			tempList.clear();
			tempList = mParser.parseClubActiveList(jO);
			refreshUI();

			if (mDatas != null) {
				Logs.d(TAG, "mDatas : " + mDatas);
			}

			if (mDatas.size() == mParser.getTotalSize()) {
				Logs.i(TAG, "with sessionId onSuccess 没有更多数据了~");
				setPullAndLoadMoreFeature(true, false);
				isLoadCompleted = true;
			} else {
				Logs.d(TAG, "with sessionId onSuccess 还有数据");
				isLoadCompleted = false;
			}
		}

	}

	@Deprecated
	private void prepareTestData() {
		for (int i = 0; i < 8; i++) {
			mDatas.add(new ClubActive());
		}
		if (mDatas != null && mAdapter != null) {
			mAdapter.resetData(mDatas);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void refreshUI() {
		if (tempList != null && mDatas != null && mAdapter != null) {
			// Page 1 replaces the whole list, which covers a refresh, a retry and the event
			// reloads. Any other page appends.
			if (mPageNum == 1) {
				mDatas.clear();
			}
			mDatas.addAll(tempList);
			mAdapter.resetData(mDatas);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "车友会活动页");
	}

	/**
	 * Reloads from page 1 after a join, so the list shows the updated joined state.
	 */
	public void onEvent(ActiveJoinSuccessEvent event) {
		if (event != null) {
			mPageNum = 1;
			requestNetData();
		}
	}

	public void onEvent(LoginSuccessEvent event) {
		if (event != null) {
			mPageNum = 1;
			requestNetData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_banner_left_iv:
			customFinish();
			break;
		case R.id.exceptionView:
			mPageNum = 1;
			requestNetData();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ActiveDetailActivity.class);
		// The position is reduced by the header count, because the pull-to-refresh list counts its
		// header views in item positions.
		ClubActive active = mDatas.get(position
				- mListView.getHeaderViewsCount());
		if (active != null) {
			intent.putExtra("ClubActive_bean", active);
		}

		customStartActivity(intent);
	}

	private void stopLoadMoreOrRefresh(boolean result) {
		// Both indicators are stopped whichever gesture started the request, and the success flag
		// goes only to stopRefresh.
		mListView.stopRefresh(result);
		mListView.stopLoadMore();
	}

	private void setPullAndLoadMoreFeature(boolean canRefresh,
			boolean canLoadMore) {
		mListView.setPullRefreshEnable(canRefresh);
		mListView.setPullLoadEnable(canLoadMore);
	}

	@Override
	public void onRefresh() {
	    Logs.i(TAG, "onRefresh isLoading = " + isLoading);
		// A refresh is ignored while a request is in flight, so two responses for different pages
		// cannot interleave.
		if (isLoading) {
			return;
		}else {
			mPageNum = 1;
			isRefreshOrLoadMore = true;
			requestNetData();
			// Load-more is turned back on after a refresh, even if the last page had disabled it.
			// handleResponse turns it off again if the total is already reached.
			setPullAndLoadMoreFeature(true, true);
		}
	}

	@Override
	public void onLoadMore() {
		Logs.d(TAG, "onLoadMore");
		// Load-more does nothing once the list is complete or while another request is running.
		if (isLoadCompleted) {
			return;
		} else if (isLoading) {
			return;
		} else {
			isRefreshOrLoadMore = true;
			// The page number is raised before the request, so the URL asks for the next page.
			// onFailure lowers it again if the request fails.
			mPageNum++;
			requestNetData();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusProvider.getEventBusInstance().unregister(this);
	}
}
