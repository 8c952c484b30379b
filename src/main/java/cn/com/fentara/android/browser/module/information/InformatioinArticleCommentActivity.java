/*
 * Shows an article's comments in a pull-to-refresh list and lets the user vote for (顶) or reply to
 * one. onCreate reads the ArticleModel, builds views and the adapter over the shared comments
 * list, and starts the refresh. Both pull gestures go through getData, whose reply lands in
 * getCommentHandler; it replaces or appends comments and records paging and hot-comment counts. A
 * touch stores the finger's y so a tapped row can place the vote/reply popup there, and
 * currentClickPos ties the popup to the comment voted on. Comment settings are cached in
 * Config.commentInfor and gate isCanComment.
 */
package cn.com.fentara.android.browser.module.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ArticleModel;
import cn.com.fentara.android.browser.model.Comment;
import cn.com.fentara.android.browser.model.CommentInfor;
import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.common.config.Config;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论界面
 *
 */
public class InformatioinArticleCommentActivity extends BaseFragmentActivity {

	/**
	 * 文章
	 */
	private ArticleModel articleModel;
	/**
	 * 评论配置信息
	 */
	private CommentInfor commentInfor;
	/**
	 * 评论地址前半段
	 */
	private String url = "http://mrobot.portal.example/v3/cmt/new_topics/";
	/**
	 * 热评数
	 */
	private int hotCommentCount = 0;
	/**
	 * 当前评论总页数
	 */
	private int pageCount =1;
	/**
	 * 当前评论页号
	 */
	private int pageNo = 1;
	/**
	 * 记录是否是更多时点击，点击更多取下一页评论
	 */
	private boolean isAddMore = false;
	/**
	 * 记录当前点击pos
	 */
	private int currentClickPos = 1;
	
	/**
	 * 标题栏
	 */
	private TextView tittle = null;
	/**
	 * 返回按钮
	 */
	private FrameLayout backLayout = null;
	/**
	 * listview的上方讲评试图
	 */
	private TextView mHeaderView = null;
	/**
	 * 评论列表视图
	 */
	private PullToRefreshListView listView = null;
	/**
	 * 评论data
	 */
	private ArrayList<Comment> comments = null;
	/**
	 * 评论Adapter
	 */
	private CommentAdapter commentAdapter = null;
	
