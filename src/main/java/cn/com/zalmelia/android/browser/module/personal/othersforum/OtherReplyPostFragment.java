/*
 * Lists the topics of another user, whose id comes from newInstance, in a pull-to-refresh list.
 * onCreate looks up that user's account without blocking, and initData sends no request until the
 * account is set. Each JSON reply goes through jsonHandler: getDataFromJson turns it into Posts,
 * then setData merges them into the data list. Refresh and the exception view restart at page 1,
 * while load-more raises pageNo and appends. getDataFromJson decides whether load-more stays
 * enabled, so it must run before setData changes data.
 */
package cn.com.zalmelia.android.browser.module.personal.othersforum;

import android.os.Bundle;
import android.util.Log;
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
import cn.com.zalmelia.android.browser.model.PostResult;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.module.bbs.PostsActivity;
import cn.com.zalmelia.android.browser.module.personal.myprivatemessage.OtherAccountUtil;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherReplyPostFragment extends BaseMultiImgFragment{

	/**
	 * Backing list given to OtherPostAdapter; it is cleared or appended to in place and never
	 * replaced, so the adapter always sees the current rows.
	 */
	private final ArrayList<Posts> data = new ArrayList<Posts>();
	private LinearLayout exception;
	private ImageFetcher fetcher;
	private Account account;
	private String id;
	private String sessionId;
	
	private PullToRefreshListView listView;
	
	private OtherPostAdapter adapter;
	
	private ProgressBar progressbar;
	private RelativeLayout post_nodata;
	
	/**
	 * Holds the flag of the latest initData call; getDataFromJson and setData read it when the
	 * reply arrives, to choose between appending and replacing.
	 */
	private boolean isLoadMore = false;
	
	/**
	 * 1-based page to request next; refresh and the exception view set it to 1, and load-more
	 * increments it.
	 */
	private int pageNo = 1;
	private int pageCount; 
	private int pageSize = 20;		// default page size
	/**
	 * Static, so one value is shared by every instance of this fragment; setData overwrites it on
	 * each reply.
	 */
	private static int total;  // total number of posts reported by the server

	
	/**
	 * The id stored here under "id" is read back in onCreate to look up the account whose topics
	 * are listed.
	 */
	public static OtherReplyPostFragment newInstance(String id){
		
		OtherReplyPostFragment newFragment = new OtherReplyPostFragment();
		
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		newFragment.setArguments(bundle);
		
		return newFragment;		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLoadedImgSize((int) getResources().getDimension(R.dimen.small_img_list_w), 
				(int) getResources().getDimension(R.dimen.small_img_list_h));
		super.onCreate(savedInstanceState);
		setLoadingImgSize((int) getResources().getDimension(R.dimen.small_img_list_bg_w), 
				(int) getResources().getDimension(R.dimen.small_img_list_bg_h),
				R.drawable.app_thumb_default_80_60);
		
		id = getArguments().getString("id");
		// look up the account for this id to obtain its session, then load the posts
		OtherAccountUtil.getUserInfor(getActivity(), id, new OtherAccountUtil.GetInforHandler() {
			
			@Override
			public void onSuccess(int statusCode, Account mAccount) {
				Logs.i("123", "comment account======="+OtherAccountUtil.account.toString());
				// Until this callback sets account, initData returns before sending anything, so
				// the initData call from initView can only show the progress bar.
				account = mAccount;
				sessionId = account.getSessionId();
				initData(false);
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view=null;
		// initView looks up the same view ids in whichever layout is inflated here.
		if (Env.isNightMode) {
			view = inflater.inflate(R.layout.app_post_mypost_night,null);
		}else {
			view = inflater.inflate(R.layout.app_post_mypost,null);
		}
		Log.i("123", (view==null)+"");
		initView(view);
		return view;
	}
	
	/**
	 * Records the load-more flag, shows progress when nothing is held yet, and posts a request for
	 * page pageNo; the reply is handled asynchronously by jsonHandler.
	 */
	private void initData(boolean isLoadMore){
		if (this.isLoadMore != isLoadMore) {
			this.isLoadMore = isLoadMore;
		}
		if(data!=null && data.size()<=0){
			// show loading while there is no data yet
			progressbar.setVisibility(View.VISIBLE);
		}
		// A fresh load or refresh turns load-more back on, since the last page or an empty reply
		// may have turned it off.
		if (!isLoadMore) {
			listView.setPullLoadEnable(true);
		}
		if (account == null) {
			return;
		}
		String userId = account.getUserId();
		String sessionId = account.getSessionId();
		// If either id is null, nothing is sent and the progress bar shown above may stay visible.
		if (userId != null && sessionId != null) {
			
			// Example: pageNo 2 with pageSize 20 asks for topics 21 to 40.
			String url = "http://mrobot.example/v3/bbs/myTopics/" + userId + "?resp_enc=utf-8&pageNo="
					+ pageNo + "&pageSize=" + pageSize + "&maxLength=20";
			Log.i("msg", "\u6211\u7684\u5e16\u5b50url = " + url);
			RequestParams params = new RequestParams();
			params.put("filter", "post");
			AsyncHttpClient.getHttpClientInstance().post(getActivity(), url, params, jsonHandler);
		}
	}
	
	private void initView(View view){
		exception = (LinearLayout) view.findViewById(R.id.exceptionView);
		post_nodata = (RelativeLayout) view.findViewById(R.id.other_no_data);
		progressbar = (ProgressBar) view.findViewById(R.id.app_progressbar);
		progressbar.setVisibility(View.GONE);
		fetcher = ImageFetcherUtils.instanceImageFecher(getActivity(), getChildFragmentManager(), null);
		
		listView = (PullToRefreshListView) view.findViewById(R.id.listView_post);

		listView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		adapter = new OtherPostAdapter(getActivity(), data);
		adapter.setImageFetcher(fetcher);
		listView.setAdapter(adapter);
		listView.setTimeTag("OtherReplyPostFragment");
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Bundle bundle = new Bundle();
				// The list position is one ahead of the data index: position 1 maps to data[0].
				String postId = data.get(position-1).getId();
				Log.d("helen", "postId = " + postId);
				
				// An empty id is left out of the bundle, but PostsActivity is still started.
				if (postId != null && !"".equals(postId)) {
					bundle.putString("id", postId);
				}
				IntentUtils.startActivity(getActivity(), PostsActivity.class, bundle);
			}
		});
		exception.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pageNo = 1;
				initData(false);
			}
		});
		initData(false);
	}

	PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {

		@Override
		public void onRefresh() {
			pageNo = 1;
			initData(false);

		}

		@Override
		public void onLoadMore() {
			// pageNo is raised before the request, so the URL built in initData asks for the next
			// page.
			pageNo++;
			initData(true);
		}
	};

	private JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
		public void onSuccess(int statusCode, JSONObject response) {
			// A null response changes nothing, so the progress bar and refresh indicators stay as
			// they were.
			if (response != null) {
				Logs.i("123", "reply========"+response);
				progressbar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.stopRefresh(true);
				listView.stopLoadMore();
				// getDataFromJson also sets the load-more state from data as it was before this
				// page is merged.
				PostResult result = getDataFromJson(response);
				if (result != null) {
					setData(result);
				}
				exception.setVisibility(View.GONE);
			}
		};
		// The exception view is shown in place of the list; tapping it calls initData(false),
		// which reloads from the first page.
		public void onFailure(Throwable error, String content) {
			listView.setVisibility(View.GONE);
			listView.stopRefresh(false);
			listView.stopLoadMore();
			progressbar.setVisibility(View.GONE);
			exception.setVisibility(View.VISIBLE);
			ToastUtils.showNetworkException(getActivity());
		};
	};

	private void setData(PostResult result) {
		if(result != null){
			// getNumber turns a null or empty total into "0" before it is parsed.
			total = Integer.valueOf((getNumber(result.getTotal())));
			ArrayList<Posts> list = result.getPostList();
			Log.i("msg", "list-size = " + list.size());
			// Empty page: if earlier rows are shown, only load-more is switched off; with no rows
			// at all, the empty view replaces the list.
			if (list != null && list.size() > 0) {
				if (!isLoadMore) {
					data.clear();
					data.addAll(list);
				} else {
					data.addAll(list);
				}
				adapter.notifyDataSetChanged();
			} else {
				if(data != null && data.size()>0){
					listView.setPullLoadEnable(false);
				}else{
					// nothing at all: show the empty view
					post_nodata.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
		}
		
	}
	
	/**
	 * Maps null or empty to "0"; any other string is returned unchanged.
	 */
	private String getNumber(String num) {
		if(num == null || "".equals(num)) {
			num = "0";
		}
		return num;
	}
	
	private PostResult getDataFromJson(JSONObject response) {
		// optInt gives 0 for a missing or non-numeric field, so pageNo, pageSize and total fall
		// back to "0".
		PostResult postResult = new PostResult();
		postResult.setPageNo(String.valueOf(response.optInt("pageNo")));
		postResult.setPageSize(String.valueOf(response.optInt("pageSize")));
		postResult.setTotal(String.valueOf(response.optInt("total")));
		JSONArray postArray = null;
		ArrayList<Posts> posts = new ArrayList<Posts>();
		if (response != null && !"".equals(response)) {
			postArray = response.optJSONArray("topicList");
		}
		int length = postArray != null ? postArray.length() : 0;
		for (int i = 0; i < length; i++) {
			Posts post = new Posts();
			try {
				// Each topic becomes one Posts: topicId becomes the id, content the message,
				// topicAuthorNickName the author, topicAuthorId the moderator id and updateAt the
				// time. A missing topicId yields "0", not an empty id.
				JSONObject tempObj = (JSONObject) postArray.get(i);
				if (tempObj != null) {
					Long time = tempObj.optLong("updateAt");
					String id = String.valueOf(tempObj.optInt("topicId"));
					String title = tempObj.optString("title");
					String userId = tempObj.optString("topicAuthorId");
					String content = tempObj.optString("content");
					String userName = tempObj.optString("topicAuthorNickName");
					if (id != null && !"".equals(id)) {
						post.setId(id);
					}
					if (title != null && !"".equals(title)) {
						post.setTitle(title);
					}
					post.setMessage(content);
					post.setAuthor(userName);
					post.setModeratorId(userId);
					post.setCreateAt(time);
					posts.add(post);
				}
			} catch (JSONException e) {
				// An element that cannot be read is skipped, and the rest of the page is kept.
				e.printStackTrace();
			}
		}
		postResult.setPostList(posts);
		// This runs before setData, so the count shown after this response is worked out from the
		// new posts and this response's total. Example: 20 items shown and total 45 leaves load
		// more on.
		int shown = (isLoadMore ? data.size() : 0) + posts.size();
		// A missing total reads as 0, so any reply without it switches load-more off.
		if(shown >= response.optInt("total")) {
			listView.setPullLoadEnable(false);
		}else {
			listView.setPullLoadEnable(true);
		}
		return postResult;
	}

	public static final int MESSAGE_LISTVIEW_GET_DATA = 0;
}
