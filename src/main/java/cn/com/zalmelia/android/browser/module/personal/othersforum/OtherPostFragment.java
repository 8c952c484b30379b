/*
 * Shows one paged list of another user's topics: all topics when type is "post", or only picked
 * ones when type is "excellent". onCreate reads type and id from the arguments and asks
 * OtherAccountUtil for the user's account. Only when that callback supplies a session id does
 * initData send the first request. Responses go through getDataFromJson and then setData, which
 * replaces or extends the data list shared with OtherPostAdapter. setData also turns load-more off
 * once total posts are loaded. The response handlers touch views built in initView, so they rely
 * on onCreateView having run before a reply arrives.
 */
package cn.com.zalmelia.android.browser.module.personal.othersforum;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherPostFragment extends BaseMultiImgFragment {

	private LinearLayout exception;
	private RelativeLayout post_nodata;

	private ProgressBar progressbar;
	private PullToRefreshListView listView;
	private OtherPostAdapter adapter;
	private Account account;
	private String sessionId;
	public static final int MESSAGE_LISTVIEW_GET_DATA = 0;

	/**
	 * Static, so it is shared by every instance of this fragment. setData compares it with the
	 * loaded count to decide whether load-more stays enabled.
	 */
	private static int total; // 总数量,用于判断是否还有"更多"
	private ImageFetcher fetcher;
	private int pageCount;
	private int pageNo;
	/**
	 * Passed to the adapter in initView, so it must be cleared and filled in place and never
	 * replaced with a new list.
	 */
	private ArrayList<Posts> data = new ArrayList<Posts>();
	private boolean isLoadMore = false;
	private int pageSize = 20;
	private String id;
	private String type;

	/**
	 * The arguments carry the list type and the user id. Only "post" or "excellent" as type leads
	 * to a request and to parsed rows.
	 */
	public static OtherPostFragment newInstance(String type,String id) {

		OtherPostFragment newFragment = new OtherPostFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("id", id);
		newFragment.setArguments(bundle);

		return newFragment;
	}

	/**
	 * Called only with a non-null parsed result. A refresh (isLoadMore false) replaces the rows
	 * and a load-more appends them. An empty page keeps the rows already shown unless nothing is
	 * loaded.
	 */
	private void setData(PostResult msg) {
		if (msg != null) {
			// getNumber maps a missing total to "0". With pageSize 20, a total of 45 gives
			// pageCount 3, and a total of 40 also gives 3 because of the integer division plus
			// one.
			total = Integer.valueOf(getNumber(msg.getTotal()));
			pageCount = total / pageSize + 1;
			// The server's pageNo overwrites the local one, so the next load-more increments from
			// the page the server reports.
			pageNo = Integer.valueOf(msg.getPageNo());
			ArrayList<Posts> list = msg.getPostList();
			Log.i("123", "list-size = " + list.size()+"isLoadMore"+isLoadMore);
			if (list != null && list.size() > 0) {
				if (!isLoadMore) {
					data.clear();
					data.addAll(list);
				}else{
					data.addAll(list);
				}
			adapter.notifyDataSetChanged();

				
			} else if (!isLoadMore || data.isEmpty()) {
				// An empty refresh, or an empty page with nothing loaded, shows the no-data view in place of the list.
				post_nodata.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			// Example with total 45: after two pages data holds 40 rows, so load-more stays on.
			// After the third page it holds 45, so load-more is switched off.
			if (total <= data.size()) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
		}

	}

	/**
	 * Turns a null or empty count into "0", so Integer.valueOf does not fail on it.
	 */
	private String getNumber(String num) {
		if (num == null || "".equals(num)) {
			num = "0";
		}
		return num;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		 setLoadedImgSize((int) getResources().getDimension(R.dimen.small_img_list_w), (int) getResources()
		 .getDimension(R.dimen.small_img_list_h));
		super.onCreate(savedInstanceState);
		 setLoadingImgSize((int) getResources().getDimension(R.dimen.small_img_list_bg_w), (int) getResources().getDimension(R.dimen.small_img_list_bg_h), R.drawable.app_thumb_default_80_60);

		type = getArguments().getString("type");
		id = getArguments().getString("id");

        // The lookup is asynchronous. initData refuses to send anything while sessionId is null,
        // so no list is requested until this callback has run.
        OtherAccountUtil.getUserInfor(getActivity(), id,new OtherAccountUtil.GetInforHandler() {
			
			@Override
			public void  onSuccess(int statusCode,Account mAccount) {
				Logs.i("123", "comment account======="+OtherAccountUtil.account.toString());
				account = mAccount;
				sessionId = account.getSessionId();
				initData(false);
			}

		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view;
		if(Env.isNightMode){
			view = inflater.inflate(R.layout.app_post_mypost_night, null);
		}else{
			view = inflater.inflate(R.layout.app_post_mypost, null);
		}
		initView(view);

		return view;
	}
	
	/**
	 * Shared handler for "post" requests. The "excellent" branch builds its own handler with the
	 * same steps.
	 */
	private AsyncDownloadUtils.JsonHttpHandler jsonHandler = new AsyncDownloadUtils.JsonHttpHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			// A non-null body hides the progress bar, shows the list and ends both the refresh and
			// load-more indicators before parsing. The error view is hidden last.
			if (response != null) {
				progressbar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.stopRefresh(true);
				listView.stopLoadMore();
				PostResult result = getDataFromJson(response);
				Logs.i("123", "result=========="+result.toString());
				if (result != null) {
					setData(result);
				}

				exception.setVisibility(View.GONE);
			}

		}


		// On failure the list is hidden and the exception view is shown; clicking that view
		// retries from page 1.
		@Override
		public void onFailure(Context context, Throwable error, String content) {

			listView.setVisibility(View.GONE);
			listView.stopRefresh(false);
			listView.stopLoadMore();
			progressbar.setVisibility(View.GONE);
			exception.setVisibility(View.VISIBLE);
			ToastUtils.showNetworkException(getActivity());

		}
	};


	/**
	 * Stores isLoadMore for setData to read when the reply arrives. A refresh resets pageNo to 1,
	 * while a load-more uses the pageNo its caller has already incremented.
	 */
	private void initData(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
		if (!isLoadMore) {
			pageNo = 1;
		}
		if(id != null && sessionId  != null){
			// Paging comes from pageNo and pageSize, so a refresh asks for page 1 with 20 rows.
			String url = "http://api.forum.example/v3/bbs/myTopics/" + id + "?pageNo=" + pageNo + "&pageSize=" + pageSize + "&maxLength=20";
			// Any type other than "post" or "excellent" sends no request.
			if (type.compareTo("post") == 0) {
				CacheParams cacheParams = new CacheParams(1, false);
				AsyncDownloadUtils.getJson(getActivity(), url, sessionId, cacheParams, jsonHandler);
			} else if (type.compareTo("excellent") == 0) {
				// The "excellent" list posts to the same address with filter=pick. getDataFromJson
				// then keeps only entries flagged "精".
				RequestParams params = new RequestParams();
				params.put("filter", "pick");
				AsyncHttpClient.getHttpClientInstance().post(getActivity(), url, params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						if (response != null) {
							progressbar.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							listView.stopRefresh(true);
							listView.stopLoadMore();
							PostResult result = getDataFromJson(response);
							if (result != null) {
								setData(result);
							}

							exception.setVisibility(View.GONE);
						}

					}


					@Override
					public void onFailure(Throwable error, String content) {

						listView.setVisibility(View.GONE);
						listView.stopRefresh(false);
						listView.stopLoadMore();
						progressbar.setVisibility(View.GONE);
						exception.setVisibility(View.VISIBLE);
						ToastUtils.showNetworkException(getActivity());

					}
				});

			}
		}
	}

	/**
	 * Builds the views, the adapter bound to data, and the listeners. The progress bar stays
	 * visible until the first response or failure hides it.
	 */
	private void initView(View view) {
		exception = (LinearLayout) view.findViewById(R.id.exceptionView);
		post_nodata = (RelativeLayout) view.findViewById(R.id.other_no_data);
		progressbar = (ProgressBar) view.findViewById(R.id.app_progressbar);
		progressbar.setVisibility(View.GONE);
		// The fetcher created here is handed to the adapter, which only stores it.
		fetcher = ImageFetcherUtils.instanceImageFecher(getActivity(), getChildFragmentManager(), null);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView_post);
		listView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		adapter = new OtherPostAdapter(getActivity(), data);
		adapter.setImageFetcher(fetcher);
		listView.setAdapter(adapter);
		// The tag includes type, so the "post" and "excellent" instances keep separate tags.
		listView.setTimeTag("OtherPostFragment"+type);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 Bundle bundle = new Bundle();
		            // position-1 因为去掉了一个header
		            String postId = data.get(position -1).getId();
		            
		            Log.d("helen", "postId = " + postId);
		            
		            // Without a post id, PostsActivity still starts, but with an empty bundle.
		            if (postId != null && !"".equals(postId)) {
		                bundle.putString("id", postId);
		            }
		            IntentUtils.startActivity(getActivity(), PostsActivity.class, bundle);
			}
			
		});
		
		exception.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // A retry from the error view reloads from page 1, replacing whatever was listed.
			    initData(false);
			}
		});
		progressbar.setVisibility(View.VISIBLE);
	}

	PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        @Override
        public void onRefresh() {
        	initData(false);
        }

        @Override
        public void onLoadMore() {
        	// pageNo is incremented before initData(true), which does not reset it. After page 1,
        	// a load-more therefore requests pageNo 2.
        	pageNo++;
        	initData(true);
        }
    };

	/**
	 * pageNo, pageSize and total fall back to 0 when missing and are stored as strings. A missing
	 * topicList gives an empty list. Each entry maps topicId to id, updateAt to createAt, view to
	 * viewNum and replyCount to replyNum. An entry that throws JSONException is skipped and the
	 * loop goes on.
	 */
	private PostResult getDataFromJson(JSONObject response) {
		
		Logs.i("123", "response========"+response.toString());
		 PostResult postResult = new  PostResult();
		 postResult.setPageNo(String.valueOf(response.optInt("pageNo")));
		 postResult.setPageSize(String.valueOf(response.optInt("pageSize")));
		 postResult.setTotal(String.valueOf(response.optInt("total")));
		 ArrayList<Posts> posts = new ArrayList<Posts>();
		 JSONArray topicList = null;
		 if (response != null && !"".equals(response)) {
			 topicList = response.optJSONArray("topicList");
		 }
	        int length = topicList != null ? topicList.length() : 0;
		 
		 if (type.compareTo("post")==0) {
	        	for (int i = 0; i < length; i++) {
					Posts post = new Posts();
					try {
						JSONObject object = (JSONObject) topicList.get(i);
						if (object != null) {
							// A missing topicId becomes "0", which the item click still passes on
							// because it is non-empty.
							String id =String.valueOf(object.optInt("topicId"));
							String title =object.optString("title");
							Long time = object.optLong("updateAt");
							String flag = object.optString("flag");
							int replyCount = object.optInt("replyCount");
							int view = object.optInt("view");
							String forumName = object.optString("forumName");
								post.setId(id);
								post.setTitle(title);
								post.setCreateAt(time);
								post.setFlag(flag);
								post.setReplyNum(replyCount);
								post.setViewNum(view);
								Logs.i("123", post.toString());
								// The forum name is set only when present, leaving the adapter to
								// show an empty label otherwise.
								if (forumName != null && !"".equals(forumName)) {
										post.setForumName(forumName);
								}
								posts.add(post);
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	        }else if (type.compareTo("excellent")==0) {
	        	for (int i = 0; i < length; i++) {
					Posts post = new Posts();
					try {
						JSONObject object = (JSONObject) topicList.get(i);
						if (object != null) {
							// The "excellent" list is also filtered here, so any entry without
							// this flag is dropped even if the server returns it.
							if("精".equals(object.optString("flag"))){
								String id =String.valueOf(object.optInt("topicId"));
								String title =object.optString("title");
								Long time = object.optLong("updateAt");
								String flag = object.optString("flag");
								int replyCount = object.optInt("replyCount");
								int view = object.optInt("view");
								String forumName = object.optString("forumName");
									post.setId(id);
									post.setTitle(title);
									post.setCreateAt(time);
									post.setFlag(flag);
									post.setReplyNum(replyCount);
									post.setViewNum(view);
									Logs.i("123", post.toString());
									if (forumName != null && !"".equals(forumName)) {
											post.setForumName(forumName);
									}
									posts.add(post);
							}
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	        }

		 
		 // The list may be empty. setData then decides between the no-data view and keeping the
		 // current rows.
		 postResult.setPostList(posts);
				
		return postResult;
	}

}
