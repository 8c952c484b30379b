/*
 * Shows the logged-in user's own topics in a pull-to-refresh list, either all of them ("post") or
 * only those flagged 精 ("excellent"), chosen by the type given to newInstance. initView wires the
 * views and starts the first load. initData builds the paged myTopics URL and sends it through
 * AsyncDownloadUtils for "post", or as an AsyncHttpClient POST with filter=pick for "excellent".
 * Both success paths run getDataFromJson and then setData, which replaces or appends to the list
 * the adapter shares, while failures swap the list for a tap-to-retry error view. The pull
 * listener drives paging by setting pageNo and isLoadMore before each request.
 */
package cn.com.zalmelia.android.browser.module.personal.myforum;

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

import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.model.PostResult;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.module.bbs.PostsActivity;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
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

/**
 * 个人设置--我的帖子
 */
public class MainPostFragment extends BaseMultiImgFragment {
	
	public static final int MESSAGE_LISTVIEW_GET_DATA = 0;
	private String type;
	/**
	 * The adapter receives this same list object, so changes made in setData followed by
	 * notifyDataSetChanged are what the rows show.
	 */
	private ArrayList<Posts> data = new ArrayList<Posts>();
	private PullToRefreshListView listView;
	private MainPostListAdapter adapter;
	/**
	 * Set by initData when a request starts and read by setData when its response arrives; it
	 * decides between replacing and appending rows.
	 */
	private boolean isLoadMore=false;
	private int pageNo=1,pageSize=20;
	private LinearLayout exception;
	private RelativeLayout post_nodata;
	private ImageFetcher fetcher;
	private ProgressBar progressbar;
	
