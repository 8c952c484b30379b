/*
 * Lists reply reminders for the logged-in account's forum posts in a pull-to-refresh list with
 * paging. onCreate sets image sizes and the day or night layout and wires the views; loadCacheData
 * then shows any cached first page and may start a refresh, depending on the reply flags stored in
 * MyMessageUtil. Pulling down or up calls loadData, and its response handler replaces or extends
 * myMessages and records the server's page number and page count. showOrHideExceptionView then
 * chooses among the list, the error view and the empty view. Tapping a row offers viewing the
 * reply, replying, or opening the topic.
 */
package cn.com.zalmelia.android.browser.module.personal.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.model.MyMessage;
import cn.com.zalmelia.android.browser.model.MyMessageObj;
import cn.com.zalmelia.android.browser.module.bbs.PostsActivity;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.CountUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.Config;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title 我的消息 帖子回复
 */

public class PostReplyActivity extends BaseMultiImgActivity {
	private ImageView leftIv;
	private PullToRefreshListView listView;
	private MyMessageAdapter adapter;
	private MyMessageObj messageObj;
	private ProgressBar loadingProgressBar;
	/**
	 * Selects the topic or comment variant of the empty view and decides which flag combination
	 * triggers a refresh; 0 is the topic variant.
	 */
	private int position = 0;
	private String title;
	/**
	 * Number of pages as reported by the server under the pageCount key; load-more stops once the
	 * next page would exceed it.
	 */
	private int pageCount;
	/**
	 * Backing list handed to the adapter: cleared on a full reload, extended on load-more, and
	 * indexed by item clicks.
	 */
	private ArrayList<MyMessage> myMessages = new ArrayList<MyMessage>();
	private LinearLayout exceptionView = null;
	private LinearLayout noMessageLayout = null;
	private ImageView noMessageImg;
	private TextView noMessagetv;
	/**
	 * Set on every loadData call and read by the response handlers: true appends the page and
	 * skips stopRefresh, false replaces the list.
	 */
	private boolean isAddMore = false;
	/**
	 * While set, keeps refresh from hiding the empty view and showing the refresh header again.
	 */
	private boolean isRefresh = false;
	private int pageNo = 1;
	/**
	 * Used only in the next-page arithmetic; the request URLs write 20 directly, so the two must
	 * match for that arithmetic to hold.
	 */
	private int pageSize = 20;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		CountUtils.incCounterAsyn(Config.COUNTER_PERSONAL_CENTER);
		
		int w = (int) getResources().getDimension(R.dimen.small_img_list_w);
		int h = (int) getResources().getDimension(R.dimen.small_img_list_h);
		this.setLoadedImgSize(w, h);
        super.onCreate(savedInstanceState);
        w = (int) getResources().getDimension(R.dimen.small_img_list_bg_w);
		h = (int) getResources().getDimension(R.dimen.small_img_list_bg_h);
        this.setLoadingImgSize(w, h, R.drawable.personal_usericon_default);

        if (Env.isNightMode) {
			setContentView(R.layout.my_message_activity_night);
		} else {
			setContentView(R.layout.my_message_activity);
		}
        

