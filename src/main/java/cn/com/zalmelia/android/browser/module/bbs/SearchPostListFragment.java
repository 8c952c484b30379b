/*
 * Lists post search hits and loads more 20-post pages when the user scrolls to the end. The
 * activity calls refresh with page one, the total hit count and the keyword. The scroll listener
 * then requests page pageNo + 1 for that keyword, and getInforHandler appends each page it
 * receives. pendingLoads counts page requests still out for the current keyword; refresh moves
 * them into staleLoads so their replies are discarded instead of appended to a newer keyword's
 * list.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.PostResult;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.module.bbs.adapter.QuicksearchPostAdapter;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.fentara.android.framework.http.client.CacheParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchPostListFragment extends BaseMultiImgFragment {
	
	private ListView listView;
	
	/**
	 * Loading indicator added as the list's footer; it is shown while a page request is out and
	 * hidden on any reply.
	 */
	private View footerView;
	
	private QuicksearchPostAdapter adapter;
	
	private List<Posts> list = new ArrayList<Posts>();
	
	/**
	 * Last page requested so far; it starts at 1 because the activity supplies page one.
	 */
	private int pageNo = 1;
	
	private int totalSize;
	
	/**
	 * Set once every hit is loaded; scroll events are ignored until refresh clears it.
	 */
	private boolean isPostLoadOver;
	
	private String searchKey;
	
	/**
	 * Index one past the last visible row, updated by onScroll and used by the idle check.
	 */
	private int visibleTotalCount;
	
	/**
	 * Page requests sent since the last refresh that have not been answered yet.
	 */
	private int pendingLoads;
	
	/**
	 * Outstanding requests from earlier keywords. Each reply, success or failure, uses up one of
	 * these before it can count as a current reply.
	 */
	private int staleLoads;

	public static SearchPostListFragment newInstance(String type) {
		SearchPostListFragment newFragment = new SearchPostListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		newFragment.setArguments(bundle);
		return newFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_search_list_layout, null);
		initView(view);
		initDate();
		setListener();
		return view;
	}
	
	public void initView(View view) {
		listView = (ListView)view.findViewById(R.id.listview_search_list);
		footerView = getActivity().getLayoutInflater().inflate(R.layout.quick_search_footer, null);
		// The footer is added before initDate sets the adapter, the order that older Android
		// ListView versions require.
		listView.addFooterView(footerView);
	}
	
	public void setListener(){
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onItemClickListener);
	}
	protected AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isPostLoadOver) {
				return;
			}
			// 加载更多：
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleTotalCount == adapter.getCount() + 1) {
				// Once every hit is shown, paging stops and pageNo goes back to 1.
				if(adapter.getCount() == totalSize){
					isPostLoadOver = true;	
					pageNo = 1;//滑到底时重置页码
				}else{
					footerView.setVisibility(View.VISIBLE);
					try {
						String s = URLEncoder.encode(searchKey,"UTF-8");
						// pageNo is incremented before the request; a failure decrements it again,
						// so the same page is asked for on the next idle scroll at the end.
						String url = "http://api.forum.example/v3/bbs/search" +"?q="+ s + "&pageNo="+ (++ pageNo) +"&pageSize=20";
						CacheParams cacheParams = new CacheParams(1, 3600, true);
						pendingLoads++;
						AsyncDownloadUtils.getJson(getActivity(), url, cacheParams, getInforHandler);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			visibleTotalCount = (firstVisibleItem + visibleItemCount);
		}
	};
	//上拉加载更多
		private AsyncDownloadUtils.JsonHttpHandler getInforHandler = new AsyncDownloadUtils.JsonHttpHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// Replies are matched by count, not by URL: while staleLoads is positive, the next
				// reply to arrive is discarded, whichever request it answers.
				if (staleLoads > 0) {
					staleLoads--;
					footerView.setVisibility(View.GONE);
					return;
				}
				pendingLoads--;

				if (response != null) {
					PostResult post = QuickSearchUtil.getDataFromJson(response);
					List<Posts> listTemp = post.getPostList();
					footerView.setVisibility(View.GONE);
					// An empty page appends nothing, but pageNo stays advanced, so the next idle
					// scroll at the end asks for the following page.
					if (list != null && listTemp != null && listTemp.size() > 0) {
						list.addAll(listTemp);
						adapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void onFailure(Context ctx, Throwable e, String content) {
				super.onFailure(ctx, e, content);
				footerView.setVisibility(View.GONE);
				if (staleLoads > 0) {
					staleLoads--;
				} else {
					pendingLoads--;
					pageNo--;
				}
			}
		};
	protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions at or past list.size() are the footer row, which opens nothing.
			if (position >= list.size()) {
				return;
			}
			Bundle bundle = new Bundle();
			String postId = list.get(position).getId();
			// Without an id, the post screen still opens with an empty bundle.
			if (postId!=null&&!"".equals(postId)) {
				bundle.putString("id", postId);
			}
			IntentUtils.startActivity(getActivity(), PostsActivity.class, bundle);
		}
	};
	
	public void initDate() {
		adapter = new QuicksearchPostAdapter(getActivity() , list);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Called by the activity for each new keyword that has a non-empty first page; the view must
	 * already exist. Paging restarts at page 1, and outstanding requests move into staleLoads.
	 * Example: with two pages pending when the user types on, staleLoads becomes 2 and
	 * pendingLoads becomes 0.
	 */
	public void refresh(List<Posts> newData ,int totalSize ,String searchKey){
		this.totalSize = totalSize ;
		this.searchKey = searchKey ;
		// 新的搜索从第一页重新分页
		pageNo = 1;
		isPostLoadOver = false;
		staleLoads += pendingLoads;
		pendingLoads = 0;
		list.clear();
		list.addAll(newData);
		adapter.notifyDataSetChanged();
		listView.setSelection(0);
	}

}