	/**
	 * The type travels in the arguments Bundle so onCreate can read it back; a value other than
	 * "post" or "excellent" makes initData send no request.
	 */
	public static MainPostFragment newInstance(String type){
		MainPostFragment newFragment = new MainPostFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		newFragment.setArguments(bundle);
		return newFragment;
	}
	/**
	 * Static, so every instance of this fragment, whatever its type, shares one total;
	 * getDataFromJson and setData both overwrite it with the latest response.
	 */
	private static int total;
	
	
	private int pageCount;
	/**
	 * Total falls back to 0 when the server's value is null or empty; pageCount =
	 * total/pageSize+1, e.g. total 45 with pageSize 20 gives 3.
	 */
	private void setData(final PostResult result){
		if(result!=null){
			total=Integer.valueOf(getNumber(result.getTotal()));
			pageCount=total/pageSize+1;
			
			// Adopts the page number the server reports, so the next load more increments from
			// that value.
			pageNo=Integer.valueOf(result.getPageNo());
			ArrayList<Posts> list=result.getPostList();
			Log.i("123","list-size = "+list.size()+"isLoadMore"+isLoadMore);
			if(list!=null && list.size()>0){
				post_nodata.setVisibility(View.GONE);
				// A refresh replaces the rows; a load more appends the new page after them.
				if(!isLoadMore){
					data.clear();
					data.addAll(list);
				}else{
					data.addAll(list);
				}
				adapter.notifyDataSetChanged();
			}else if(!isLoadMore){
				post_nodata.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			// Load more is switched off once the rows held reach the server total, e.g. total 45
			// after pages of 20, 20 and 5.
			if(total<=data.size()){
				listView.setPullLoadEnable(false);
			}else{
				listView.setPullLoadEnable(true);
			}
		}
	}
	
	
	private String getNumber(String num){
		if(num==null || "".equals(num)){
			return "0";
		}
		return num;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Night mode picks the alternate layout; initView calls methods on every view it looks up,
		// so both layouts need those ids.
		final View view;
		if(Env.isNightMode)
			view=inflater.inflate(R.layout.app_post_mypost_night, null);
		else
			view=inflater.inflate(R.layout.app_post_mypost, null);
		initView(view);
		return view;
	}
	private void initData(boolean loadMore){
		isLoadMore=loadMore;
		// A fresh load always restarts at page 1; a load more keeps the pageNo the listener has
		// already advanced.
		if(!isLoadMore){
			pageNo=1;
		}
		Account account = AccountUtils.getLoginAccount(getActivity());
		if(account!=null){
			final String userId=account.getUserId();
			final String session_id = account.getSessionId();
			// Without an account, user id or session id, no request is sent and the progress bar
			// shown by initView stays visible.
			if(userId!=null && session_id!=null){
				String postUrl = "http://api.forum.example/v3/bbs/myTopics/" + userId 
						+ "?pageNo="+pageNo+"&pageSize="+pageSize+"&maxLength=20";
				// "post" uses CacheParams(1, false) and the shared jsonHandler, with the session
				// id passed to AsyncDownloadUtils.
				if(type.compareTo("post")==0){
					//我是楼主
					CacheParams cacheParam = new CacheParams(1, false);
					AsyncDownloadUtils.getJson(getActivity(),postUrl,session_id,cacheParam,jsonHandler);
				}else if(type.compareTo("excellent")==0){
					//我的精华帖
					final RequestParams params=new RequestParams();
					// The excellent list posts to the same myTopics URL with filter=pick;
					// getDataFromJson then keeps only entries flagged 精.
					params.put("filter","pick");
					
					AsyncHttpClient httpClient = AsyncHttpClient.getHttpClientInstance();
					
					httpClient.post(getActivity(), postUrl, params,new JsonHttpResponseHandler(){
						// Same handling as jsonHandler.onSuccess: a null response is ignored;
						// otherwise the list replaces the progress bar, both pull indicators stop
						// and the parsed page goes to setData.
						public void onSuccess(int statusCode,org.json.JSONObject response){
							if(response!=null){
								progressbar.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								listView.stopRefresh(true);
								listView.stopLoadMore();
								final PostResult result=getDataFromJson(response);
								if(result!=null){
									setData(result);
								}
								exception.setVisibility(View.GONE);
							}
						}
						
						// Failure hides the list and shows the exception view, whose click
						// listener retries from page 1.
						public void onFailure(Throwable error, String content){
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
	}

	private void initView(View view) {
		
		exception = (LinearLayout) view.findViewById(R.id.exceptionView);
		post_nodata = (RelativeLayout) view.findViewById(R.id.post_nodata);
		progressbar = (ProgressBar) view.findViewById(R.id.app_progressbar);
		progressbar.setVisibility(View.GONE);
		fetcher = ImageFetcherUtils.instanceImageFecher(getActivity(), getChildFragmentManager(), null);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView_post);
		listView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		adapter = new MainPostListAdapter(getActivity(), data);
		adapter.setImageFetcher(fetcher);
		listView.setAdapter(adapter);
		listView.setTimeTag("MyPostFragment"+type);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle=new Bundle();
				// List positions are offset by one from data indices, so position 1 opens data[0];
				// a post with a null or empty id opens PostsActivity without an id.
				String id1 = data.get(position-1).getId();
				if(id1!=null && !"".equals(id1)){
					bundle.putString("id", id1);
				}
				IntentUtils.startActivity(getActivity(), PostsActivity.class,bundle);
			}
		});
		
		exception.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pageNo=1;
				initData(false);
			}
		});
		// The progress bar shows until the first request's success or failure handler hides it.
		progressbar.setVisibility(View.VISIBLE);
		initData(false);
	}
	
