/*
 * Shows the clubs the user follows in a pull-to-refresh list: the first time its view is created
 * it fills the list from the local database, then asks the server, and a JSON-object reply is
 * parsed into tempList, copied into mDatas by refreshUI and written back to the database. Requests
 * are sent again on club-added, login and logout bus events, on a tap of the error view and on
 * pull refresh. The reqType, isLoading and isRefreshOrLoadMore fields are set when a request goes
 * out and are read or cleared by the shared callback. Taps on rows arrive as bus events from the
 * adapter and open screens for the club at the posted position.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.databases.InfoClubDBManager;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.browser.model.event.ClubAddedEvent;
import cn.com.zalmelia.android.browser.model.event.LoginSuccessEvent;
import cn.com.zalmelia.android.browser.model.event.LogoutEvent;
import cn.com.zalmelia.android.browser.model.event.NewsHomeListClubClickEvent;
import cn.com.zalmelia.android.browser.model.event.NewsHomeListMsgClickEvent;
import cn.com.zalmelia.android.browser.parser.InfoClubParser;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车友会首页Fragment(关注的车友会)
 */
public class NewsHomeFragment extends BaseMultiImgFragment implements
		View.OnClickListener, PullToRefreshListView.PullAndRefreshListViewListener {

	private static final String TAG = NewsHomeFragment.class.getSimpleName();

	private Button mExactSearchBtn = null;

	// ListView相关
	private PullToRefreshListView mListView = null;
	/**
	 * The adapter posts click events that carry only a row position; the fragment turns that
	 * position back into a club with mAdapter.getData.
	 */
	private NewsHomeListAdapter mAdapter = null;
	private TextView mIntrestedTV = null;
	private ImageView mAddAnotherIV = null;
	private TextView mSearchBtn = null;

	// loading
	private ProgressBar mProgressBar = null;
	// 网络异常
	private LinearLayout exceptionView = null;

	// 数据
	private List<AutoClub> mDatas = new ArrayList<AutoClub>();
	/**
	 * Holds the newest list from the database or the parser; refreshUI copies it into mDatas, so
	 * it must be assigned before refreshUI runs.
	 */
	private List<AutoClub> tempList = new ArrayList<AutoClub>();
	private InfoClubParser mParser = null;

	// 根视图
	private View rootView = null;

	// -----------------------------访问相关--------------------------------
	private int reqType = 0;
	// 是否正在加载
	private boolean isLoading = false;
	// 是否是下拉刷新或加载更多
	private boolean isRefreshOrLoadMore = false;

	private String toastNoClub = "";

	/**
	 * setLoadedImgSize is called before super.onCreate and setLoadingImgSize after it. The
	 * fragment registers on the event bus here and unregisters only in onDestroy, so bus events
	 * still reach it while its view is detached.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logs.d(TAG, "-----------onCreate-----------");
		setLoadedImgSize(
				(int) getResources().getDimension(R.dimen.small_img_list_w),
				(int) getResources().getDimension(R.dimen.small_img_list_h));
		super.onCreate(savedInstanceState);
		setLoadingImgSize(
				(int) getResources().getDimension(R.dimen.small_img_list_w),
				(int) getResources().getDimension(R.dimen.small_img_list_h),
				R.drawable.app_thumb_default_80_60);
		
		toastNoClub = getString(R.string.hit_prase_json_failure);
		
		BusProvider.getEventBusInstance().register(this);
	}

	/**
	 * rootView is kept across calls, so findView and initData run only the first time. On later
	 * calls the old parent's children are removed so the same view can be attached to a new
	 * container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logs.d(TAG, "---------onCreateView-----------");
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_newshome, null);
			findView(rootView);
			initData();
		} else {
			ViewGroup viewGroup = (ViewGroup) rootView.getParent();
			if (viewGroup != null) {
				viewGroup.removeAllViewsInLayout();
			}
		}
		return rootView;
	}

	/**
	 * Binds the views and wires the listeners; pull refresh starts enabled and load-more disabled.
	 */
	private void findView(View view) {
		mIntrestedTV = (TextView) view.findViewById(R.id.newshome_intrested_txt);
		mAddAnotherIV = (ImageView) view.findViewById(R.id.newshome_add_another_tip);
		mSearchBtn = (TextView) view.findViewById(R.id.newshome_search_edit);
		mExactSearchBtn = (Button) view.findViewById(R.id.search_btn);
		// The exact-search button is given the filter label from resources.
		mExactSearchBtn.setText(getResources().getString(R.string.filter_txt));
		mListView = (PullToRefreshListView) view.findViewById(R.id.newshome_listview);
		mProgressBar = (ProgressBar) view.findViewById(R.id.app_progressbar);
		exceptionView = (LinearLayout) view.findViewById(R.id.exceptionView);

		mListView.setPullAndRefreshListViewListener(this);
		mListView.setOnScrollListener(scrollListener);
		mListView.setTimeTag(TAG);

		mSearchBtn.setOnClickListener(this);
		mExactSearchBtn.setOnClickListener(this);
		exceptionView.setOnClickListener(this);

		// 默认可以刷新，不能加载更多
		setPullAndLoadMoreFeature(true, false);
	}

	/**
	 * Shows the stored clubs first and then starts a network request. Any exception is only
	 * printed, and whatever was set up before it stays in place.
	 */
	private void initData() {
		try {
			Logs.d(TAG, "-----------initData-----------");
			if (mDatas == null) {
				mDatas = new ArrayList<AutoClub>();
			}
			mParser = InfoClubParser.getInstance(getActivity());
			mAdapter = new NewsHomeListAdapter(getActivity(), NewsHomeListAdapter.TYPE_NEWSHOME);
			mAdapter.setImageFetcher(imageFetcher);
			mListView.setAdapter(mAdapter);
			loadLocalData();
			requestNetData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * refreshUI runs only when the database returns a list; on null the list keeps what it already
	 * shows.
	 */
	private void loadLocalData() {
		tempList = InfoClubDBManager.getInstance(getActivity()).getSubClubList();
		if (tempList != null) {
			refreshUI();
		}
		
	}

	/**
	 * Picks the request from the login state. With a non-empty session id it sends that id and
	 * sets reqType 1; otherwise, if regionId is not the empty string, it queries by city and sets
	 * reqType 2. If neither branch is taken, nothing is sent and isLoading is not changed.
	 */
	private void requestNetData() {
		try {
			String sessionId = "";
			String regionId = Env.cityId;
			String userId = "";
			if (AccountUtils.getLoginAccount(getActivity()) != null) {
				sessionId = AccountUtils.getLoginAccount(getActivity()).getSessionId();
				userId = AccountUtils.getLoginAccount(getActivity()).getUserId();
			}

			Logs.i(TAG, "userId = " + userId);
			CacheParams cacheParams = new CacheParams(1, false);
			// 请求
			if (!"".equals(sessionId)) {
				reqType = 1;
				Log.d(TAG, "有sessionId");
				AsyncDownloadUtils.getJson(getActivity(), "http://club.example/club/getClubByUIdOrRegionId.do",
						sessionId, cacheParams, callback);
				// While isLoading is true, onRefresh starts no new request; each callback branch
				// sets it back to false.
				isLoading = true;
				// The spinner appears only on a load that is not a pull refresh, with nothing on
				// screen. isRefreshOrLoadMore is set back to false once each reply arrives.
				if (!isRefreshOrLoadMore && (mDatas == null || mDatas.isEmpty())) {// 下拉刷新不需显示等待框
					mProgressBar.setVisibility(View.VISIBLE);
					exceptionView.setVisibility(View.GONE);
				}
			} else if (!"".equals(regionId)) {
				// Without a session, the clubs of the current city are requested; handleResponse
				// shows the interest hint for this case.
				reqType = 2;
				Log.d(TAG, "无sessionId，有regionId");
				AsyncDownloadUtils.getJson(getActivity(), "http://club.example/club/getClubByUIdOrRegionId.do?regionId=" + regionId, cacheParams, callback);
				isLoading = true;
				if (!isRefreshOrLoadMore && (mDatas == null || mDatas.isEmpty())) {
					mProgressBar.setVisibility(View.VISIBLE);
					exceptionView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This handler and the login and logout handlers below only call requestNetData, which reads
	 * the login state at that moment to choose reqType.
	 */
	public void onEvent(ClubAddedEvent event) {
		if (event != null) {
			requestNetData();
		}
	}
	
	public void onEvent(LoginSuccessEvent event) {
		if (event != null) {
			requestNetData();
		}
	}
	
	public void onEvent(LogoutEvent event) {
		if (event != null) {
			Logs.d(TAG, "onEvent LogoutEvent");
			requestNetData();
		}
	}

	/**
	 * One reply handler serves both request types, so it relies on the reqType left by the latest
	 * requestNetData call.
	 */
	AsyncDownloadUtils.JsonHttpHandler callback = new AsyncDownloadUtils.JsonHttpHandler() {


		// The error view replaces the spinner only when the failed load was not a pull refresh and
		// no clubs are shown; rows already shown stay visible.
		@Override
		public void onFailure(Context context, Throwable error, String content) {
			Logs.e(TAG, "onFailure " + content);

			stopLoadMoreOrRefresh(false);
			
			isLoading = false;
			if (!isRefreshOrLoadMore && (mDatas == null || mDatas.isEmpty())) {
				exceptionView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
			isRefreshOrLoadMore = false;

		}

		// The reply is parsed and shown before the flags are cleared. The list is then saved from
		// mDatas, so the next loadLocalData shows it.
		@Override
		public void 
		onSuccess(int statusCode, JSONObject response) {
			Logs.d(TAG, "onSuccess response = " + response);
			mProgressBar.setVisibility(View.GONE);

			exceptionView.setVisibility(View.GONE);
			stopLoadMoreOrRefresh(true);
			handleResponse(response);
			isLoading = false;
			isRefreshOrLoadMore = false;
			
			InfoClubDBManager.getInstance(getActivity()).addSubClubList(mDatas);
		}

		// An array reply ends the refresh and hides the spinner without parsing, so the shown list
		// and the database stay unchanged.
		@Override
		public void onSuccess(int statusCode, JSONArray response) {
			Logs.d(TAG, "onSuccess jsonArray");
			isRefreshOrLoadMore = false;

			mProgressBar.setVisibility(View.GONE);

			stopLoadMoreOrRefresh(true);
			isLoading = false;

		}
	};

	/**
	 * 解析数据
	 */
	protected void handleResponse(JSONObject response) {
		// A null parse result still goes through refreshUI, which then empties the list.
		tempList = mParser.parseClubList(response);

		Logs.d(TAG, "tempList.size = " + (tempList == null ? 0 : tempList.size()));

		refreshUI();

		// For a logged-in reply the interest hint is hidden, and the add-another hint shows only
		// for exactly one club: 1 club shows it, 0 or 2 hide it.
		if (reqType == 1) {
			mIntrestedTV.setVisibility(View.GONE);

			if (tempList != null && tempList.size() == 1) {
				mAddAnotherIV.setVisibility(View.VISIBLE);
			} else {
				mAddAnotherIV.setVisibility(View.GONE);
			}

		} else if (reqType == 2) {
			mIntrestedTV.setVisibility(View.VISIBLE);
			mAddAnotherIV.setVisibility(View.GONE);

			mIntrestedTV.setVisibility(View.VISIBLE);
			mAddAnotherIV.setVisibility(View.GONE);
		}
	}

	/** 刷新界面 */
	private synchronized void refreshUI() {
		// Each call sets the list back to refresh only, which undoes the load-more that onRefresh
		// enabled. mDatas is cleared and refilled in place, so the adapter gets the same list
		// object every time.
		setPullAndLoadMoreFeature(true, false);
		if (mDatas == null) {
			mDatas = new ArrayList<AutoClub>();
		}
		mDatas.clear();
		if (tempList != null) {
			mDatas.addAll(tempList);
		}
		mAdapter.resetData(mDatas);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 停止加载和刷新
	 */
	private void stopLoadMoreOrRefresh(boolean isSuccess) {
		// Both the refresh header and the load-more footer are stopped on any reply.
		mListView.stopRefresh(isSuccess);
		mListView.stopLoadMore();
	}

	/**
	 * 设置是否可以刷新和加载更多
	 * 
	 * @param canRefresh
	 *            是否可以刷新
	 * @param canLoadMore
	 *            是否可以加载更多
	 */
	private void setPullAndLoadMoreFeature(boolean canRefresh,
			boolean canLoadMore) {
		mListView.setPullRefreshEnable(canRefresh);
		mListView.setPullLoadEnable(canLoadMore);
	}

	/**
	 * 单击事件监听器
	 */
	@Override
	public void onClick(View v) {
		// A tap on the error view retries the request; the filter button and the search field open
		// the exact-search screen and the club search screen.
		switch (v.getId()) {
		case R.id.exceptionView:
			requestNetData();
			break;
		case R.id.search_btn:
			Intent intent = new Intent(getActivity(),
					ExactSeekActivity.class);
			customStartActivity(intent);
			break;
		case R.id.newshome_search_edit:
			
			Intent it = new Intent(getActivity(), ClubSearchActivity.class);
			customStartActivity(it);
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 首页关注的车友会列表点击某一个车友会
	 * @param event
	 */
	public void onEvent(NewsHomeListClubClickEvent event) {
		// pos is the row position posted by the adapter. The club screen opens even when getData
		// returns null, only without the club extra.
		if (event != null) {
			int pos = event.getPos();
			Logs.d(TAG, "onEvent click club pos: " + pos);
			
		Intent intent = new Intent(getActivity(), ClubInfoAndNewsActivity.class);
		AutoClub club = mAdapter.getData(pos);
		if (club != null) {
			intent.putExtra("club", club);
			
		}customStartActivity(intent);
		
		Logs.d(TAG, "club = " + club);
		
			
		}

	}
	
	/**
	 * 首页关注的车友会列表点击某一个车友会的消息
	 * @param event
	 */
	public void onEvent(NewsHomeListMsgClickEvent event) {
		if (event != null) {
			int pos = event.getPos();
			Logs.d(TAG, "onEvent click msg pos: " + pos);
			
			Intent intent = new Intent(getActivity(),
					ClubMessageActivity.class);
			// Works like the club click, but opens the message screen and uses the extra key
			// club_bean.
			AutoClub club = mAdapter.getData(pos);
			if (club != null) {
				intent.putExtra("club_bean", club);
				
			}
			customStartActivity(intent);
			Logs.d(TAG, "club = " + club);
		}

	}
	
	@Override
	public void onRefresh() {
		// Setting isRefreshOrLoadMore before requestNetData keeps the spinner hidden during a pull
		// refresh. Load-more is enabled here, but refreshUI turns it off again when a parsed reply
		// arrives.
		if (!isLoading) {
			isRefreshOrLoadMore = true;
			requestNetData();
			// 可以刷新和加载更多
			setPullAndLoadMoreFeature(true, true);
		}
	}

	@Override
	public void onLoadMore() {
		// 车友会无加载更多

	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts page tracking for this screen; Mofang.onPause in onPause ends it.
		Mofang.onResume(getActivity(), "车友会首页");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(getActivity());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so bus events stop only when the fragment is
		// destroyed.
		BusProvider.getEventBusInstance().unregister(this);
	}
}