	/**
	 * 手指按下的y坐标
	 */
	private float downY = 0;
	/**
	 * 评论的回复和顶布局
	 */
	private LinearLayout supportAndReplayLayout = null;
	/**
	 * 顶布局
	 */
	private LinearLayout supportLayout = null;
	/**
	 * 回复布局
	 */
	private LinearLayout replayLayout = null;
	/**
	 * 顶的text
	 */
	private TextView supportText = null;
	/**
	 * 添加评论bottom
	 */
	private LinearLayout bottomLayout = null;
	/**
	 * layoutParase
	 */
	private FrameLayout.LayoutParams layoutParams = null;
	/**
	 * Listview header的宽高
	 */
	private int mHeaderViewWidth;
	/**
	 * Measured header size, read in updateHeader each time the header is laid out by hand.
	 */
	private int mHeaderViewHeight;
	
	
	/**
	 * onClick
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The popup's support layout and its text both send a vote for the comment at
			// currentClickPos.
			if(id == R.id.information_article_comment_support_layout){		//顶
				sendSupport();
			}else if(id == R.id.information_article_comment_support_text){	//顶
				sendSupport();
			}else if(id == R.id.information_article_comment_replay_layout){	//回复
				// The write screen opens only when isCanComment allows it. replyFloor2 carries the
				// floor of the comment tapped in onItemClick, so the reply targets that comment;
				// the popup is hidden either way.
				if(isCanComment()){
					Intent intent = new Intent(InformatioinArticleCommentActivity.this,InformatioinArticleCommentWriteActivity.class);
					intent.putExtra("articleModel", articleModel);
					intent.putExtra("replyFloor2",replyFloor2);
					startActivity(intent);
					overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
				}
				supportAndReplayLayout.setVisibility(View.GONE);
			}else if(id == R.id.information_article_comment_replay_text){
				
			}else if(id == R.id.imformation_comment_bottom_layout ){		//bottomLayout
				// The bottom bar opens the write screen without any floor to reply to.
				if(isCanComment()){
					Intent intent = new Intent(InformatioinArticleCommentActivity.this,InformatioinArticleCommentWriteActivity.class);
					intent.putExtra("articleModel", articleModel);
					startActivity(intent);
					overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
				}
			}else if(id == R.id.app_page_back){
				finish();
			}
		}
	};
	
	/**
	 * listview滚动监听
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Runs on every scroll callback so the floating section header follows the first
			// visible row.
			updateHeader(firstVisibleItem);
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	};

	/**
	 * listview点击监听
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int count = listView.getCount();
			// Position 0 and positions past the comment list (the footer) are ignored. Comment data is
			// read at position-1, so tapping position 3 uses comments.get(2).
			if(position != 0 && position != count && position - 1 < comments.size()){
				// Kept for sendSupport and sendSupportHandler, which both read
				// comments.get(currentClickPos-1).
				currentClickPos = position;
				// The popup sits in a FrameLayout, so its LayoutParams are cast to
				// FrameLayout.LayoutParams and given a top margin below.
				layoutParams = (FrameLayout.LayoutParams) supportAndReplayLayout.getLayoutParams();
				layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
				// Puts the touch point three quarters of the way down the popup, clamped to the
				// list. With downY 500 and a popup 80 high, top is 500-60=440. A negative top
				// becomes 0, and one beyond listHeight-80 becomes listHeight-80.
				int top = (int) downY - supportAndReplayLayout.getHeight()*3/4;
				if(top < 0){
					top = 0;
				}else if(top > (listView.getHeight() - supportAndReplayLayout.getHeight())){
					top = listView.getHeight() - supportAndReplayLayout.getHeight();
				}
				if(comments!=null & comments.get(position-1) != null){
					supportText.setText("顶("+comments.get(position-1).getSupport()+")");
					// Kept for the reply button, which passes it on to the write screen.
					replyFloor2 = comments.get(position-1).getFloor();
				}else{
					supportText.setText("顶(0)");
				}
				layoutParams.setMargins(0, top, 0, 0);
				supportAndReplayLayout.setLayoutParams(layoutParams);
				supportAndReplayLayout.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * listview触摸监听
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN updates downY, which onItemClick reads later in the same gesture to
			// place the popup.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				downY = event.getY();
			}
			// Any touch on the list hides an open popup. Returning false leaves scrolling and item
			// clicks to the list, so onItemClick can show the popup again.
			if(supportAndReplayLayout.getVisibility() == View.VISIBLE){
				supportAndReplayLayout.setVisibility(View.GONE);
			}
			return false;
		}
	};
	
	/**
	 * listview上下拉监听
	 */
	private PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshlistListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
		@Override
		public void onRefresh() {						//下拉
			// Pull-down reloads from page 1 and replaces the list; pull-up appends the next page.
			getData(false);
		}
		@Override
		public void onLoadMore() {						//上拉，更多
			getData(true);
		}
	};
	
	/**
	 * 获取评论的handler
	 */
	private AsyncDownloadUtils.JsonHttpHandler getCommentHandler = new AsyncDownloadUtils.JsonHttpHandler() {
		@Override
		public void onFailure(android.content.Context context, Throwable error, String content) {
			// Both indicators are stopped, whichever of refresh or load-more sent the request.
			listView.stopRefresh();
			listView.stopLoadMore();
		}
        @Override
        public void onSuccess(int status, JSONObject response) {
            // Page counters come from the response, and a missing key reads as 0. Then pageNo >=
            // pageCount holds, so later load-more calls stop at once.
            pageNo = response.optInt("pageNo");
            pageCount = response.optInt("pageCount");
            // hotCommentCount is the length of the hot-comments array; updateHeader compares the
            // first visible position with it to choose the 最热 or 最新 label.
            if(response.optJSONArray("hot-comments")!=null){
            	hotCommentCount = response.optJSONArray("hot-comments").length();
            }else{
            	hotCommentCount = 0;
            }
			try {
				// isAddMore was set by getData for this request: a refresh clears the list first,
				// while a load-more appends to it.
				if(!isAddMore){
					comments.clear();
				}
				comments.addAll(InformationApiService.getComment(response,isAddMore));
			} catch (JSONException e) {
				SimpleToast.showLoadFailure(InformatioinArticleCommentActivity.this);
				e.printStackTrace();
			}
			// The adapter is redrawn even after a parse failure, so it shows whatever comments
			// holds at that point.
			commentAdapter.setComments(comments);
	    	commentAdapter.notifyDataSetChanged();
	    	listView.stopRefresh();
	    	listView.stopLoadMore();
        }
	};
	
	/**
	 * 获取评论配置信息的handler
	 */
	private JsonHttpResponseHandler getCommentSettingHandler = new JsonHttpResponseHandler(){
        @Override
        public void onSuccess(int status, JSONObject response)  {
        	try {
        		// A parse error leaves commentInfor null on this path, so isCanComment keeps
        		// refusing until the settings load.
        		commentInfor = InformationApiService.getCommentInfor(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (commentInfor != null) {
				commentInfor.setArticleModel(articleModel);
				// Cached globally so later instances skip the settings request in initView.
				Config.commentInfor = commentInfor;
			}
        }
    };
    
    /**
	 * 被回复评论的楼层
	 */
    private String replyFloor2;
    /**
	 * 提交评论支持的handler
	 */
	private AsyncHttpResponseHandler sendSupportHandler = new AsyncHttpResponseHandler(){
        @Override
        public void onSuccess(int status, String content)  {
	        // The body is parsed as JSON; a body that cannot be parsed shows an error toast and
	        // nothing else happens.
	        super.onSuccess(status, content);
	        	JSONObject json = null;
				try {
					json = new JSONObject(content);
				} catch (JSONException e) {
					SimpleToast.show(InformatioinArticleCommentActivity.this, "提交错误，请重新提交！", Toast.LENGTH_SHORT);
					e.printStackTrace();
				}
	        if(json!= null){
	        	String result = json.optString("status");
	        	// Status "0" shows success and adds one to the local count without reloading; "-1"
	        	// reports a repeated vote; any other status is ignored.
	        	if(result.equals("0")){
	        		comments.get(currentClickPos-1).setSupport(comments.get(currentClickPos-1).getSupport()+1);
	        		commentAdapter.notifyDataSetChanged();
	        		SimpleToast.show(InformatioinArticleCommentActivity.this, "投票成功", Toast.LENGTH_SHORT);
	        	}else if(result.equals("-1")){
	        		SimpleToast.show(InformatioinArticleCommentActivity.this, "您已对该评论投过票，不可重复投票!", Toast.LENGTH_SHORT);
	        	}
	        }
        }
		@Override
        public void onFailure(Throwable error, String content) {
        	SimpleToast.showNetworkException(InformatioinArticleCommentActivity.this);
            super.onFailure(error, content);
        }
	};
	
	/**
	 * 得到Bundle数据
	 */
	private void getBundleData(){
		articleModel = (ArticleModel) getIntent().getSerializableExtra("articleModel");
		
		comments = new ArrayList<Comment>();
	}
	
	/**
	 * Builds the page URL from the article id. false asks for page 1. true asks for pageNo+1: for
	 * example, pageNo 2 of pageCount 3 requests page 3, while pageNo 3 of 3 only stops the
	 * load-more indicator and sends nothing.
	 */
	private void getData(boolean b) {
		isAddMore = b;
		String path="";
		if(b == false){
			path = url+articleModel.getId()+"?support=1&reverse=0&pageNo=1";
		}else{		//加载更多
			if(pageNo >= pageCount){
				listView.stopLoadMore();
				return;
			}
			path = url+articleModel.getId()+"?support=1&reverse=0&pageNo="+(pageNo+1);
		}
		// The reply goes to getCommentHandler, which reads the isAddMore value set above.
		AsyncDownloadUtils.getJson(this,path, new CacheParams(1, 60 * 60, true),
				getCommentHandler);
	}

	/**
	 * 初始化布局
	 */
	private void initView(){
		backLayout = (FrameLayout) findViewById(R.id.app_page_back);
		tittle = (TextView) findViewById(R.id.app_page_tittle);
		tittle.setText("评论");
		listView = (PullToRefreshListView) findViewById(R.id.information_article_comment_list);
		mHeaderView = (TextView) findViewById(R.id.comment_top_item_tag);
		listView.setTimeTag("article_comment");
		supportAndReplayLayout = (LinearLayout) findViewById(R.id.imformation_comment_support_replay_layout);
		supportLayout = (LinearLayout) findViewById(R.id.information_article_comment_support_layout);
		replayLayout = (LinearLayout) findViewById(R.id.information_article_comment_replay_layout);
		supportText = (TextView) findViewById(R.id.information_article_comment_support_text);
		bottomLayout = (LinearLayout) findViewById(R.id.imformation_comment_bottom_layout);
		
		// The adapter wraps the same comments list the handlers fill, so calling
		// notifyDataSetChanged is enough to show their changes.
		commentAdapter = new CommentAdapter(this, comments);
		listView.setAdapter(commentAdapter);
		listView.setOnTouchListener(onTouchListener);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(scrollListener);
		listView.setPullAndRefreshListViewListener(pullAndRefreshlistListener);
		
		supportLayout.setOnClickListener(clickListener);	//顶
		supportText.setOnClickListener(clickListener);		//顶
		replayLayout.setOnClickListener(clickListener);		//回复
		bottomLayout.setOnClickListener(clickListener);		//bottom
		
		backLayout.setOnClickListener(clickListener);
		
		//评论Infor
		commentInfor = Config.commentInfor;
		// Settings are requested only when Config has none cached; otherwise the cached object is
		// pointed at this article.
		if(commentInfor == null){
			CacheParams params = new CacheParams(1, 60 * 60,
					true);
			String commentUrl = "http://cmt.portal.example/cmt4_setting.jsp";
			AsyncHttpClient.getHttpClientInstance().get(this, commentUrl, params,
					getCommentSettingHandler);
		}else{
			commentInfor.setArticleModel(articleModel);
			Config.commentInfor =  commentInfor;
		}
	}
	
	/**
	 * 是否能够评论
	 * @return true 能评论
	 */
	private boolean isCanComment(){
		boolean b = false;
		// Commenting needs loaded settings and getInForbidTime equal to "0"; missing settings or
		// any other value show a toast and return false.
		if(commentInfor != null && commentInfor.getInForbidTime().equals("0")){
			b = true;
		}else{
			SimpleToast.show(this, "该段时间不能评论！", Toast.LENGTH_SHORT);
		}
		return b;
	}
	
	/**
	 * 提交评论支持
	 */
	private void sendSupport(){
		// The popup is hidden first. The vote targets comments.get(currentClickPos-1), the row
		// last tapped in onItemClick, and the reply goes to sendSupportHandler.
		supportAndReplayLayout.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		params.put("cid", comments.get(currentClickPos-1).getId());
		params.put("sp", "1");
		String commentUrl = "http://cmt.portal.example/action/comment/support_json.jsp";
		AsyncHttpClient.getHttpClientInstance().post(this, commentUrl, params, sendSupportHandler);
	}
	
	/**
	 * 更新Listview的Header
	 * @param determineSeaction 第一个可见项的位置
	 */
	private void updateHeader(int determineSeaction){
		// Position 0 hides the floating header. At positions hotCommentCount and hotCommentCount+1
		// the header is relabelled and moved; at other positions it keeps its last label and
		// place.
		int pos = determineSeaction;
		if(pos == 0){
			mHeaderView.setVisibility(View.GONE);
		}else{
			mHeaderView.setVisibility(View.VISIBLE);
			if(pos == hotCommentCount || pos == hotCommentCount+1){
				mHeaderViewWidth = mHeaderView.getMeasuredWidth();
				mHeaderViewHeight = mHeaderView.getMeasuredHeight();
				// Example with hotCommentCount 5 and first visible row 5: if that row's bottom is
				// 20 and the header is 40 high, headerHeight is 39 and firstTop becomes 20-39=-19.
				// This pushes the header up as the row scrolls away. At row 6, firstTop stays 0
				// under 最新评论.
				int firstBottom = listView.getChildAt(0).getBottom();
				int headerHeight = mHeaderView.getHeight()-1;
				int firstTop = 0;			//header的top
				if(pos == hotCommentCount){	
					if(firstBottom < headerHeight){	
						firstTop = firstBottom - headerHeight;
					}
					mHeaderView.setText("最热评论");
				}else{
					mHeaderView.setText("最新评论");
				}
				// The header is laid out by hand only when its top changes, not on every scroll
				// event.
				if(mHeaderView.getTop() != firstTop){
					mHeaderView.layout(0, firstTop, mHeaderViewWidth, firstTop + mHeaderViewHeight);
					mHeaderView.postInvalidate();
					System.out.println("left:0     top:"+firstTop+"    r:"+mHeaderViewHeight+"       bot:"+(firstTop+mHeaderViewHeight));
				}
			}
		}
	}
	
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_article_comment_activity);
        // Must run before initView, which hands the comments list to the adapter and uses
        // articleModel.
        getBundleData();
        initView();
        // Shows the list's refresh header once the adapter and listeners are in place.
        listView.showHeaderAndRefresh();
    }

   
}
