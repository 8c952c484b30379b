/*
 * Hosts a two-tab search screen (forums first, posts second) and starts a search on every edit
 * that leaves non-blank text in the search box. Each search runs two lookups at once. A background
 * thread filters a locally stored forum tree through QuickSearchUtil and posts the matches to the
 * main-thread handler, while an HTTP request fetches the first page of matching posts. A
 * successful result is shown only if its keyword still equals requestedKey, the latest keyword
 * searched, so a slow reply for an older keyword cannot overwrite a newer one. Results reach the
 * two fragments through their refresh methods.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.model.PostResult;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.module.discovery.CarClubPagerAdapter;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.FragmentEventUtil;
import cn.com.zalmelia.android.browser.utils.SoftInputUtils;
import cn.com.zalmelia.android.common.widget.pageindicator.TabPageIndicator;
import cn.com.fentara.android.framework.http.client.CacheParams;

import com.imofan.android.basic.Mofang;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BBSSearchActivity extends BaseFragmentActivity{
	
	
	//定义控件
	private Button buttonCancle;
	private EditText edittextSearch;
	private ViewPager myPostPager;
	private TabPageIndicator mIndicator;
	private ArrayList<Fragment> fragmentsList;
	/**
	 * Tab titles in the same order as fragmentsList: index 0 is the forum search and index 1 is
	 * the post search.
	 */
	private String[] title = {"搜版块","搜帖子"};
	private CarClubPagerAdapter mPagerAdapter;
	/**
	 * Holds the event names handed to the pager adapter; it must be built in
	 * initMofangCountServiceBean before initView passes it on.
	 */
	private FragmentEventUtil.FragmentEventServiceBean mofangCountServiceBean;
	
	//搜索Fragment
	private SearchForumListFragment searchForumListFragment;
	private SearchPostListFragment searchPostListFragment;
	
	//请求网络url;
	private String url = "";
	//搜素关键字
	private String searchKey;
	//最近一次发起搜索的关键字
	private String requestedKey;
	
	//搜索结果集合
	private final List<Posts> listPost = new ArrayList<Posts>();
	/**
	 * Reused result buffers. Each new result replaces their contents, and the same list objects
	 * are passed to the fragments' refresh methods, which copy them into their own lists.
	 */
	private final List<Forum> listForum = new ArrayList<Forum>();

	//初始化萌房统计
	private void initMofangCountServiceBean() {
		mofangCountServiceBean = new FragmentEventUtil.FragmentEventServiceBean();
		mofangCountServiceBean.getNameList().add("个人中心-主帖列表");
		mofangCountServiceBean.getNameList().add("个人中心-回帖列表");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragments are created before initView because the pager adapter built there takes
		// this list, and the order in which they are added sets the tab order.
		fragmentsList = new ArrayList<Fragment>();
		searchForumListFragment = SearchForumListFragment.newInstance("post");
		searchPostListFragment = SearchPostListFragment.newInstance("post");
		fragmentsList.add(searchForumListFragment);
		fragmentsList.add(searchPostListFragment);
		// The bean must exist before initView gives it to the adapter, and setListener must run
		// after initView because it uses the views found there.
		initMofangCountServiceBean();
		initView();
		setListener();
	}

	public void initView() {
		setContentView(R.layout.activity_bbs_search);

		findViewById(R.id.top_banner_layout_root).setVisibility(View.GONE);
		edittextSearch = (EditText) findViewById(R.id.edittext_search);
		buttonCancle = (Button) findViewById(R.id.button_cancle);
		myPostPager = (ViewPager) findViewById(R.id.viewpager);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mPagerAdapter = new CarClubPagerAdapter(getSupportFragmentManager(), fragmentsList, title , this, mofangCountServiceBean);
		myPostPager.setAdapter(mPagerAdapter);
		mIndicator.setViewPager(myPostPager);
		// Every callback of this listener is empty, so switching tabs triggers nothing here.
		mIndicator.setOnPageChangeListener(new PagerChangerListener());
	}
	
	
	//点击事件监听
	View.OnClickListener onClickListener = new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.button_cancle:
					customFinish();
					break;
				default:break;
				}
				
			}
		};
		
		//监听输入变化
		TextWatcher textWatcher = new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// The text is trimmed, so input of only spaces counts as empty and starts no
				// search; clearing the box leaves the last results on screen.
				searchKey = s.toString().trim();
				
				if(searchKey.equals("")){
					
				}else{
					search(searchKey);
				}
			}
			
		};
		
		//请求网络获取json数据
		private AsyncDownloadUtils.JsonHttpHandler getInforHandler = new AsyncDownloadUtils.JsonHttpHandler() {
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {

				if (response != null) {
					PostResult post = QuickSearchUtil.getDataFromJson(response);
					// total is the server's hit count used for paging. getDataFromJson builds it
					// with optInt, so it always parses and is 0 when the field is absent.
					int total = Integer.parseInt(post.getTotal());
					List<Posts> listTemp = post.getPostList();
					// A reply with no posts leaves the previous post results, paging state and
					// keyboard unchanged.
					if (listPost != null && listTemp != null && listTemp.size() > 0) {
						listPost.clear();
						listPost.addAll(listTemp);
						// The post fragment keeps this keyword so that it can request later pages
						// for it.
						searchPostListFragment.refresh(listPost, total ,searchKey);
						SoftInputUtils.closedSoftInput(BBSSearchActivity.this);
					}
				}
			}
			
			@Override
			public void onFailure(Context ctx, Throwable e, String content) {
				super.onFailure(ctx, e, content);
			}
		};
		
		//handler获取本地数据
		Handler handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// what 1 carries a forum match list, and the Bundle key names the keyword that
					// produced it; a list for any keyword other than the latest requested one is
					// ignored.
					if (!requestedKey.equals(msg.getData().getString("key"))) {
						break;
					}
					List<Forum> tempList = (List<Forum>)msg.obj;
					if(tempList != null && listForum != null){
						listForum.clear();
						listForum.addAll(tempList);
					}
					if(listForum!=null){
						searchForumListFragment.refresh(listForum);
						SoftInputUtils.closedSoftInput(BBSSearchActivity.this);
						listForum.size();
					}
					break;
				default:
					break;
				}
			}
			
		};
		
		public void setListener() {
			buttonCancle.setOnClickListener(onClickListener);
			edittextSearch.addTextChangedListener(textWatcher);
		}

		
		@Override
		protected void onResume() {
			super.onResume();
			Mofang.onResume(this, "论坛搜索页");
		}

		@Override
		protected void onPause() {
			super.onPause();
			Mofang.onPause(this);
		}
		
		
		/**
		 * Records the key as requestedKey on the main thread, then starts the local forum scan and
		 * the remote post search; the two results may arrive in either order.
		 */
		public void search(final String searchKey){
		
			
			if(searchKey !=null && !"".equals(searchKey)){
				requestedKey = searchKey;
				
				try {
					//在子线程中搜索本地版块数据
					new Thread(new Runnable(){
						
						@Override
						public void run() {
							// getSearchForumResult returns null when the forum config can't be
							// loaded or holds no forums; then no message is sent and the forum tab
							// keeps its old list.
							List<Forum> tempListForum = QuickSearchUtil.getSearchForumResult(getApplicationContext() ,searchKey);
							if (tempListForum != null) {
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = tempListForum;
								Bundle data = new Bundle();
								data.putString("key", searchKey);
								msg.setData(data);
								handler.sendMessage(msg);
							}
						}
					}).start();
					// The key is URL-encoded as UTF-8. Only the first page of 20 posts is fetched
					// here; later pages are loaded by the post fragment on scroll.
					url = "http://api.forum.example/v3/bbs/search" +"?q="+ URLEncoder.encode(searchKey, "UTF-8") +"&pageNo=1&pageSize=20"; 
					CacheParams cacheParams = new CacheParams(1, 3600,
							true);
					AsyncDownloadUtils.getJson(getApplicationContext(), url, cacheParams, new AsyncDownloadUtils.JsonHttpHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							// requestedKey is read when the reply arrives, so if a newer search
							// has started in the meantime, this reply is dropped.
							if (searchKey.equals(requestedKey)) {
								getInforHandler.onSuccess(statusCode, response);
							}
						}

						@Override
						public void onFailure(Context ctx, Throwable e, String content) {
							getInforHandler.onFailure(ctx, e, content);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		}
		
		 class PagerChangerListener implements ViewPager.OnPageChangeListener {

			@Override
			public void onPageScrollStateChanged(int position) {

			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageSelected(int position) {

			}

		}
	
}
