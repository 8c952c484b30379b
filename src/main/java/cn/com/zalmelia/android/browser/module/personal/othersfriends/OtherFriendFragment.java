/*
 * Shows one user's followed accounts or followers in a pull-to-refresh list, depending on whether
 * the "type" argument is "friend" or "fans". onCreate first fetches that user's account info, and
 * the first page is requested only when that call succeeds. initData builds a paged request from
 * the account id and session and hands the response to jsonHandler. jsonHandler parses it with
 * getDataFromJson and merges it into the shared data list through setData. The refresh and
 * load-more listener sets pageNo and isLoadMore, which decide whether a page replaces the rows or
 * is appended. Tapping a row opens that person's home page.
 */
package cn.com.zalmelia.android.browser.module.personal.othersfriends;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.module.personal.OthersHomeActivity;
import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.model.Friend;
import cn.com.zalmelia.android.browser.module.personal.myprivatemessage.OtherAccountUtil;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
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

public class OtherFriendFragment extends BaseMultiImgFragment {

	public final static int MESSAGE_LISTVIEW_GET_DATA = 0;
	/**
	 * The adapter holds this same list. setData changes it in place and then notifies the adapter,
	 * so the field must never be reassigned.
	 */
	private final ArrayList<Friend> data = new ArrayList<Friend>();
	private boolean isLoadMore = false;// 是否是加载更多操作
	/**
	 * The page to request, counted from 1. Refresh and the exception-view retry reset it to 1, and
	 * load-more increments it before requesting.
	 */
	private int pageNo = 1;
	/**
	 * Set in setData as total / pageSize + 1. For example, a total of 45 with a page size of 20
	 * gives 3.
	 */
	private int pageCount;
	private int total;
	private int pageSize = 20;
	private String type;
	private ProgressBar progressbar;
	private RelativeLayout nodata;
	private LinearLayout exception;
	private OtherFriendAdapter adapter;
	private PullToRefreshListView listView;
	private ImageFetcher fetcher;
	private Account account;
	private String uid;
	/**
	 * The two values are stored under the keys "type" and "id" and read back in onCreate.
	 */
	public static OtherFriendFragment newInstance(String type,String id) {
		OtherFriendFragment newFragment = new OtherFriendFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("id", id);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	/**
	 * Receives the response to every list request, whether it comes from the first load, a
	 * refresh, load-more or a retry.
	 */
	private AsyncDownloadUtils.JsonHttpHandler jsonHandler = new AsyncDownloadUtils.JsonHttpHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			// A null response changes no view.
			if (response != null) {
				progressbar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.stopRefresh(true);
				listView.stopLoadMore();
				// getDataFromJson also turns load-more on or off. It does this before setData
				// appends, which its own count depends on.
				OtherFriendResult result = getDataFromJson(response);
				if (result != null) {
					setData(result);
				}
				exception.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFailure(Context context, Throwable e, String response) {
			// On failure the list is hidden and the exception view is shown; clicking that view
			// requests page 1 again.
			listView.setVisibility(View.GONE);
			listView.stopRefresh(false);
			listView.stopLoadMore();
			progressbar.setVisibility(View.GONE);
			exception.setVisibility(View.VISIBLE);
			ToastUtils.showNetworkException(OtherFriendFragment.this
					.getActivity());
		}
	};

	private void setData(OtherFriendResult result) {
		if (result != null) {
			// getNumber turns a null or empty total into "0" so that Integer.valueOf does not
			// throw. A total of "45" gives 45.
			total = Integer.valueOf(getNumber(result.getTotal()));
			pageCount = total / pageSize + 1;
			ArrayList<Friend> friends = result.getFriendList();
			if (friends != null && friends.size() > 0) {
				nodata.setVisibility(View.GONE);
				// A refresh replaces every row with this page, while load-more appends after the
				// rows already shown.
				if (!isLoadMore) {
					data.clear();
					data.addAll(friends);
				} else {
					data.addAll(friends);
				}
				adapter.notifyDataSetChanged();
			} else if (!isLoadMore) {
				nodata.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
	}

	private String getNumber(String num) {
		if (num == null || "".equals(num)) {
			num = "0";
		}
		return num;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setLoadedImgSize(
				(int) getResources().getDimension(R.dimen.small_img_list_w),
				(int) getResources().getDimension(R.dimen.small_img_list_h));
		super.onCreate(savedInstanceState);
		super.setLoadingImgSize(
				(int) getResources().getDimension(R.dimen.small_img_list_bg_w),
				(int) getResources().getDimension(R.dimen.small_img_list_bg_h),
				R.drawable.app_thumb_default_80_60);
		// These are the arguments stored by newInstance.
		type = getArguments().getString("type");
		uid = getArguments().getString("id");
		// The list request needs this account's user id and session, so the first load starts only
		// from the success callback.
		OtherAccountUtil.getUserInfor(getActivity(), uid, new OtherAccountUtil.GetInforHandler() {
			@Override
			public void onSuccess(int statusCode,Account mAccount) {
				account = mAccount;
				// The account is also stored in OtherAccountUtil's static field, where other code
				// that reads it can find it.
				OtherAccountUtil.account = account;
				initData(false);
			}
			@Override
			public void onFailure(Context context, Throwable e,
					String response) {
				// When this call fails, no list request is made.
				super.onFailure(context, e, response);
				ToastUtils.show(context, "获取用户信息失败", Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// Env.isNightMode chooses the layout once, when the view is created.
		if (Env.isNightMode) {
			view = inflater.inflate(R.layout.app_my_friend_attention_night,
					null);
		} else {
			view = inflater.inflate(R.layout.app_my_friend_attention, null);
		}
		Log.i("123", String.valueOf(view == null));
		initView(view);
		return view;
	}

	/**
	 * isLoadMore is kept in a field because the asynchronous handler reads it later to decide
	 * between replacing and appending.
	 */
	private void initData(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
		if (data != null && data.size() >= 0) {
			progressbar.setVisibility(View.VISIBLE);
		}
		// Without an account there is nothing to request, so only the loading indicators are
		// stopped.
		if (account != null) {
			String accountId = account.getUserId();
			String sessionId = account.getSessionId();
			if (accountId != null && sessionId != null) {
				String url = null;
				// The type chooses act=findFocus for followed accounts or act=findFocusBy for
				// followers. Both requests carry the current pageNo and pageSize.
				if (type.compareTo("friend") == 0) {
					url = "https://my.autoforum.example/intf/app/focus.jsp?resp_enc=utf-8&accountId=" + accountId
							+ "&act=findFocus&pageNo="
							+ pageNo + "&pageSize=" + pageSize;
				} else if (type.compareTo("fans") == 0) {
					url = "https://my.autoforum.example/intf/app/focus.jsp?resp_enc=utf-8&accountId=" + accountId
							+ "&act=findFocusBy&pageNo="
							+ pageNo + "&pageSize=" + pageSize;
				}
				CacheParams cacheParams = new CacheParams(
						1, false);
				// The session id is sent with the request, and the result arrives in jsonHandler.
				AsyncDownloadUtils.getJson(getActivity(), url, sessionId,
						cacheParams, jsonHandler);
			}
		} else {
			progressbar.setVisibility(View.GONE);
			listView.stopRefresh(false);
			listView.stopLoadMore();
		}

	}

	private void initView(View view) {
		exception = (LinearLayout) view.findViewById(R.id.exceptionView);
		nodata = (RelativeLayout) view.findViewById(R.id.other_no_data);
		progressbar = (ProgressBar) view.findViewById(R.id.app_progressbar);
		progressbar.setVisibility(View.GONE);
		fetcher = ImageFetcherUtils
				.instanceImageFecher(getActivity(), getChildFragmentManager(),
						null);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.attention_listview);
		listView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
		// Load-more starts enabled, and getDataFromJson switches it on or off after each response.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// The tag includes the type, so each tab keeps its own refresh time.
		listView.setTimeTag("OtherFriendFragment" + type);
		adapter = new OtherFriendAdapter(getActivity(), data);
		adapter.setImageFetcher(fetcher);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The list's positions are one ahead of the indexes in data, so position - 1
				// selects the friend that was tapped.
				String userId = data.get(position - 1).getId();
				String nickname = data.get(position - 1).getName();
				Logs.i("123", "id====" + userId + "\nname=====" + nickname);
				bundle.putString("userId", userId);
				bundle.putString("nickName", nickname);
				// Opens the tapped user's home page with the "userId" and "nickName" extras.
				IntentUtils.startActivity(getActivity(),
						OthersHomeActivity.class, bundle);
			}
		});
		exception.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry restarts from the first page as a refresh, not as load-more.
				pageNo = 1;
				initData(false);
			}
		});

	}