	/**
	 * optInt yields 0 for a missing pageNo, pageSize or total, and total is written to the static
	 * field as well as to the result.
	 */
	private PostResult getDataFromJson(JSONObject response){
		PostResult postResult=new PostResult();
		
		int respagesNo = response.optInt("pageNo");
		postResult.setPageNo(String.valueOf(respagesNo));
		
		int respageSize = response.optInt("pageSize");
		postResult.setPageSize(String.valueOf(respageSize));
		
		int resptotal = response.optInt("total");
		postResult.setTotal(String.valueOf(resptotal));
		total=resptotal;
		
		ArrayList<Posts> posts=new ArrayList<Posts>();
		JSONArray jsonArray=null;
		if(response!=null && !"".equals(response)){
			jsonArray=response.optJSONArray("topicList");
		}
		// A response without topicList is treated as zero entries.
		int length=jsonArray==null?0:jsonArray.length();
		if(type.compareTo("post")==0){
			for(int i=0;i<length;i++){
				Posts post=new Posts();
				try {
					JSONObject json = (JSONObject) jsonArray.get(i);
					if(json!=null){
						// topicId is read as an int and stored as its string form, so a missing
						// topicId becomes "0"; the row time comes from updateAt, stored through
						// setCreateAt.
						String id=String.valueOf(json.optInt("topicId"));
						String title=json.optString("title");
						Long createdAt=json.optLong("updateAt");
						String flag=json.optString("flag");
						int replyNum = json.optInt("replyCount");
						int viewNum = json.optInt("view");
						String forumName = json.optString("forumName");
						
						post.setId(id);
						post.setTitle(title);
						post.setCreateAt(createdAt);
						post.setFlag(flag);
						post.setReplyNum(replyNum);
						post.setViewNum(viewNum);
						Logs.i("123", post.toString());
						// forumName is set only when non-empty; otherwise the Posts keeps its
						// default.
						if(forumName!=null && !"".equals(forumName)){
							post.setForumName(forumName);
						}
						posts.add(post);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else if(type.compareTo("excellent")==0){
			for(int i=0;i<length;i++){
				Posts post=new Posts();
				try {
					JSONObject json = (JSONObject) jsonArray.get(i);
					// Only entries whose flag is exactly 精 are kept; the others are dropped but
					// still counted in length.
					if(json!=null && "精".equals(json.optString("flag"))){
						String id = String.valueOf(json.optInt("topicId"));
						String title = json.optString("title");
						Long createdAt = json.optLong("updateAt");
						String flag = json.optString("flag");
						int replyNum = json.optInt("replyCount");
						int viewNum = json.optInt("view");
						String forumName = json.optString("forumName");
						
						post.setId(id);
						post.setTitle(title);
						post.setCreateAt(createdAt);
						post.setFlag(flag);
						post.setReplyNum(replyNum);
						post.setViewNum(viewNum);
						Logs.i("123", post.toString());
						if(forumName!=null && !"".equals(forumName)){
							post.setForumName(forumName);
						}
						posts.add(post);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		postResult.setPostList(posts);
		// Uses the raw array length, including entries the excellent filter dropped; setData
		// recomputes the same switch from the merged list right afterwards, and that later value
		// is the one that stays.
		if((data.size()+length)>=total){
			listView.setPullLoadEnable(false);
		}else{
			listView.setPullLoadEnable(true);
		}
		
		return postResult;
	}
	
	
	/**
	 * Field initializers run when the fragment is constructed, so jsonHandler and the pull
	 * listener already exist when initView and initData use them.
	 */
	private  AsyncDownloadUtils.JsonHttpHandler jsonHandler = new AsyncDownloadUtils.JsonHttpHandler() {
		

		public void onSuccess(int statusCode, JSONObject response) {
			if(response!=null){
				progressbar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.stopRefresh(true);
				listView.stopLoadMore();
				PostResult result=getDataFromJson(response);
				Logs.i("123","result==========" + result.toString());
				if(result!=null){
					setData(result);
				}
				exception.setVisibility(View.GONE);
			}
		}
		
		public void onFailure(Context context, Throwable error, String content) {
			listView.setVisibility(View.GONE);
			listView.stopRefresh(false);
			listView.stopLoadMore();
			progressbar.setVisibility(View.GONE);
			exception.setVisibility(View.VISIBLE);
			ToastUtils.showNetworkException(getActivity());
		}
		
	};
	
	
	PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener=new PullToRefreshListView.PullAndRefreshListViewListener() {
		
		@Override
		public void onRefresh() {
			// Pull-down resets to page 1 and replaces the rows.
			pageNo=1;
			initData(false);
		}
		
		@Override
		public void onLoadMore() {
			// pageNo is advanced here because initData(true) leaves it unchanged, e.g. page 2 is
			// requested after the first 20 rows.
			pageNo++;
			initData(true);
		}
	};
	
}
