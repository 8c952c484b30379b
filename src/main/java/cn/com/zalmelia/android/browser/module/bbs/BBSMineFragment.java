/*
 * Builds a screen with three forum sections: recently viewed forums from ReadHistoryManager,
 * collected forums from FavorateManager, and recommended forums fetched as JSON. Each section's
 * adapter shows at most three forums. Its footer opens BBSForumListActivity with the section's
 * full list. History and favorites are shown from local storage first; then entries that are not
 * from today, or that have an empty latest topic title, are re-fetched through BBSPosthelper,
 * whose handlers merge the results back into the managers and rebind the adapters. The fragment is
 * on the event bus from onCreate to onDestroy, and visit or collect events re-run the matching
 * load.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.databases.FavorateManager;
import cn.com.zalmelia.android.browser.databases.ReadHistoryManager;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.module.bbs.adapter.BBSForumListAdapter;
import cn.com.zalmelia.android.browser.module.bbs.event.BBSFormCollectEvent;
import cn.com.zalmelia.android.browser.module.bbs.event.BBSForumVisitedEvent;
import cn.com.zalmelia.android.browser.parser.InfoClubParser;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.TimeUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.widget.FxdListView;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BBSMineFragment extends BaseMultiImgFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = BBSMineFragment.class.getSimpleName();
	private TextView mSearchTV = null;
	/**
	 * Each section pairs a list view, an adapter, a header text view and a footer; sections are
	 * shown or hidden by toggling header and list together.
	 */
	private FxdListView mHistorListView = null;
	private FxdListView mCollectListView = null;
	private FxdListView mRecomListView = null;
	// Adapter
	private BBSForumListAdapter mHistorAdapter = null;
	private BBSForumListAdapter mCollectAdapter = null;
	private BBSForumListAdapter mRecomAdapter = null;
	// TextView
	private TextView mCollectTextView = null;
	private TextView mHistoryTextView = null;
	private TextView mRecommendTextView = null;
	// "check more" footers
	private View mHistorFootView = null;
	private View mCollectFootView = null;
	private View mRecomFootView = null;
	
	private BBSPosthelper mBbsPosthelper;
	/**
	 * Each flag turns true once its section's first load has finished, and footer clicks only show
	 * the loading toast until then.
	 */
	private boolean isHistoryDataReadOver = false;
	private boolean isCollectDataReadOver = false;
	private boolean isRecommendDataReadOver = false;
	/**
	 * These lists are final and belong to the fragment instance, so they outlive a recreated view;
	 * initConfig therefore resets a flag only when its list is still empty.
	 */
	private final ArrayList<Forum> mHistorList = new ArrayList<Forum>();
	private final ArrayList<Forum> mCollectList = new ArrayList<Forum>();
	private final ArrayList<Forum> mRecomList = new ArrayList<Forum>();

	/**
	 * For more than three forums this returns a subList view backed by the given list, not a copy;
	 * for example, five forums give items 0 to 2, while two forums return the same list object.
	 */
	private List<Forum> catchFirstThreeForum(List<Forum> desForums) {
		List<Forum> forums = null;
		if (desForums.size() > 3) {
			forums = desForums.subList(0, 3);
		} else {
			forums = desForums;
		}
		return forums;
	}

	/**
	 * Replaces mRecomList with the parsed hot-forum list, binds its first three entries, and hides
	 * the recommendation section when the adapter ends up empty.
	 */
	private AsyncDownloadUtils.JsonHttpHandler handler = new AsyncDownloadUtils.JsonHttpHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			mRecomList.clear();
			mRecomList.addAll(InfoClubParser.getInstance(getActivity())
					.parseClubHotForumList(response));
			List<Forum> forums = catchFirstThreeForum(mRecomList);
			mRecomAdapter.resetData(forums);

			// On success, this flag is set before visibility is decided, so the footer works even
			// when the section is hidden.
			isRecommendDataReadOver = true;
			int size = mRecomAdapter.getCount();
			if (size > 0) {
				showRecommendView();
			} else {
				hideRecommendView();
			}
			mRecomAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(Context context, Throwable error, String content) {
			Log.e(TAG, error.toString());
			// On failure the section is hidden but still marked as read, so a later footer click
			// passes whatever mRecomList already holds.
			hideRecommendView();
			isRecommendDataReadOver = true;
		}
	};
	/**
	 * Receives refreshed data for stale history entries; only on status 200, with a non-null parse
	 * result that the manager reports as stored, does it reload the whole history from the manager
	 * and rebind the first three. Section visibility is left as it was.
	 */
	private cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils.JsonHttpHandler mHistoryRefreshHandler = new cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils.JsonHttpHandler() {
		public void onSuccess(int statusCode, JSONObject response) {
			if (statusCode == 200) {
				List<Forum> forums = InfoClubParser.getInstance(getActivity()).parseClubGerneralForumList(response);
				if (forums != null &&
						ReadHistoryManager.getInstance(getActivity()).addReadHistoryList(forums)) {
					mHistorList.clear();
					mHistorList.addAll(ReadHistoryManager.getInstance(getActivity()).getReadHistoryList());
					mHistorAdapter.resetData(catchFirstThreeForum(mHistorList));
					mHistorAdapter.notifyDataSetChanged();
				}
			}
		};

		public void onFailure(Context context, Throwable e, String response) {
			// Failure only defers to the base handler, so the locally loaded history stays on
			// screen.
			super.onFailure(context, e, response);
		};

	};
	
	/**
	 * Works like the history refresh handler but for favorites; here the parser's result goes to
	 * the manager without a null check.
	 */
	private cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils.JsonHttpHandler mCollectRefreshHandler = new cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils.JsonHttpHandler() {
		public void onSuccess(int statusCode, JSONObject response) {
			Log.d(TAG, "response = "+response.toString());
			if (statusCode == 200) {
				List<Forum> forums = InfoClubParser.getInstance(getActivity()).parseClubGerneralForumList(response);
				Log.d(TAG, "mCollectRefreshHandler = "+forums);
				if (FavorateManager.getInstance(getActivity()).addFavorateBbsList(forums)) {
					mCollectList.clear();
					mCollectList.addAll(FavorateManager.getInstance(getActivity()).getFavorateBbsList());
					mCollectAdapter.resetData(catchFirstThreeForum(mCollectList));
					mCollectAdapter.notifyDataSetChanged();
				}
			}
		};

		public void onFailure(Context context, Throwable e, String response) {
			super.onFailure(context, e, response);
		};

	};
	
	@Override
	public void onDestroy() {
		// The bus unregister pairs with the register in onCreate; mBbsPosthelper is set in
		// initConfig, so this assumes onCreateView has run.
		super.onDestroy();
		BusProvider.getEventBusInstance().unregister(this);
		mBbsPosthelper.finalizeMememry();
	};
	private void hideRecommendView() {
		mRecommendTextView.setVisibility(View.GONE);
		mRecomListView.setVisibility(View.GONE);
	}
	private void showRecommendView() {
		mRecommendTextView.setVisibility(View.VISIBLE);
		mRecomListView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adapters are created here, before onCreateView binds them to list views, so they exist
		// across view recreation.
		BusProvider.getEventBusInstance().register(this);
		mHistorAdapter = new BBSForumListAdapter(getActivity());
		mCollectAdapter = new BBSForumListAdapter(getActivity());
		mRecomAdapter = new BBSForumListAdapter(getActivity());
	}
	/**
	 * True only when the user is logged in and a network is available.
	 */
	private boolean shouldDataLoadFromNet() {
		return AccountUtils.isLogin(getActivity()) &&
				NetworkUtils.isNetworkAvailable(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout_ attributes from the container are
		// not applied.
		View view = inflater.inflate(R.layout.fragment_bbs_mine_layout,null);
		// Order matters: initConfig obtains the post helper and resets the flags, and findView
		// binds the views; initData needs both for its show or hide calls and its refresh
		// requests.
		initConfig();
		findView(inflater, view);
		initData();
		return view;
	}

	private void initConfig() {
		// The null checks always pass, because the lists are final and initialized.
		if (mHistorList != null &&
				mHistorList.size() <= 0) {
			isHistoryDataReadOver = false;
		}
		if (mCollectList != null &&
				mCollectList.size() <= 0) {
			isCollectDataReadOver = false;
		}
		if (mRecomList != null &&
				mRecomList.size() <= 0) {
			isRecommendDataReadOver = false;
		}
		mBbsPosthelper = BBSPosthelper.getInstance(getActivity());
	}
	private void findView(LayoutInflater inflater, View view) {
		// TextView
		mSearchTV = (TextView) view.findViewById(R.id.bbs_mine_search);
		// ListView
		mHistorListView = (FxdListView) view.findViewById(R.id.bbs_mine_history_listview);
		mCollectListView = (FxdListView) view.findViewById(R.id.bbs_mine_collect_listview);
		mRecomListView = (FxdListView) view.findViewById(R.id.bbs_mine_recom_listview);
		// "check more" footers
		mHistorFootView = inflater.inflate(R.layout.footview_bbsmine_checkmore_layout, null);
		mCollectFootView  = inflater.inflate(R.layout.footview_bbsmine_checkmore_layout, null);
		mRecomFootView = inflater.inflate(R.layout.footview_bbsmine_checkmore_layout, null);
		// TextView
		mHistoryTextView = (TextView) view.findViewById(R.id.bbs_mine_history_tv);
		mRecommendTextView = (TextView) view.findViewById(R.id.bbs_mine_recom_tv);
		mCollectTextView = (TextView) view.findViewById(R.id.bbs_mine_collect_tv);

		// Footers are added before setAdapter, as older ListView versions require.
		mHistorListView.addFooterView(mHistorFootView);
		mCollectListView.addFooterView(mCollectFootView);
		mRecomListView.addFooterView(mRecomFootView);
		
		// One listener serves all three lists; onItemClick tells them apart by the parent's id.
		mRecomListView.setOnItemClickListener(this);
		mCollectListView.setOnItemClickListener(this);
		mHistorListView.setOnItemClickListener(this);
		
		mSearchTV.setOnClickListener(this);
		final String loadStr = getResources().getString(R.string.app_load_string);
		mHistorFootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isHistoryDataReadOver){
					ToastUtils.show(getActivity(), loadStr);
					return;
				}
				Intent intent = new Intent(getActivity(), BBSForumListActivity.class);
				// The full history list is passed, not just the three rows that are shown.
				intent.putExtra("data_list", mHistorList);
				intent.putExtra("module_key", "最近浏览");
				customStartActivity(intent);
			}
		});
		mCollectFootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isCollectDataReadOver){
					ToastUtils.show(getActivity(), loadStr);
					return;
				}
				Intent intent = new Intent(getActivity(), BBSForumListActivity.class);
				intent.putExtra("data_list", mCollectList);
				intent.putExtra("module_key", "收藏论坛");
				customStartActivity(intent);
			}
		});
		mRecomFootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isRecommendDataReadOver){
					ToastUtils.show(getActivity(), loadStr);
					return;
				}
				Intent intent = new Intent(getActivity(), BBSForumListActivity.class);
				intent.putExtra("data_list", mRecomList);
				intent.putExtra("module_key", "编辑推荐");
				customStartActivity(intent);
			}
		});
		
		// imageFetcher comes from the base class and is shared by all three adapters, with this
		// drawable as the thumbnail placeholder.
		imageFetcher.setLoadingImage(R.drawable.app_thumb_bbs_default_80_60);
		mHistorListView.setAdapter(mHistorAdapter);
		mCollectListView.setAdapter(mCollectAdapter);
		mRecomListView.setAdapter(mRecomAdapter);
		mHistorAdapter.setImageFetcher(imageFetcher);
		mCollectAdapter.setImageFetcher(imageFetcher);
		mRecomAdapter.setImageFetcher(imageFetcher);
	}

	private void initData() {
		// 最近浏览
		getAndRefreshHistoryData();
		// 我的收藏
		getAndRefreshCollectData();
		// 获取编辑推荐
		getAndRefreshEditorRecomendData();
	}
	private void getAndRefreshEditorRecomendData() {
		// The request is asynchronous; its result is handled only in handler.
		String url = "http://club.autoforum.example/forum/clubHotForum.do";
		AsyncDownloadUtils.getJson(getActivity(), url, new CacheParams(
				1, false), handler);
	}
	private void getAndRefreshCollectData() {
		// Favorites are shown from local storage right away, and the section is marked ready
		// before the network refresh, because the local data is already usable.
		mCollectList.clear();
		mCollectList.addAll(FavorateManager.getInstance(getActivity()).getFavorateBbsList());
		Log.d(TAG, "mCollectList size = "+mCollectList.size());
		mCollectAdapter.resetData(catchFirstThreeForum(mCollectList));
		List<Forum> needNetLoadLists = getNeedNetLoadForums(mCollectList);
		Log.d(TAG, " ====================== Collect ====================== ");
		Log.d(TAG, "needNetLoadLists size = "+needNetLoadLists.size());
		int size = mCollectAdapter.getCount();
		isCollectDataReadOver = true;
		if(size > 0) {
			showCollectPart();
		} else {
			hideCollectPart();
		}
		Log.d(TAG, "needNetLoadLists = "+needNetLoadLists);
		mCollectAdapter.notifyDataSetChanged();
		// Only the stale favorites are sent; the reply lands in mCollectRefreshHandler, which
		// reloads from FavorateManager rather than patching mCollectList.
		mBbsPosthelper.getNewDateFromNet4Lists(needNetLoadLists,
				mCollectRefreshHandler, getActivity());
	}
	
	private void hideCollectPart() {
		mCollectListView.setVisibility(View.GONE);
		mCollectTextView.setVisibility(View.GONE);
	}
	private void showCollectPart() {
		mCollectTextView.setVisibility(View.VISIBLE);
		mCollectListView.setVisibility(View.VISIBLE);
	}
	/**
	 * Mirrors getAndRefreshCollectData for reading history; it runs from initData and again on
	 * each BBSForumVisitedEvent.
	 */
	private void getAndRefreshHistoryData() {
		mHistorList.clear();
		mHistorList.addAll(ReadHistoryManager.getInstance(getActivity()).getReadHistoryList());
		List<Forum> needNetLoadLists = getNeedNetLoadForums(mHistorList);
		isHistoryDataReadOver = true;
		Log.d(TAG, " ====================== History ====================== ");
		Log.d(TAG, "History needNetLoadLists size = "+needNetLoadLists.size());
		mHistorAdapter.resetData(catchFirstThreeForum(mHistorList));
		int size = mHistorAdapter.getCount();
		if(size > 0) {
			showHistoryView();
		} else {
			hideHistoryView();
		}
		mHistorAdapter.notifyDataSetChanged();
		Log.d(TAG, "needNetLoadLists = "+needNetLoadLists);
		// The reply goes to mHistoryRefreshHandler, which rebinds only when ReadHistoryManager
		// accepts the refreshed forums.
		mBbsPosthelper.getNewDateFromNet4Lists(needNetLoadLists,
				mHistoryRefreshHandler, getActivity());
	}
	/**
	 * Looks only at the first forum. An empty latest title gives true; otherwise the result
	 * follows isCurrentDayData, so a first record from today also gives true, and an empty list
	 * gives false.
	 */
	private boolean needRefresh(ArrayList<Forum> mHistorList) {
		boolean needRefresh = false;
		if (!mHistorList.isEmpty()
				&& TextUtils.isEmpty(mHistorList.get(0).getLatestTopicTitle())) {
			needRefresh = true;
		} else {
			needRefresh = isCurrentDayData(mHistorList);
		}
		return needRefresh;
	}
	
	private boolean isCurrentDayData(List<Forum> forums) {
		boolean result = false;
		// An empty list yields false; otherwise only the first forum's time is checked.
		if(forums.size() > 0) {
			long time = forums.get(0).getTime();
			result = TimeUtils.isCurrentDay(time);
		}
		return result;
	}
	
	// Forums whose record is not from today or has no latest topic title
	private List<Forum> getNeedNetLoadForums(List<Forum> forums) {
		List<Forum> tForums = new ArrayList<Forum>();
		Forum tForum;
		int size = forums.size();
		for(int i=0; i< size; i++) {
			tForum = forums.get(i);
			long recordTime = tForum.getTime();
			// Order is kept. A null title does not match the empty-string check, so such a forum
			// is kept only when its time is not today; for example, one forum from yesterday and
			// one from today with an empty title both get returned, while a forum from today with
			// a title is skipped.
			if(!TimeUtils.isCurrentDay(recordTime) ||
					"".equals(tForum.getLatestTopicTitle())) {
				tForums.add(tForum);
			}
		}
		return tForums;
	}

	private void hideHistoryView() {
		mHistoryTextView.setVisibility(View.GONE);
		mHistorListView.setVisibility(View.GONE);
	}
	private void showHistoryView() {
		mHistoryTextView.setVisibility(View.VISIBLE);
		mHistorListView.setVisibility(View.VISIBLE);
	}
	

	@Override
	public void onDestroyView() {
		// Bus registration spans onCreate to onDestroy, not the view's lifetime.
		super.onDestroyView();
	}
	/**
	 * The overload that runs is chosen by the event's parameter type; a visit event reloads
	 * history and restarts its stale refresh.
	 */
	public void onEvent(final BBSForumVisitedEvent event) {
		if (event != null) {
			Log.d(TAG, "BBSForumVisitedEvent - getAndRefreshHistoryData");
			getAndRefreshHistoryData();
		}
	}
	
	public void onEvent(final BBSFormCollectEvent event) {
		if (event != null) {
			Log.d(TAG, "BBSFormCollectEvent - getAndRefreshCollectData");
			getAndRefreshCollectData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows count in the click position, so they are subtracted to index adapter data;
		// with one header, position 1 maps to item 0.
		int headCount = 0;
		if(parent instanceof ListView) {
			ListView listView = (ListView)parent;
			headCount = listView.getHeaderViewsCount();
		}
		position = position-headCount;
		Forum forum = null;
		// Matching relies on the three list views having distinct ids in the layout; if none
		// match, forum stays null and only a log line is written.
		if(parent.getId() == mHistorListView.getId()) {
			forum = mHistorAdapter.getData(position);
		} else if(parent.getId() == mCollectListView.getId()) {
			forum = mCollectAdapter.getData(position);
		} else if(parent.getId() == mRecomListView.getId()) {
			forum = mRecomAdapter.getData(position);
		}
		if(forum == null){
			Log.d(TAG, "no forum");
		} else {
			Log.d(TAG, "onItemClick forum = "+forum.toString());
			BBSPosthelper.startForumActivity(getActivity(), forum.getPid()
					, forum.getPname());
		}
	}
	@Override
	public void onClick(View v) {
		// Only the search text view is registered with this listener; every other id falls through
		// to default.
		switch (v.getId()) {
		case R.id.bbs_mine_search:
			Intent intent = new Intent(getActivity(), BBSSearchActivity.class);
			customStartActivity(intent);
			break;

		default:
			break;
		}
	}
}
