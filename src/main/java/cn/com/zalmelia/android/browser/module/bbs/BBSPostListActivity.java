/*
 * Shows one forum's list of posts in one of three orderings, loaded twenty at a time into a
 * pull-to-refresh list, with a favourite toggle and a button to write a new post. Every fetch
 * takes the same path. reset or loadMore sets the paging fields, initUrl builds the query from
 * bbsId, pageNumber, pageSize and mCurrentMode, and BBSPosthelper hands the JSON to
 * mRefreshHandler. The handler then fills mPostDatas and switches the progress, empty and error
 * views. The three ordering tabs sit in a slide-down panel whose open state is isShowing, and they
 * can be clicked only while it is open. The favourite state lives on the server when the user is
 * logged in and online, and in a local database otherwise.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.databases.FavorateManager;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.module.bbs.adapter.PostListViewAdapter;
import cn.com.zalmelia.android.browser.module.bbs.event.BBSFormCollectEvent;
import cn.com.zalmelia.android.browser.service.collect.CollectListener;
import cn.com.zalmelia.android.browser.service.collect.CollectService4Network;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.CountUtils;
import cn.com.zalmelia.android.browser.utils.CustomToastUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.config.Config;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.ScaleAnimationImageView;
import cn.com.zalmelia.android.common.widget.ScrollSmoothFramelayout;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.common.android.utils.Logs;
import cn.com.fentara.common.android.utils.NetworkUtils;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;

import org.json.JSONObject;

public class BBSPostListActivity extends BaseMultiImgActivity implements View.OnClickListener,
        PullToRefreshListView.PullAndRefreshListViewListener, AdapterView.OnItemClickListener {
    
    /**
     * These mode codes are only compared for equality. POST_MODES maps each code to a tab
     * position, and initUrl turns each code into a query parameter.
     */
    public static final int ALL_POST_MODE = 256;
    public static final int PICK_POST_MODE = 512;
    public static final int HOT_POST_MODE = 768;
    
    private static final String TAG = BBSPostListActivity.class.getSimpleName();

    private PullToRefreshListView mListView;
    private PostListViewAdapter mListViewAdapter;
    private ImageView mPostListBack;
    private ImageView mPostListBook;
    private TextView mPostListNData;
    private ScaleAnimationImageView mPostCollect;
    private LinearLayout mExceptionView ;
    private ProgressBar mProgressBar;
    private ProgressBar mLoadImageView;

    private ScrollSmoothFramelayout mSlideContainer;
    private LinearLayout mSlideController, mTopBanner,mSlide;
    private TextView mPostListTitle, mIndexName;
    private ImageView mIndexImage;
	private TextView mCurrentFocusedChannelView;
	
	private boolean isCollecting = false;
	private boolean animating = false;
    
    private CustomToastUtils mCustomToastUtils;
    private FavorateManager mFavorateManager;
    
    /**
     * Passed to the adapter's setCheckType after each successful load. The tab clicks set it
     * together with mCurrentMode, but only mCurrentMode drives the URL and the tab highlighting.
     */
    private int currentType = ALL_POST_MODE;
    private final int ROTATE_ANIM_DURATION = 180;
    /**
     * These two values only tag the direction for startIndexAnimation and hold no other meaning.
     */
    private int DIRECTION_UP = 256;
    private int DIRECTION_DOWN = 512;

    /**
     * Holds the forum id, name and collect id. The title, the favourite logic and the visit record
     * all share this object, and it is final so the anonymous callbacks can reach it.
     */
    private final Forum forum = new Forum();
    
    private RotateAnimation mRotateUpAnim, mRotateDownAnim;
    /**
     * mChannelViews, POST_MODES and POST_MODE_NAME are parallel by index, so index 0 is the tab,
     * mode and label for the latest-reply ordering.
     */
    private TextView[] mChannelViews = new TextView[3];
    private final int[] POST_MODES = { 
    		HOT_POST_MODE,
    		ALL_POST_MODE,
            PICK_POST_MODE};
    private final String[] POST_MODE_NAME = { "最新回复", "最近发表", "精华帖" };
    
    /**
     * Page numbers start at 1. reset sets the page back to 1 and loadMore increments it before a
     * request is sent.
     */
    private int pageNumber = 1;
    private int pageSize = 20;
	/**
	 * A value of 0 means the total is not known yet. reset clears it so the next successful
	 * response reads it again.
	 */
	private int mPostsTotalSize;

	private String bbsId;
	private boolean isShowing = false;
	/**
	 * Stays true until the first response arrives, whether it succeeds or fails. doCollect refuses
	 * to run while it is true.
	 */
	private boolean firstLoad = true;
	/**
	 * Tells mRefreshHandler to append the next page instead of replacing the list. The handler
	 * clears it once it has been consumed.
	 */
	private boolean isLoadMore = false;
	private boolean isNightMode = false;
	
	private int mFoucsDrawableRS,mNormalDrawableRS;
	
	/**
	 * Index 0 is the text colour of an unfocused tab and index 1 is the focused colour. initConfig
	 * picks the pair according to night mode.
	 */
	private int []POST_TEXTCOLOR_STATE;

	/**
	 * Starts as HOT_POST_MODE, so the first tab is focused on entry and the first request orders
	 * posts by reply time.
	 */
	private int mCurrentMode = HOT_POST_MODE;
    
    private final ArrayList<Posts> mPostDatas = new ArrayList<Posts>();
    private String url;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initConfig must run before initView because initView reads the colours, drawables and
		// manager it sets. initData must also come first because initView attaches the adapter and
		// the forum name.
		super.onCreate(savedInstanceState);
		
		initConfig();
        initData();
		initView();
	}
	
    private void initConfig() {
		isNightMode = Env.isNightMode;
    	
		// The index arrow flips half a turn around its own centre. setFillAfter keeps the final
		// angle, so the arrow stays flipped until the opposite animation runs.
		mRotateUpAnim = new RotateAnimation(0f, -180f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);

		mRotateDownAnim = new RotateAnimation(-180f, 0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
		if (Env.isNightMode) {
			POST_TEXTCOLOR_STATE = new int[] {Color.parseColor("#191919"),Color.parseColor("#006cc0")};
			mFoucsDrawableRS = R.drawable.postlist_blue_bg_night;
			mNormalDrawableRS = R.drawable.postlist_gray_bg_night;
		} else {
			mFoucsDrawableRS = R.drawable.postlist_blue_bg;
			mNormalDrawableRS = R.drawable.postlist_gray_bg;
			POST_TEXTCOLOR_STATE = new int[] {Color.parseColor("#d3d3d3"),Color.parseColor("#1f89e3")};
		}
		mCustomToastUtils = CustomToastUtils.getInstance(getApplicationContext());
		mFavorateManager = FavorateManager.getInstance(getApplicationContext());
	}

	private void initData() {
    	// Only a non-empty name is stored. When none arrives with the intent, mRefreshHandler
    	// fills the title from the first response instead.
    	bbsId = getIntent().getStringExtra("id");
    	String name = getIntent().getStringExtra("bbsName");
    	if(name != null && ! "".equals(name)) {
        	forum.setPname(name);
    	}
    	
    	forum.setPid(bbsId);
		Logs.w(TAG, bbsId + " | " + forum.getPname() + " | " + name);
    	currentType = HOT_POST_MODE;
    	// The adapter is built on mPostDatas itself, so the handler changes the list in place and
    	// then calls notifyDataSetChanged.
    	mListViewAdapter = new PostListViewAdapter(this, mPostDatas);
	}

	private void initView() {

		setContentView(R.layout.activity_bbs_postlist_layout);
    	imageFetcher.setLoadingImage(R.drawable.app_thumb_default_80_60);
        mPostListBack = (ImageView) findViewById(R.id.post_list_topbanner_imageView_back);
        mPostListBook = (ImageView) findViewById(R.id.post_list_topbanner_imageView_book);
        mPostListTitle = (TextView) findViewById(R.id.post_list_topbanner_imageView_title);
        mPostListNData = (TextView) findViewById(R.id.textView_nodata);
        
        mListView = (PullToRefreshListView) findViewById(R.id.post_list_listview);
        mSlideContainer = (ScrollSmoothFramelayout) findViewById(R.id.post_list_slider_container);
        mSlideController = (LinearLayout) findViewById(R.id.post_list_slider_controller);
        
        mExceptionView = (LinearLayout)findViewById(R.id.exceptionView);
        mProgressBar = (ProgressBar) findViewById(R.id.app_progressbar);
        
        mChannelViews[0] = (TextView) findViewById(R.id.post_list_textview_filter1);
        mChannelViews[1] = (TextView) findViewById(R.id.post_list_textview_filter2);
        mChannelViews[2] = (TextView) findViewById(R.id.post_list_textview_filter3);
        
		mTopBanner = (LinearLayout) findViewById(R.id.post_list_top_banner);
		mSlide = (LinearLayout) findViewById(R.id.postlist_top_slide);

		mPostCollect = (ScaleAnimationImageView) findViewById(R.id.post_list_topbanner_imageView_collect);
        mIndexName = (TextView) findViewById(R.id.post_list_name);
        mIndexImage = (ImageView) findViewById(R.id.post_list_index);
        
        this.mLoadImageView = (ProgressBar) findViewById(R.id.loadprogress);
        

        // This is a default only; the loop below replaces it with the tab whose mode equals
        // mCurrentMode.
        mCurrentFocusedChannelView = mChannelViews[0];
        mSlideController.setOnClickListener(this);
        mListView.setAdapter(mListViewAdapter);
        mListView.setPullAndRefreshListViewListener(this);
        mListView.setOnItemClickListener(this);
        mExceptionView.setOnClickListener(this);

        for (int i = 0; i < mChannelViews.length; i++) {
			mChannelViews[i].setOnClickListener(this);
			mChannelViews[i].setText(POST_MODE_NAME[i]);
			// With mCurrentMode set to HOT_POST_MODE, index 0 matches. That tab gets the focused
			// colour and background, and its label is copied to mIndexName.
			if (POST_MODES[i] == mCurrentMode) {
				mChannelViews[i].setTextColor(POST_TEXTCOLOR_STATE[1]);
				mChannelViews[i].setBackgroundResource(mFoucsDrawableRS);
				mIndexName.setText(POST_MODE_NAME[i]);
				mCurrentFocusedChannelView = mChannelViews[i];
			} else {
				mChannelViews[i].setTextColor(POST_TEXTCOLOR_STATE[0]);
			}
        }
        
        mPostListBack.setOnClickListener(this);
        mPostListBook.setOnClickListener(this);
        mPostCollect.setOnClickListener(this);
        
        
        initCollectButtonState();
        
        enablePullAndLoadMore();
        mListView.setTimeTag("postlist_timetag");
        mProgressBar.setVisibility(View.VISIBLE);
        
        if (forum.getPname() != null) {
        	mPostListTitle.setText(forum.getPname());
        }
        
        // The tabs are hidden behind the closed panel. They become clickable only in
        // showSlideContainer and are disabled again in hideSlideContainer.
        for (TextView t : mChannelViews) {
        	t.setClickable(false);
        }
        
        refreshAndShowHead();
        initNightMode();
	}

    private void initCollectButtonState(){
        // 1. if network is connected and user have logined. then query network
        if(AccountUtils.isLogin(getApplicationContext()) && 
        		NetworkUtils.isNetworkAvailable(getApplicationContext())){
            // The answer arrives asynchronously. An id of 0 or less is stored as "-1", which
            // doCollect reads as not collected, and any positive id is kept for a later cancel.
            // The local branch below only sets the button and leaves the collect id untouched.
            CollectService4Network.isCollected(getApplicationContext(), bbsId, "", new CollectListener(){
                @Override
                public void getCollectedId(int collectId) {
                    super.getCollectedId(collectId);
                    if(collectId <= 0){
                        forum.setCollectId(String.valueOf(-1));
                        mPostCollect.setCollectState(false);
                    }else{
                    	mPostCollect.setCollectState(true);
                        forum.setCollectId(String.valueOf(collectId));
                    }
                }
            });
        }else{
            // 2. Not logged in or the network is not connected. then query from local DB
            //从数据库检测是否收藏
            if(mFavorateManager.isExists(forum)){
            	mPostCollect.setCollectState(true);
            }else{
            	mPostCollect.setCollectState(false);
            }
        }
    }

	private void initNightMode() {
		// Does nothing outside night mode, where the layout defaults and the styling done in
		// initView apply.
		if(isNightMode) {
	        for (int i = 0; i < mChannelViews.length; i++) {
				if (POST_MODES[i] == mCurrentMode) {
					mChannelViews[i].setBackgroundResource(R.drawable.postlist_blue_bg_night);
				} else {
					mChannelViews[i].setBackgroundResource(R.drawable.postlist_gray_bg_night);
				}
	        }
	        mTopBanner.setBackgroundColor(Color.parseColor("#1d1d1d"));
	        mSlideContainer.setBackgroundColor(getResources().getColor(R.color.app_night_mode));
	        mSlideController.setBackgroundResource(R.drawable.post_list_controller_bg_night);
	        mIndexImage.setImageResource(R.drawable.post_list_controller_index_night);
	        mIndexName.setTextColor(getResources().getColor(R.color.app_listview_othertextcolor));
	        mLoadImageView.setBackgroundColor(getResources().getColor(R.color.app_night_mode));
	        mPostListBack.setBackgroundResource(R.drawable.app_top_click_focuse_bg_night);
	        mPostListBook.setImageResource(R.drawable.app_send_posts_img_night);
	        mPostListBack.setImageResource(R.drawable.arrowhead_left_night);
	        mPostListBook.setBackgroundResource(R.drawable.app_top_click_focuse_bg_night);
	        mPostListTitle.setTextColor(getResources().getColor(R.color.app_listview_title_night));
	        mPostCollect.setBackgroundResource(R.drawable.app_top_click_focuse_bg_night);
	        mPostCollect.updateNightMode();
	        
	        
	        ((ImageView)findViewById(R.id.app_exception_text)).setImageResource(R.drawable.app_reload_text_night);
	        ((ImageView)findViewById(R.id.app_exception_reload)).setImageResource(R.drawable.app_reload_button_night);
	        mExceptionView.setBackgroundResource(R.drawable.app_exception_bg_night);
	        findViewById(R.id.listview_container).setBackgroundColor(getResources().getColor(R.color.app_night_mode));
	        mListView.setBackgroundColor(getResources().getColor(R.color.app_night_mode));
	        mListView.setDivider(getResources().getDrawable(R.drawable.posts_list_divider_night));
	        mListView.setDividerHeight(2);
	        
	        mSlide.setBackgroundColor(getResources().getColor(R.color.app_poor_night_mode));
	        mPostListNData.setTextColor(getResources().getColor(R.color.app_listview_title_night));
		}
	}

	@Override
    protected void onResume () {
		super.onResume();
		// Each resume, including a return from a post, increments the forum counter and starts
		// page tracking in the analytics library, which onPause closes.
		Logs.w(TAG, "返回或者进入帖子列表 - 计数器计数  || id = " + Config.COUNTER_BBS);
		Mofang.onResume(this, "论坛详情页");
		Logs.w(TAG, "论坛-帖子列表页 - 魔方路径统计 onResume()");
		CountUtils.incCounterAsyn(Config.COUNTER_BBS);
		
	}

	@Override
    protected void onPause() {
    	super.onPause();
    	Mofang.onPause(this);
		Logs.w(TAG, "论坛-帖子列表页 - 魔方路径统计 onPause()");
    }
    
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Dispatches on view id. The three tab ids set currentType first and then call showNewData
		// with the same mode.
		if (id == R.id.post_list_slider_controller) {
            toggleController();
            
        } else if (id == R.id.exceptionView) {
        	reLoad();
            
        } else if (id == R.id.post_list_topbanner_imageView_back) {
            onBackPressed();
            
        } else if (id == R.id.post_list_topbanner_imageView_book) {
			CountUtils.incCounterAsyn(Config.COUNTER_POSTS);
        	startPostsActivity();
        	
        } else if (id == R.id.post_list_textview_filter1) {
        	currentType = HOT_POST_MODE;
        	showNewData(HOT_POST_MODE);
        	
        } else if (id == R.id.post_list_textview_filter2) {
        	currentType = ALL_POST_MODE;
        	showNewData(ALL_POST_MODE);
            
        } else if (id == R.id.post_list_textview_filter3) {
        	currentType = PICK_POST_MODE;
        	showNewData(PICK_POST_MODE);
            
        } else if (id == R.id.post_list_topbanner_imageView_collect) {
            doCollect();
        }
	}

    private void toggleController() {
        if (isShowing) {
            hideSlideContainer();
        } else {
            showSlideContainer();
        }
    }
    
    private void doCollect(){
    	Logs.w(TAG,"doCollect()");
    	// Blocks the toggle until the first response has arrived.
    	if(firstLoad){
        	ToastUtils.show(getApplicationContext(), "页面仍在加载,无法进行收藏",Toast.LENGTH_SHORT);
    	}else{
    		if(! NetworkUtils.isNetworkAvailable(getApplicationContext())){
    			ToastUtils.show(getApplicationContext(), "无法联网,操作无法执行", Toast.LENGTH_SHORT);
    		}
    		// Guards against a second tap while a request is pending; each branch clears the flag
    		// again.
    		if(!isCollecting){
    			isCollecting = true;
    			
    			// 如果已登录且网络连接
    			if(AccountUtils.isLogin(getApplicationContext()) && 
    					NetworkUtils.isNetworkAvailable(getApplicationContext())){
    				// 异步访问网络,显示加载动画
    				mLoadImageView.setVisibility(View.VISIBLE);
    				// 如果bbs未收藏则发送收集请求
    				if("-1".equals(forum.getCollectId())){
    					CollectService4Network.collectBBS(getApplicationContext(), bbsId, new CollectListener(){

    						@Override
    						public void onSuccess(String result) {
    							
    							// After a successful collect, the server is asked again for the
    							// new collect id so that a later tap can cancel it. A negative id
    							// leaves the button unchanged and only stops the spinner.
    							CollectService4Network.isBBSCollected(getApplicationContext(), bbsId, "", new CollectListener(){
    								@Override
    			                    public void getCollectedId(int collectId) {
    			                        if(collectId < 0){
    			                        	forum.setCollectId(String.valueOf(-1));
    			                        	mLoadImageView.setVisibility(View.INVISIBLE);
    			                        	isCollecting = false;
    			                        }else{
    			                        	forum.setCollectId(String.valueOf(collectId));
    			                        	mPostCollect.toggle();
    			                            mCustomToastUtils.showIconTopToast("收藏成功", R.drawable.toast_collection);

    			                            Logs.w(TAG, "BBS Network collect sucess!");
    			                            BusProvider.getEventBusInstance().post(new BBSFormCollectEvent());
    			                    		mLoadImageView.setVisibility(View.INVISIBLE);
    			                    		isCollecting = false;
    			                    		Mofang.onEvent(getApplicationContext(), "论坛收藏功能", "收藏");

    			                        }
    			                    }
    							});
    							
    						}

    						@Override
    						public void onFailure() {
    							Logs.w(TAG, "Network collect fail!");
    							// The spinner is hidden through runOnUiThread, while the flag and
    							// the toast are handled directly in this callback.
    							runOnUiThread(new Runnable(){

    								@Override
    								public void run() {
    		                    		mLoadImageView.setVisibility(View.INVISIBLE);
    								}});
    		                    isCollecting = false;
    		                    ToastUtils.show(getApplicationContext(), "收藏失败", Toast.LENGTH_SHORT);
    						}
    						
    					});
    				}else{
    					CollectService4Network.cancelBBS(getApplicationContext(), forum.getCollectId(), new CollectListener(){

    						@Override
    						public void onSuccess(String result) {
    							Logs.w(TAG, "Network cancel collect sucess!");
				            	forum.setCollectId(String.valueOf(-1));
			                    mCustomToastUtils.showIconTopToast("取消收藏", R.drawable.toast_cancel_collection);
			                    BusProvider.getEventBusInstance().post(new BBSFormCollectEvent());
				            	mPostCollect.toggle();
								mLoadImageView.setVisibility(View.INVISIBLE);
								Mofang.onEvent(getApplicationContext(), "论坛收藏功能", "取消收藏");
    						}

    						@Override
    						public void onFailure() {
								mLoadImageView.setVisibility(View.INVISIBLE);
    							Logs.w(TAG, "Network cancel collect fail!");
    							ToastUtils.show(getApplicationContext(), "取消收藏失败", Toast.LENGTH_SHORT);
    						}
    					});
    					isCollecting = false;
    				}
    			}else{
    				// 未登录或网络未连接,则使用本地收藏
    				if (mFavorateManager.isExists(forum)) {
    					Logs.w(TAG, "PostsListActivity - Local cancel collect BBS!");
    					if (mFavorateManager.deleteFavorateBbs(forum)) {
    						mCustomToastUtils.showIconTopToast("取消收藏", R.drawable.toast_cancel_collection);
    						mPostCollect.toggle();
    						BusProvider.getEventBusInstance().post(new BBSFormCollectEvent());
    					} else {
                            ToastUtils.show(getApplicationContext(), "取消收藏失败", Toast.LENGTH_SHORT);
    					}
    				} else {
    					Logs.w(TAG, "PostsListActivity - Local collect BBS!");
    					if (mFavorateManager.addFavorateBbs(forum)) {
    						mCustomToastUtils.showIconTopToast("收藏成功", R.drawable.toast_collection);
    						BusProvider.getEventBusInstance().post(new BBSFormCollectEvent());
    		            	mPostCollect.toggle();
    					} else {
                            ToastUtils.show(getApplicationContext(), "收藏失败", Toast.LENGTH_SHORT);
    					}
    				}
                    isCollecting = false;
                    return;
    			}
    		}
    	}
    }

	private void startPostsActivity() {
		Bundle bundle = new Bundle();
		// The bundle carries sendType 0 and the forum id. A logged-out user goes through the login
		// helper, which receives the target class and the bundle.
		bundle.putInt("sendType", 0);
		bundle.putString("bbsId", bbsId);
		if (AccountUtils.isLogin(this)) {
            Intent intent = new Intent(this, PostActivity.class);
            intent.putExtra("bundle", bundle);
			IntentUtils.startActivity(this, intent);
		} else {
			IntentUtils.startLogingActivity(this, PostActivity.class, bundle);
		}
	}
    
    private void showSlideContainer() {
        startIndexAnimation(DIRECTION_UP);
        // The panel scrolls by -50 and +50 density-scaled pixels, so opening and closing cancel
        // out. For example, at density 2 it moves 100 pixels each way.
        mSlideContainer.smoothScroll(0, (int) (-50 * Env.density));
        for (TextView t : mChannelViews) {
        	t.setClickable(true);
        }
        isShowing = true;
    }

    private void hideSlideContainer() {
    	// count follows the position in POST_MODES, so the label shown is POST_MODE_NAME at the
    	// index of the current mode.
    	int count = 0;
        for (int i :POST_MODES){
        	if(mCurrentMode == i){
        		mIndexName.setText(POST_MODE_NAME[count]);
        	}
        	count++;
        }
        startIndexAnimation(DIRECTION_DOWN);
        mSlideContainer.smoothScroll(0, (int) (50 * Env.density));
        for (TextView t : mChannelViews) {
        	t.setClickable(false);
        }
        isShowing = false;
    }
    
    private void startIndexAnimation(int index) {
        if (index == DIRECTION_UP) {
            mIndexImage.startAnimation(mRotateUpAnim);
        } else if (index == DIRECTION_DOWN) {
            mIndexImage.startAnimation(mRotateDownAnim);
        }
    }
    
    private void showNewData(int mode) {
    	// Tapping the tab that is already active does not reload; it only closes the panel.
    	// Another tab moves the focused styling from the previous tab to the matching one.
    	if (mode != mCurrentMode) {

    		int count = 0;
            for (int i :POST_MODES){
            	if (mode == i) {
            		mCurrentFocusedChannelView.setTextColor(POST_TEXTCOLOR_STATE[0]);
            		mCurrentFocusedChannelView.setBackgroundResource(mNormalDrawableRS);
            		mCurrentFocusedChannelView = mChannelViews[count];
            		mCurrentFocusedChannelView.setBackgroundResource(mFoucsDrawableRS);
            		mCurrentFocusedChannelView.setTextColor(POST_TEXTCOLOR_STATE[1]);
                    // The empty-list message names the selected ordering, and mRefreshHandler
                    // shows it only when a load returns no posts.
                    mPostListNData.setText("当前论坛暂无"+POST_MODE_NAME[count]);
            	}
            	count++;
            }
            mProgressBar.setVisibility(View.VISIBLE);
    		mCurrentMode = mode;
    		// reset fetches page 1 for the new mode. The panel closes when the response arrives,
    		// because the handler hides it whenever isShowing is set.
    		reset();
    	} else if (isShowing) {
    		hideSlideContainer();
    	}
    }

    private void refreshAndShowHead() {
        mListView.showHeaderAndRefresh();
    }
    
	@Override
	public void onRefresh() {
    	reset();
    }


	@Override
	public void onLoadMore() {
		loadMore();
	}
    
	/**
	 * 加载更多
	 */
	private void loadMore() {
        // The page number is increased only while pages remain; otherwise the footer stops and a
        // toast says the end has been reached.
        if (! checkeOverPageLimit()) {
        	isLoadMore = true;
            pageNumber++;
            initUrl();
            BBSPosthelper.getPostsJson4Url(url, this, mRefreshHandler, true);
        } else {
        	mListView.stopLoadMore();
            ToastUtils.show(this, "已经到底了！", Toast.LENGTH_LONG);
        }
	}
	
	/**
	 * Repeats the last built url unchanged. After a failed load-more it retries the same next
	 * page, and after a failed first load it retries page 1.
	 */
	private void reLoad(){
		mProgressBar.setVisibility(View.VISIBLE);
		mExceptionView.setVisibility(View.GONE);
		BBSPosthelper.getPostsJson4Url(url, this, mRefreshHandler, true);
	}


    /**
     * Returns to page 1, clears the total so it is read again, and scrolls to the top. The old
     * posts stay in place until the response arrives, and because isLoadMore is false the handler
     * then replaces them.
     */
    private void reset() {
    	mPostListNData.setVisibility(View.INVISIBLE);
    	isLoadMore = false;
        pageNumber = 1;
        mPostsTotalSize = 0;

    	mListView.requestFocusFromTouch();
        mListView.setSelection(0);
        
        initUrl();
        BBSPosthelper.getPostsJson4Url(url, this, mRefreshHandler, true);
	}
    private void enablePullAndLoadMore() {
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
    }

    private void disablePullAndLoadMore() {
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
    }
    
    /**
     * state is true after a successful response and false after a failure, and it is passed on to
     * stopRefresh.
     */
    private void stopLoadMoreOrRefresh(boolean state) {
        mListView.stopRefresh(state);
        mListView.stopLoadMore();
    }

    /**
     * One handler serves refresh, load-more, reload and mode switches. isLoadMore alone tells it
     * whether to append or replace.
     */
    private final AsyncDownloadUtils.JsonHttpHandler mRefreshHandler = new AsyncDownloadUtils.JsonHttpHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response != null) {
                    Logs.w(TAG, "onSuccess");
                    if (statusCode == 200) {
                    	// A fresh load clears the list and returns to the top. A load-more keeps
                    	// the existing posts and appends the new page.
                    	if(!isLoadMore){
                    		mPostDatas.clear();
                    		mListView.setSelection(0);
                    	}else{
                    		isLoadMore = false;
                    	}
                        mPostDatas.addAll(BBSPosthelper.getPosts4Json(response));
                        
                        Logs.w(TAG, mPostDatas.size() + " - 帖子数量");
                        
                        if (firstLoad) {
                            firstLoad = false;
                        }

                        enablePullAndLoadMore();
                        
                        // Title
                        if (TextUtils.isEmpty(forum.getPname())) {
                        	BBSPosthelper.getForum4Json(response, forum);
                        	if (mPostListTitle != null
                                    && !TextUtils.isEmpty(forum.getPname())) {
                        		BBSPosthelper.recordVisited(forum,BBSPostListActivity.this);
                            	mPostListTitle.post(new Runnable() {

                                    @Override
                                    public void run() {
                                    	if (forum.getPname() != null) {
                                    		Log.d(TAG, forum.getPname());
                                        	mPostListTitle.setText(forum.getPname());
                                    	}
                                    }
                                });
                            }
                        } else {
                            BBSPosthelper.recordVisited(forum,BBSPostListActivity.this);
                        }

                        // The total is read only once per reset, from the first page of that load.
                        if (mPostsTotalSize <= 0) processDataTotalSize(response);
                        
                        if (mPostDatas == null || mPostDatas.size() == 0) {
                        	mPostListNData.setVisibility(View.VISIBLE);
                        } else {
                        	mPostListNData.setVisibility(View.INVISIBLE);
                        }
                        
                        mListViewAdapter.setCheckType(currentType);
                        mListViewAdapter.notifyDataSetChanged();
                        mExceptionView.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);

                    }
                    // 停止上拉或者下拉
                    stopLoadMoreOrRefresh(true);
                }
                // Closes the panel after every response, even a null one.
                if(isShowing){
                	hideSlideContainer();
            	}
            }

            @Override
            public void onFailure(Context paramContext,Throwable paramThrowable, String paramString) {
                Logs.e(TAG, "onFailure");
                super.onFailure(paramContext,paramThrowable, paramString);
                // When the very first load fails, pulling is disabled, so the reload in the
                // exception view is the only way to retry.
                if (firstLoad) {
                    disablePullAndLoadMore();
                    firstLoad = false;
                }
                mProgressBar.setVisibility(View.GONE);
                mExceptionView.setVisibility(View.VISIBLE);
                if(isShowing){
                	hideSlideContainer();
            	}
                stopLoadMoreOrRefresh(false);
            }
        };
        
        private void processDataTotalSize(JSONObject response) {
            mPostsTotalSize = BBSPosthelper.getTotalSize4Json(response);
            // A total that fits in one page disables load-more. For example, a total of 15 with
            // pageSize 20 leaves nothing more to fetch.
            if (mPostsTotalSize <= pageSize) {
            	mListView.setPullLoadEnable(false);
            }
        }
        private boolean checkeOverPageLimit() {
                // Rounds up to whole pages. For 45 posts, 45 / 20 = 2 and the remainder 5 adds 1,
                // giving 3 pages, so the check returns true once pageNumber reaches 3. A total of
                // 0 gives 0 pages and always returns true.
                int MaxPageNumber = mPostsTotalSize / pageSize;
                MaxPageNumber += mPostsTotalSize % pageSize == 0 ? 0 : 1;
                if (MaxPageNumber <= pageNumber) {
                    return true;
                } else {
                    return false;
                }
            }
    	private void initUrl() {
    		StringBuilder urlBuild = new StringBuilder();
    		urlBuild.append("http://mrobot.zalmelia.example/v3/bbs/newForums/")
    				.append(bbsId)
    				.append("?")
    				.append("pageNo=").append(pageNumber).append("&")
    				.append("pageSize=").append(pageSize).append("&");
    		
            // The hot mode adds orderby=replyat, the all mode adds orderby=postat, and the pick
            // mode adds filter=pick. For example, page 2 in hot mode ends with
            // pageNo=2&pageSize=20&orderby=replyat.
            if (mCurrentMode == ALL_POST_MODE || mCurrentMode == HOT_POST_MODE) {
                urlBuild.append("orderby=").append(mCurrentMode == HOT_POST_MODE ? 
                        "replyat" : "postat");
            } else {
                urlBuild.append("filter=pick");
            }
            
			url = urlBuild.toString();
			Logs.w(TAG, "Check Postlist Url : " + url);
    	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int clicked, long arg3) {
		int offset = 0;
        // The position reported by the list view counts the header views, so the header count is
        // subtracted to index mPostDatas.
        if (parent instanceof ListView) {
            offset = ((ListView) parent).getHeaderViewsCount();
        }
        final int position = clicked - offset;

		if(mPostDatas != null){
			if(isShowing){
				hideSlideContainer();
			}
	        Logs.w(TAG, "mPostDatas.get(position).getId() : " + mPostDatas.get(position).getId());

	        // Opens the post detail screen with the post's forum id, post id and forum name as
	        // extras.
	        Intent intent = new Intent(this, PostsActivity.class);
	    	Bundle bundle = new Bundle();
	    	bundle.putString("bbsId",String.valueOf(mPostDatas.get(position).getBbsId()));
	    	bundle.putString("id", mPostDatas.get(position).getId());
	    	bundle.putString("bbsName", mPostDatas.get(position).getBbsName());
	        intent.putExtras(bundle);
	        IntentUtils.startActivity(this, intent);
		}
	}

	}