	/**
	 * Turns the response into an OtherFriendResult. A missing number becomes 0 through optInt, and
	 * a missing "resultList" counts as an empty page.
	 */
	private OtherFriendResult getDataFromJson(JSONObject response) {
		OtherFriendResult friendResult = new OtherFriendResult();
		friendResult.setPageNo(String.valueOf(response.optInt("pageNo")));
		friendResult.setPageSize(String.valueOf(response.optInt("pageSize")));
		friendResult.setTotal(String.valueOf(response.optInt("total")));
		// The total field is updated here as well as in setData.
		total = response.optInt("total");

		ArrayList<Friend> friends = new ArrayList<Friend>();
		JSONArray topicList = null;
		if (response != null && !"".equals(response)) {
			topicList = response.optJSONArray("resultList");
		}
		if (topicList == null) {
			topicList = new JSONArray();
		}
		for (int i = 0, length = topicList.length(); i < length; i++) {
			Friend friend = new Friend();
			try {
				// An element that throws JSONException is logged and skipped, and the rest of the
				// page is still parsed.
				JSONObject object = (JSONObject) topicList.get(i);
				if (object != null) {
					// accountId is read as an int, so a missing value becomes "0" rather than an
					// empty string.
					String id = String.valueOf(object.optInt("accountId"));
					String imgurl = object.optString("image");
					String name = object.optString("nickName");
					String attention = String
							.valueOf(object.optInt("focusNum"));
					String fan = String.valueOf(object.optInt("fanNum"));
					if (id != null && !"".equals(id)) {
						friend.setId(id);
					}
					// An empty image value leaves the friend's avatar URL unset.
					if (imgurl != null && !"".equals(imgurl)) {
						friend.setAvatarUrl(imgurl);
					}
					friend.setName(name);
					friend.setAttentionNum(attention);
					friend.setFansNum(fan);
					friends.add(friend);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		friendResult.setFriendtList(friends);
		// On load-more this runs before setData appends, so data.size() counts the earlier pages;
		// a refresh counts only this page. For example,
		// with 40 loaded, 5 on this page and a total of 45, load-more is switched off.
		if ((isLoadMore ? data.size() : 0) + topicList.length() >= total) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
		return friendResult;
	}

	PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {

		@Override
		public void onRefresh() {
			// Pull-down refresh goes back to page 1 and replaces the rows.
			pageNo = 1;
			initData(false);
		}

		@Override
		public void onLoadMore() {
			// Load-more asks for the next page and appends it.
			pageNo++;
			initData(true);
		}
	};

}