		initView();
        loadCacheData();
    }
	
	private void initView() {
		leftIv = (ImageView) findViewById(R.id.top_banner_left_iv);
		leftIv.setVisibility(View.VISIBLE);
		String centerTitle = getResources().getString(R.string.post_reply);
		((TextView)findViewById(R.id.top_banner_center_title)).setText(centerTitle);
		listView = (PullToRefreshListView) findViewById(R.id.listView_message);
		exceptionView = (LinearLayout) findViewById(R.id.app_exception_layout);
		loadingProgressBar = (ProgressBar) findViewById(R.id.article_list_loadprogress);
		
		noMessageLayout = (LinearLayout) findViewById(R.id.app_no_message_layout);
		noMessagetv = (TextView) findViewById(R.id.app_no_message);
		noMessageImg = (ImageView) findViewById(R.id.app_no_message_img);
		// Chooses the empty-view image and prompt for the variant, using the night image when
		// Env.isNightMode is set.
		if(position == 0) {
			if (Env.isNightMode) {
				noMessageImg.setImageResource(R.drawable.my_message_topic_img_night);
			} else {
				noMessageImg.setImageResource(R.drawable.my_message_topic_img);
			}
			noMessagetv.setText("请发帖吧，你的声音，");
		} else{
			if (Env.isNightMode) {
				noMessageImg.setImageResource(R.drawable.my_message_comment_img_night);
			} else {
				noMessageImg.setImageResource(R.drawable.my_message_comment_img);
			}
			noMessagetv.setText("请评论吧，你的声音，");
		}

		listView.setTimeTag("MyMessageFragment" + title);
		// The adapter loads avatars through the base activity's imageFetcher.
		adapter = new MyMessageAdapter(this, imageFetcher, true);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		setListener();
	}
	
	public void setListener() {
		leftIv.setOnClickListener(onClickListener);
		listView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
		listView.setOnItemClickListener(onItemClickListener);
		exceptionView.setOnClickListener(onClickListener);
	}
	
	public void refresh() {
		if(!isRefresh){
			hideEmptyView();
			listView.showHeaderAndRefresh();
			isRefresh = true;
		}
    }
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Tapping the error view reloads from page one; loadData(false) resets pageNo to 1 as
			// well.
			case R.id.app_exception_layout:
				pageNo = 1;
				loadData(false);
				break;
				
			case R.id.top_banner_left_iv:
				CountUtils.incCounterAsyn(Config.COUNTER_PERSONAL_CENTER);
				onBackPressed();
				break;

			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			new AlertDialog.Builder(PostReplyActivity.this)
					.setTitle("操作")
					.setItems(
							new String[] { "查看回复", "回复", "查看主题" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// List positions are offset by one, so position 1 maps to the
									// first message; the first two actions pass the message to the
									// next screen under the key message.
									MyMessage message = myMessages
											.get(position - 1);
									if (which == 0) { // 查看回复
										Bundle bundle = new Bundle();
										bundle.putSerializable("message", message);
										IntentUtils.startActivity(
												PostReplyActivity.this,
												MyMessageCheckReplyActivity.class,
												bundle);
									} else if (which == 1) { // 回复
										Bundle bundle = new Bundle();
										bundle.putSerializable("message", message);
										IntentUtils.startActivity(
												PostReplyActivity.this,
												MyMessageReplyActivity.class,
												bundle);
									} else if (which == 2) {
										goToTheme(message);
									}
								}
							}).setNegativeButton("取消", null).show();
		}

	};
	PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {

		@Override
		public void onRefresh() {
			loadData(false);
		}

		@Override
		public void onLoadMore() {
			loadData(true);
		}

	};
	
	/**
	 * The spinner appears only while the list is empty. On load-more, the next page comes from the
	 * adapter's row count: 20 rows give ceil(20/20)+1 = 2, and 25 rows give ceil(25/20)+1 = 3. If
	 * that page is not past pageNo, nothing happens; if it exceeds pageCount, the footer is hidden
	 * and nothing is requested. A full reload always asks for page 1.
	 */
	private void loadData(boolean AddMore) {
		isAddMore = AddMore;
		if (myMessages != null && myMessages.size() <= 0) {
			loadingProgressBar.setVisibility(View.VISIBLE);
		}
		
		if (isAddMore) {
			int needPage = (int) Math.ceil((float) adapter.getCount() / pageSize) + 1;
			if(needPage <= this.pageNo) {
				return;
			}
			this.pageNo = needPage;
			if(this.pageNo > this.pageCount) {
				listView.hideFooterView();
				return;
			}
		} else {
			this.pageNo = 1;
		}
		// A logged-in account is required here, since its session id is read without a check and
		// sent both in the query string and to getJson.
		Account acount =AccountUtils.getLoginAccount(this);
		String url = null;
			url = new StringBuilder("http://api.carforum.example/v3/bbs/getTopicReplyReminds?pageSize=").append(20).append("&pageNo=").append(pageNo)
					.append("&common_session_id=").append(acount.getSessionId()).toString();
		// 日志中不输出会话 id
		Log.v("wb",url.substring(0, url.indexOf("&common_session_id=")));

		hideEmptyView();
		CacheParams params = new CacheParams(1, false);
		AsyncDownloadUtils.getJson(this, url,
				acount.getSessionId(), params, httpHanler);
	}
	
	/**
	 * Serves first-page and load-more responses alike: the parsed page replaces the list when
	 * isAddMore is false and is appended otherwise. pageNo and pageCount are then taken from the
	 * response, so later load-more arithmetic starts from the server's values. A null result from
	 * getMyMessage shows a data-failure toast and, through messageObj, the error view.
	 */
	private AsyncDownloadUtils.JsonHttpHandler httpHanler= new AsyncDownloadUtils.JsonHttpHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject json) {

			Logs.i("123","message="+json.toString());
			messageObj = MyMessageUtil.getMyMessage(json);
			Log.v("wb",json.toString());
			if (messageObj != null) {
				if(!isAddMore){
					myMessages.clear();
				}
				if (messageObj.getMyMessages() != null) {
					myMessages.addAll(messageObj.getMyMessages());
				}
				pageNo = messageObj.getPageNo();
				pageCount = messageObj.getTotalCount();
				adapter.setData(myMessages);
			} else {
				ToastUtils.getDataFailure(PostReplyActivity.this);
			}
			showOrHideExceptionView();
		}

		@Override
		public void onFailure(Context context, Throwable error, String content) {
			// messageObj keeps its previous value here, so an earlier successful load still shows
			// the list rather than the error view.
			super.onFailure(context, error, content);
			showOrHideExceptionView();
			ToastUtils.showNetworkException(PostReplyActivity.this);
		}
	};
	
	/**
	 * Reads page 1 from the cache regardless of expiry, looked up by the same URL that loadData
	 * builds for page 1, so old data can appear before any network call.
	 */
	private void loadCacheData() {
		pageNo = 1;
		final Account acount =AccountUtils.getLoginAccount(this);
		String url = null;
			url = new StringBuilder("http://api.carforum.example/v3/bbs/getTopicReplyReminds?pageSize=").append(20).append("&pageNo=").append(pageNo).append("&common_session_id=")
					.append(acount.getSessionId()).toString();
		
		final String urlcache = url;
		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
			
			@Override
            protected String doInBackground(String... params)
            {
				// Runs off the main thread; the bytes are decoded with the platform default
				// charset, and an empty entry counts as no cache.
				byte[] responseData = CacheManager.getCacheIgnoreExpire(urlcache);
				String json = null;
				if (responseData != null && responseData.length > 0) {
					json = new String(responseData);
				}
	            return json;
            }
			
			@Override
            protected void onPostExecute(String result)
            {
				if (result != null && result.length() > 0) {
					try {
	                    JSONObject json = new JSONObject(result);
	                    // Same merge as the network handler, done in onPostExecute on the main
	                    // thread.
	                    messageObj = MyMessageUtil.getMyMessage(json);
	                    if (messageObj != null) {
	                    	if(!isAddMore){
	    						myMessages.clear();
	    					}
	                    	if (messageObj.getMyMessages() != null) {
	                    		myMessages.addAll(messageObj.getMyMessages());
	                    	}
	                    	pageNo = messageObj.getPageNo();
	        				pageCount = messageObj.getTotalCount();
	                        adapter.setData(myMessages);
	                    } else {
	                    	ToastUtils.getDataFailure(PostReplyActivity.this);
	                    }
	                    showOrHideExceptionView();
                    } catch (JSONException e) {
                    	showOrHideExceptionView();
                    	e.printStackTrace();
                    }
				}
				// Runs whether or not a cache entry was found. When only comment replies are
				// pending, according to the flags from the last getMyMessageCount, only the
				// comment variant (position 1) refreshes; in every other case, including no
				// pending replies, only the topic variant (position 0) refreshes.
				if(MyMessageUtil.HAVE_COMMENT_MESSAGE && !MyMessageUtil.HAVE_TOPIC_MESSAGE){
    				if(position == 1){
    					refresh();
    				}
    			}else{
    				if(position == 0){
    					refresh();
    				}
    			}
	            super.onPostExecute(result);
            }
		};
		task.execute("");
	}
	
	/**
	 * Uses INVISIBLE, so the layout keeps its space.
	 */
	private void hideEmptyView(){
		noMessageLayout.setVisibility(View.INVISIBLE);
		
	}
	
	/**
	 * A message whose type is not 3 opens PostsActivity with its id under the key id.
	 */
	private void goToTheme(MyMessage message) {
		Bundle bundle = null;
		if(message.getType() == 3){
			bundle = new Bundle();
			bundle.putSerializable("id", message.getId());
		}else{
			bundle = new Bundle();
			bundle.putSerializable("id", message.getId());
			IntentUtils.startActivity(this, PostsActivity.class, bundle);
		}
	}
	
	/**
	 * Three outcomes: no parsed page shows the error view, a non-empty list shows the list, and a
	 * parsed but empty page shows the no-message view. Afterwards it ends the load-more footer,
	 * ends the pull refresh only for full reloads, and hides the spinner.
	 */
	private void showOrHideExceptionView() {
		if (messageObj == null) {
			listView.setVisibility(View.INVISIBLE);
			exceptionView.setVisibility(View.VISIBLE);
		} else if (myMessages != null && myMessages.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			exceptionView.setVisibility(View.INVISIBLE);
			noMessageLayout.setVisibility(View.INVISIBLE);
		} else {
			listView.setVisibility(View.INVISIBLE);
			exceptionView.setVisibility(View.INVISIBLE);
			noMessageLayout.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		listView.stopLoadMore();
		if (!isAddMore) {
			listView.stopRefresh(true);
		} 
		loadingProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Pairs with Mofang.onPause in onPause, reporting this screen under its page name.
		Mofang.onResume(this, "帖子回复页");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Mofang.onPause(this);
	}
	
}
