/*
 * Shows one article in a WebView. The HTML comes either from the article endpoint over HTTP or
 * from an unpacked offline directory. Around it sit a toolbar for back, share, comments,
 * bookmarking and paging, and a popup opened by double tap for display modes. onCreate reads the
 * intent extras and builds the views, which also decides offline mode and the offline root path,
 * then starts ReadArticleTask or an HTTP request. Both paths load HTML into the WebView, and the
 * first successful page is parsed into the ArticleModel that firstLoadSuccess, paging, sharing and
 * comment navigation all share. Display settings live in the "setting_menu_state" preferences;
 * each change method flips the stored value and then re-runs its matching init method to redraw.
 */
package cn.com.fentara.android.browser.module.information;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ArticleModel;
import cn.com.fentara.android.browser.model.ReadHistory;
import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ReadHistoryUtil;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.DisplayUtils;
import cn.com.fentara.common.android.utils.FileUtils;
import cn.com.fentara.common.android.utils.NetworkUtils;
import cn.com.fentara.common.android.utils.PreferencesUtils;

import com.imofan.android.basic.Mofang;
import com.imofan.android.develop.sns.MFSnsService;
import com.imofan.android.develop.sns.MFSnsShareContent;
import com.imofan.android.develop.sns.MFSnsShareListener;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformatioinArticleActivity extends BaseFragmentActivity {

	private final static String TAG = InformatioinArticleActivity.class.getSimpleName();

	/**
	 * MIME type and charset passed to every loadDataWithBaseURL call, for online and offline HTML
	 * alike.
	 */
	private final String mimeType = "text/html";
	private final String encoding = "UTF-8";

	/**
	 * True until the first successful online response. Only that response is parsed into
	 * articleModel; later page responses just replace the WebView content.
	 */
	private boolean isFirstPage = true;

	/**
	 * Becomes true once the comment-count request succeeds. jumpCommentsActivity uses it to tell a
	 * real zero count from one that was never fetched.
	 */
	private boolean isJumpCommentsActivity = false;

	// 传递过来的参数
	private String articleId = "";
	private String channelAdvert = "";
	private String channelId = "";
	/**
	 * Read from the intent extras. channelName falls back to "default" when missing or empty.
	 */
	private String channelName = "";

	/**
	 * Parsed from the first page's HTML, online or offline. It stays null until then, so most
	 * handlers check it before use.
	 */
	ArticleModel articleModel = null;

	// 标题头布局
	private RelativeLayout topBannerLayout = null;
	private LinearLayout backLayout = null;
	private ImageView backBtn = null;
	private LinearLayout shareLayout = null;
	private ImageView shareBtn = null;

	// 文章内容布局
	private FrameLayout centerLayout = null;
	private WebView articleWebView = null;
	private LinearLayout exception = null;
	private ProgressBar progressBar = null;

	// 底部布局
	private LinearLayout bottomLayout = null;
	private LinearLayout messageLayout = null;
	private ImageView messageImg = null;
	private TextView messageNums = null;
	private LinearLayout collectionLayout = null;
	private ImageView collectionImg = null;
	private LinearLayout pageLayout = null;
	private ImageView preImg = null;
	private TextView pageNumsText = null;
	private ImageView nextImg = null;
	/**
	 * Set by isOffLine to Env.offlineUnZip/<articleId> even when that directory does not exist.
	 * meta.json and every offline page file are resolved under it.
	 */
	private String articleRootDir;

	// 文章页码分页布局
	private PopupWindow pageInforPop = null;
	private ListView pagesListView = null;
	private ArticlePagesAdapter pagesAdapter = null;
	/**
	 * 1-based page number. pageUp, pageDown and the page list change it first and then call
	 * jumpPageByIndex, which loads that page.
	 */
	private int currentPage = 1;
	/**
	 * Upper bound for pageDown. It is set from the meta.json page count offline, and from the
	 * model's page total in firstLoadSuccess when that total is above one.
	 */
	private int totalPage = 1;

	// 显示模式布局
	private PopupWindow modePop = null;
	private FrameLayout fullScreenLayout = null;
	private LinearLayout gestureLayout = null;
	private LinearLayout textSizeLayout = null;
	private ImageView fullScreenImg = null;
	private ImageView forbidImg = null;
	private ImageView gestureImg = null;
	private ImageView modeImg = null;
	private TextView fullScreenText = null;
	private TextView gestureText = null;
	private TextView textSizeText = null;
	private TextView modeText = null;

	// 手势
	private GestureDetector gestureDetector = null;

	// 在线文章接口地址
	private String webUrl = "http://api.example/v3/cms/articles";
	// 是否有离线包
	private boolean offLine = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_article_activity);
		// 得到传递过来的参数
		getBunndleData();
		// initView must run before the branch below, because it calls isOffLine, which sets both
		// offLine and articleRootDir.
		initView();
		// The first-page URL carries no pageNo; for id 123 it is webUrl/123?articleTemplate=3.4.0.
		String url = webUrl + "/" + articleId + "?articleTemplate=3.4.0";
		if (offLine) {
			// The "first" argument makes the task read meta.json, parse the model and call
			// firstLoadSuccess.
			new ReadArticleTask().execute("first");
		} else {
			loadData(url);
		}
	}

	/**
	 * 第一次加载成功
	 */
	private void firstLoadSuccess() {
		// Runs once per activity after the model first becomes available. The comment-count
		// request needs the model's topic URL, so it can only start after parsing.
		updateCommentsInfor();
		// 显示是否有分页传页
		if (articleModel != null && articleModel.getPageTotal() > 1) {
			// The page popup is built only for multi-page articles, so pageInforPop and
			// pagesAdapter stay null otherwise. pageNumClick checks the same page-total condition
			// before touching them.
			totalPage = articleModel.getPageTotal();
			initPageChange();
		}
		// 添加阅读历史
		ReadHistory history = new ReadHistory();
		history.setReadType(0);
		// History is written only when a model was parsed; with a null model nothing is saved.
		if (articleModel != null) {
			history.setReadId(articleModel.getId());
			history.setReadTittl(articleModel.getTitle());
			history.setReadUrl(articleModel.getUrl());
			ReadHistoryUtil.setReadForArticle(history);
		}

	}

	/**
	 * 获取参数
	 */
	private void getBunndleData() {
		// With no extras every parameter stays empty. isOffLine then returns false, and the online
		// URL is built with an empty id.
		Bundle data = this.getIntent().getExtras();
		if (data != null) {
			articleId = data.getString("id");
			channelAdvert = data.getString("channelAdvert");
			channelId = data.getString("channelId");
			channelName = data.getString("channelName");

			if (channelName == null || channelName.equals("")) {
				channelName = "default";
			}

		} else {
			SimpleToast.show(getApplicationContext(), "找不到所需的文章", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 异步加载
	 * 
	 * @param url
	 */
	private void loadData(String url) {
		Log.v(TAG, url);
		// The result arrives in getArticleHandle for first and later pages alike. That handler
		// hides the progress bar again in both its success and failure callbacks.
		AsyncDownloadUtils.getString(this, url, new CacheParams(1, 3600, false), getArticleHandle);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		topBannerLayout = (RelativeLayout) findViewById(R.id.information_article_top_layout);
		backLayout = (LinearLayout) findViewById(R.id.app_back_layout);
		backBtn = (ImageView) findViewById(R.id.app_back_btn);
		shareLayout = (LinearLayout) findViewById(R.id.information_share_layout);
		shareBtn = (ImageView) findViewById(R.id.information_share_btn);

		centerLayout = (FrameLayout) findViewById(R.id.information_article_center_layout);
		articleWebView = (WebView) findViewById(R.id.information_article_webview);
		WebSettings setting = articleWebView.getSettings();
		// 设置浏览器请求头
		setting.setUserAgentString(Env.userAgent);
		// 支持javascript
		setting.setJavaScriptEnabled(true);
		setting.setAllowFileAccess(true);
		// 设置缓存
		setting.setDatabaseEnabled(true);
		// Web database storage goes into the app's private "database" directory.
		final String cacheDirPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		setting.setDatabasePath(cacheDirPath);
		// 开启DOM
		setting.setDomStorageEnabled(true);
		// 启用地理定位
		setting.setGeolocationEnabled(true);

		articleWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Exposes jsReturn to page scripts as window.webview. The share button relies on this to
		// get the page's first picture back.
		articleWebView.addJavascriptInterface(new WebViewJavaScriptSInterface(), "webview");

		articleWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A finished page shows the WebView and hides the error layout; a load error below
				// does the reverse.
				articleWebView.setVisibility(View.VISIBLE);
				exception.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				articleWebView.setVisibility(View.GONE);
				exception.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		// exception and progressBar are assigned after the client is installed. This works because
		// the client's callbacks only run once a page loads, which is after initView returns.
		exception = (LinearLayout) findViewById(R.id.app_exception_layout);
		progressBar = (ProgressBar) findViewById(R.id.article_loading_progress);

		// Decides offline mode and sets articleRootDir as a side effect, so it must run after
		// getBunndleData has set articleId.
		offLine = isOffLine(articleId);

		bottomLayout = (LinearLayout) findViewById(R.id.information_article_bottom_layout);
		messageLayout = (LinearLayout) findViewById(R.id.information_messsage_layout);
		messageImg = (ImageView) findViewById(R.id.information_message_img);
		messageNums = (TextView) findViewById(R.id.information_message_nums);
		collectionLayout = (LinearLayout) findViewById(R.id.information_article_collection_layout);
		collectionImg = (ImageView) findViewById(R.id.information_article_collection_btn);
		pageLayout = (LinearLayout) findViewById(R.id.information_page_layout);
		preImg = (ImageView) findViewById(R.id.information_article_page_pre_btn);
		pageNumsText = (TextView) findViewById(R.id.information_article_page_text);
		nextImg = (ImageView) findViewById(R.id.information_article_page_next_btn);

		// initNormalOrNightMode inflates the mode popup and assigns modeImg, modeText and the
		// other popup views. It must therefore come before the other init calls and before the
		// listeners below that use those views.
		initNormalOrNightMode();
		initDayOrNightMode();
		initCollectionState();
		initFullScreenState();
		initGestureState();
		initTestSizeState();

		backLayout.setOnClickListener(clickListener);
		shareLayout.setOnClickListener(clickListener);
		messageLayout.setOnClickListener(clickListener);
		collectionLayout.setOnClickListener(clickListener);
		preImg.setOnClickListener(clickListener);
		pageNumsText.setOnClickListener(clickListener);
		nextImg.setOnClickListener(clickListener);
		modeImg.setOnClickListener(clickListener);
		fullScreenLayout.setOnClickListener(clickListener);
		gestureLayout.setOnClickListener(clickListener);
		textSizeLayout.setOnClickListener(clickListener);
		// Tapping the error layout retries the current page through jumpPageByIndex.
		exception.setOnClickListener(clickListener);

		// Only the double-tap listener has an effect; every method of the plain gesture listener
		// returns false or does nothing.
		gestureDetector = new GestureDetector(myGestureListener);
		gestureDetector.setOnDoubleTapListener(doubleTabListener);
		articleWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The callbacks never consume the event, so the touch is reported as unhandled and
				// the WebView still receives it for scrolling and links.
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	/**
	 * 日夜间模式
	 */
	private void initDayOrNightMode() {
		// Reads the article's bookmark flag as well as night mode, because the unbookmarked icon
		// has a night variant while the bookmarked icon is the same in both modes.
		boolean isNight = PreferencesUtils.getPreference(this, "setting_menu_state", "is_night", false);
		boolean isCollection = PreferencesUtils.getPreference(this, "setting_menu_state", "collection" + articleId, false);
		if (isNight) {
			backLayout.setBackgroundResource(R.drawable.app_btn_background_night);
			backBtn.setImageResource(R.drawable.app_back_night);
			shareLayout.setBackgroundResource(R.drawable.app_btn_background_night);
			shareBtn.setImageResource(R.drawable.app_share_night);
			bottomLayout.setBackgroundResource(R.drawable.app_bottom_layout_night);
			messageImg.setImageResource(R.drawable.app_message_tag_night);
			messageNums.setTextColor(Color.parseColor("#CCCCCC"));

			if (isCollection) {
				collectionImg.setImageResource(R.drawable.app_collection_have);
			} else {
				collectionImg.setImageResource(R.drawable.app_collection_no_night);
			}
			preImg.setImageResource(R.drawable.app_page_pre_night);
			pageNumsText.setBackgroundResource(R.drawable.app_page_show_background_night);
			pageNumsText.setTextColor(Color.parseColor("#CCCCCC"));
			nextImg.setImageResource(R.drawable.app_page_next_night);

			// The mode button shows the target mode: in night mode it offers the normal look, and
			// in normal mode it offers night.
			modeImg.setImageResource(R.drawable.information_article_normal_mode);
			modeText.setText("切换到正常");
		} else {
			backLayout.setBackgroundResource(R.drawable.app_btn_background);
			backBtn.setImageResource(R.drawable.app_back);
			shareLayout.setBackgroundResource(R.drawable.app_btn_background);
			shareBtn.setImageResource(R.drawable.app_share);
			bottomLayout.setBackgroundResource(R.drawable.app_bottom_layout);
			messageImg.setImageResource(R.drawable.app_message_tag);
			messageNums.setTextColor(Color.parseColor("#FF6600"));
			if (isCollection) {
				collectionImg.setImageResource(R.drawable.app_collection_have);
			} else {
				collectionImg.setImageResource(R.drawable.app_collection_no);
			}
			preImg.setImageResource(R.drawable.app_page_pre);
			pageNumsText.setBackgroundResource(R.drawable.app_page_show_background);
			pageNumsText.setTextColor(Color.parseColor("#FF6600"));
			nextImg.setImageResource(R.drawable.app_page_next);

			modeImg.setImageResource(R.drawable.information_article_night_mode);
			modeText.setText("切换到夜间");
		}
	}

	/**
	 * 收藏的状态
	 */
	private void initCollectionState() {
		// The bookmark key is per article, "collection" + articleId, for example collection123. A
		// bookmarked article also gets a scale-in animation on its icon each time this runs,
		// including at startup.
		boolean isCollection = PreferencesUtils.getPreference(this, "setting_menu_state", "collection" + articleId, false);
		boolean isNight = PreferencesUtils.getPreference(this, "setting_menu_state", "is_night", false);

		if (!isCollection) {
			if (isNight) {
				collectionImg.setImageResource(R.drawable.app_collection_no_night);
			} else {
				collectionImg.setImageResource(R.drawable.app_collection_no);
			}
		} else {
			if (isNight) {
				collectionImg.setImageResource(R.drawable.app_collection_have);
			} else {
				collectionImg.setImageResource(R.drawable.app_collection_have);
			}
			collectionImg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.article_mode_scale_in));
		}

	}

	/**
	 * 正常模式或者夜间模式
	 */
	private void initNormalOrNightMode() {
		View mode_menu_view = getLayoutInflater().inflate(R.layout.information_article_mode_menu, null);
		// -1 is MATCH_PARENT for both width and height, so the popup covers the window, and its
		// top and bottom areas serve as dismiss zones.
		modePop = new PopupWindow(mode_menu_view, -1, -1);
		modePop.setOutsideTouchable(true);
		modePop.setFocusable(true);
		modePop.setAnimationStyle(R.style.ArticleModeOutAndIn);
		// A PopupWindow handles outside touches and the back key through its background, so a
		// fully transparent drawable keeps that behavior without drawing anything.
		ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
		modePop.setBackgroundDrawable(colorDrawable);

		fullScreenLayout = (FrameLayout) mode_menu_view.findViewById(R.id.inforamtion_article_mode_fullscreen_layout);
		gestureLayout = (LinearLayout) mode_menu_view.findViewById(R.id.inforamtion_article_mode_gesture_layout);
		textSizeLayout = (LinearLayout) mode_menu_view.findViewById(R.id.inforamtion_article_mode_textsize_layout);

		fullScreenImg = (ImageView) mode_menu_view.findViewById(R.id.information_article_full_screen_img);
		forbidImg = (ImageView) mode_menu_view.findViewById(R.id.information_article_full_screen_forbid_img);
		gestureImg = (ImageView) mode_menu_view.findViewById(R.id.information_article_gesture_img);
		modeImg = (ImageView) mode_menu_view.findViewById(R.id.information_article_change_mode_img);
		fullScreenText = (TextView) mode_menu_view.findViewById(R.id.information_article_full_screen_text);
		gestureText = (TextView) mode_menu_view.findViewById(R.id.information_article_gesture_text);
		textSizeText = (TextView) mode_menu_view.findViewById(R.id.information_article_textsize_text);
		modeText = (TextView) mode_menu_view.findViewById(R.id.information_article_change_mode_text);

		// Tapping the areas above or below the menu closes the popup.
		mode_menu_view.findViewById(R.id.article_mode_pop_bottom).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (modePop.isShowing()) {
					modePop.dismiss();
				}
			}
		});

		mode_menu_view.findViewById(R.id.article_mode_pop_top).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (modePop.isShowing()) {
					modePop.dismiss();
				}
			}
		});

	}

	/**
	 * 初始化页码
	 */
	private void initPage() {
		// The label reads current/total; page 2 of 5 gives "2/5". Nothing is written until a model
		// exists.
		if (articleModel != null) {
			pageNumsText.setText(currentPage + "/" + articleModel.getPageTotal());
		}

	}

	/**
	 * 分页模式
	 */
	private void initPageChange() {
		// Needs a non-null articleModel with its page list. firstLoadSuccess only calls it under
		// that condition.
		View page_list_view = getLayoutInflater().inflate(R.layout.information_article_page_menu, null);
		pageInforPop = new PopupWindow(page_list_view, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		pageInforPop.setOutsideTouchable(true);
		pageInforPop.setFocusable(true);

		ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
		pageInforPop.setBackgroundDrawable(colorDrawable);

		page_list_view.findViewById(R.id.article_page_pop_bottom).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageInforPop.isShowing()) {
					pageInforPop.dismiss();
				}
			}
		});
		page_list_view.findViewById(R.id.article_page_pop_top).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageInforPop.isShowing()) {
					pageInforPop.dismiss();
				}
			}
		});

		pagesListView = (ListView) page_list_view.findViewById(R.id.information_article_pages_list);
		pagesAdapter = new ArticlePagesAdapter(this, articleModel.getPages());

		pagesListView.setAdapter(pagesAdapter);
		pagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The popup closes on any pick. Position is 0-based, so row 0 is page 1, and
				// picking the page already shown loads nothing.
				pageInforPop.dismiss();
				if (currentPage == (position + 1)) {
					return;
				} else {
					currentPage = position + 1;
					jumpPageByIndex();
				}

			}
		});

		pageInforPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});
	}

	/**
	 * 通过索引值跳转到指定页
	 */
	private void jumpPageByIndex() {
		// Offline runs the task without "first", so it reads <currentPage>.html and does not
		// re-parse the model. Online adds pageNo, e.g. page 3 of id 123 gives
		// webUrl/123?pageNo=3&articleTemplate=3.4.0.
		if (offLine) {
			new ReadArticleTask().execute("");
		} else {
			loadData(webUrl + "/" + articleId + "?pageNo=" + currentPage + "&articleTemplate=3.4.0");
		}

	}

	/**
	 * 字体的大小
	 */
	private void initTestSizeState() {
		// The stored size defaults to 18. Only 16, 18 and 20 get a label; any other value leaves
		// the text as it was.
		int pos = PreferencesUtils.getPreference(this, "setting_menu_state", "text_size", 18);
		if (pos == 16) {
			textSizeText.setText("小号");
		} else if (pos == 18) {
			textSizeText.setText("中号");
		} else if (pos == 20) {
			textSizeText.setText("大号");
		}

	}

	/**
	 * 初始化全屏模式状态
	 */
	private void initFullScreenState() {
		// Full screen defaults to on. The off state greys the item and shows the forbid overlay
		// image.
		boolean isFullScreen = PreferencesUtils.getPreference(this, "setting_menu_state", "fullscreen", true);
		if (isFullScreen) {
			fullScreenImg.setImageResource(R.drawable.information_article_full_screen_open);
			fullScreenLayout.setBackgroundResource(R.drawable.information_article_mode_item_background_open);
			fullScreenText.setTextColor(Color.parseColor("#333333"));
			forbidImg.setVisibility(View.INVISIBLE);
		} else {
			fullScreenImg.setImageResource(R.drawable.information_article_full_screen_close);
			fullScreenLayout.setBackgroundResource(R.drawable.information_article_mode_item_background_close);
			fullScreenText.setTextColor(Color.parseColor("#777777"));
			forbidImg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 手势事件状态
	 */
	private void initGestureState() {
		// Gesture defaults to on; the off state uses the closed icon and greyed text, as full
		// screen does.
		boolean isGesutureOpen = PreferencesUtils.getPreference(this, "setting_menu_state", "gesture", true);
		if (isGesutureOpen) {
			gestureImg.setImageResource(R.drawable.information_article_gesture_open);
			gestureLayout.setBackgroundResource(R.drawable.information_article_mode_item_background_open);
			gestureText.setTextColor(Color.parseColor("#333333"));
		} else {
			gestureImg.setImageResource(R.drawable.information_article_gesture_close);
			gestureLayout.setBackgroundResource(R.drawable.information_article_mode_item_background_close);
			gestureText.setTextColor(Color.parseColor("#777777"));
		}
	}

	/**
	 * 获取文章对象
	 */
	private AsyncDownloadUtils.AsyncHttpHandler getArticleHandle = new AsyncDownloadUtils.AsyncHttpHandler() {
		@Override
		public void onFailure(Context context, Throwable error, String content) {
			// Any failure hides the WebView and shows the error layout, and tapping that layout
			// retries the same page.
			articleWebView.setVisibility(View.GONE);
			exception.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			// The response body is the page HTML itself and is shown with no base URL.
			articleWebView.loadDataWithBaseURL(null, content, mimeType, encoding, null);

			// Only the first success parses the model. Because the flag is cleared only here, a
			// retry after a failed first page still parses.
			if (isFirstPage) {
				articleModel = InformationApiService.getArticleModel(content, articleId);
				firstLoadSuccess();
				isFirstPage = false;
			}

			initPage();

			articleWebView.setVisibility(View.VISIBLE);
			exception.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	};

	/**
	 * 获取回帖数量
	 */
	private AsyncDownloadUtils.JsonHttpHandler getCommentNumHandler = new AsyncDownloadUtils.JsonHttpHandler() {
		// A failure changes nothing and leaves isJumpCommentsActivity false.
		@Override
		public void onFailure(Context context, Throwable error, String content) {
		}

		@Override
		public void onSuccess(int statusCode, JSONObject content) {
			// A response with more than one key counts as a real result and copies id, floor
			// (stored as the comment total) and url43g into the model; anything smaller counts as
			// zero comments. articleModel is non-null here because updateCommentsInfor only sends
			// the request when it exists.
			if (content.length() > 1) {
				articleModel.setId(content.optString("id"));
				articleModel.setTotal(content.optString("floor"));
				articleModel.setUrl43g(content.optString("url43g"));
			} else {
				articleModel.setTotal("0");
			}

			messageNums.setText(articleModel.getTotal());
			// Zero comments shows the invite text instead of "0".
			if (articleModel.getTotal().equals("0")) {
				messageNums.setText("抢沙发");
			}
			isJumpCommentsActivity = true;
		}
	};

	/**
	 * 分享
	 */
	public void shareWeibo(final String token) {
		// Reached from the JS bridge with the page's first picture URL. An empty or null token
		// means the page has not produced one, so nothing is shared yet.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(this, "未找到网络连接！", Toast.LENGTH_SHORT).show();
		} else {
			if (null == token || "".equals(token)) {
				Toast.makeText(this, "正在加载中,请稍后再试.", Toast.LENGTH_SHORT).show();
			} else {
				showWeibo(token);
			}
		}
	}

	/**
	 * 显示分享弹出对话框
	 */
	public void showWeibo(String token) {
		if (articleModel == null) {
			Toast.makeText(this, "正在加载中,请稍后再试.", Toast.LENGTH_SHORT).show();
			return;
		}
		MFSnsShareContent content = new MFSnsShareContent();
		// Drops the title's first bracketed tag and wraps the rest in 《》; "[Video]New car" becomes
		// "《New car》".
		String title = "《" + articleModel.getTitle().replaceFirst("\\[[^\\[]+\\]", "") + "》";

		String schema = getResources().getString(R.string.fentara_app_schema);
		// hideContent and the rewrite link both carry the original URL plus the topic string. The
		// rewrite link URL-encodes the original URL and appends an app-scheme link to this
		// article.
		String hideContent = articleModel.getOrgUrl() + " " + getString(R.string.fentara_topic);
		String qqWeiboContent = "http://api.example/v3/cms/rewrite?u=" + android.net.Uri.encode(articleModel.getOrgUrl()) + "&w="
				+ schema + "://information-article/" + articleId + " " + getString(R.string.fentara_topic);

		// Falls back to the original URL when the wap URL is null or empty.
		if (articleModel.getWapUrl() != null && !articleModel.getWapUrl().equals("")) {
			content.setWapUrl(articleModel.getWapUrl());
		} else {
			content.setWapUrl(articleModel.getOrgUrl());
		}

		content.setTitle(title);
		content.setUrl(articleModel.getOrgUrl());
		if (offLine) {
			if (!token.equals("null")) {
				String tokenPath = Env.offlineUnZip + File.separator + articleId + File.separator// 文章ID目录
						+ token.replace("http://", "") + ".cache";
				content.setImage(tokenPath);
			}
		} else {
			if (!token.equals("null")) {
				content.setImage(token);
			}
		}
		content.setContent(title);
		content.setHideContent(hideContent);
		content.setQqWeiboHideContent(qqWeiboContent);
		content.setDescription(articleModel.getPreView());
		// 分享
		MFSnsService.share(this, content, new MFSnsShareListener() {

			// Each per-platform success logs one analytics event named after the platform. The
			// generic success callback does nothing, and failures are only logged.
			@Override
			public void onWeiXinSucceeded(Context context) {
				Mofang.onEvent((Activity) context, "分享功能使用", "微信");

			}

			@Override
			public void onSucceeded(Context context) {

			}

			@Override
			public void onSinaSucceeded(Context context) {
				Mofang.onEvent((Activity) context, "分享功能使用", "新浪微博");
			}

			@Override
			public void onFailed(Context context, String message) {
				Log.d("fuckshare", message);
			}

			@Override
			public void onTencentWeiBoSucceeded(Context context) {
				Mofang.onEvent((Activity) context, "分享功能使用", "腾讯微博");
			}

			@Override
			public void onTencentQzoneSucceeded(Context context) {
				Mofang.onEvent((Activity) context, "分享功能使用", "QQ空间");
			}

			@Override
			public void onRenrenSucceeded(Context context) {
				Mofang.onEvent((Activity) context, "分享功能使用", "人人网");
			}
		});
	}

	/**
	 * 更新评论信息
	 */
	public void updateCommentsInfor() {
		// Skipped while the model or its topic URL is missing; the result is handled by
		// getCommentNumHandler.
		if (articleModel != null && articleModel.getTopicUrl() != null) {
			String url = "http://api.example/v3/cmt/get_newest_floor?url=" + articleModel.getTopicUrl();
			AsyncDownloadUtils.getJson(this, url, new CacheParams(1, 3600, false), getCommentNumHandler);
		}
	}

	/**
	 * 单击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.app_back_layout:
				finish();
				break;
			case R.id.information_share_layout:
				// Offline shares go straight to showWeibo with "null" (no image) after a network
				// check. Online, the page's firstPic() result comes back through jsReturn and
				// continues in shareWeibo.
				if (offLine) {
					if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
						Toast.makeText(InformatioinArticleActivity.this, "未找到网络连接！", Toast.LENGTH_SHORT).show();
					} else {
						showWeibo("null");
					}
				} else {
					articleWebView.loadUrl("javascript:window.webview.jsReturn('token', firstPic())");
				}
				break;
			case R.id.information_messsage_layout:
				jumpCommentsActivity();
				break;
			case R.id.information_article_collection_layout:
				changeColletionState();
				break;
			case R.id.information_article_page_pre_btn:
				pageUp();
				break;
			case R.id.information_article_page_text:
				pageNumClick();
				break;
			case R.id.information_article_page_next_btn:
				pageDown();
				break;
			case R.id.information_article_change_mode_img:
				changeDayOrNightMode();
				break;
			case R.id.inforamtion_article_mode_fullscreen_layout:
				changeFullScreenState();
				break;
			case R.id.inforamtion_article_mode_gesture_layout:
				changeGestureState();
				break;
			case R.id.inforamtion_article_mode_textsize_layout:
				changeTestSizeState();
				break;
			// The error layout retries whatever page currentPage points at.
			case R.id.app_exception_layout:
				jumpPageByIndex();
				break;
			}
		}
	};

	/**
	 * 上一页
	 */
	private void pageUp() {
		// Stops at page 1, so a tap on the first page does nothing.
		if (currentPage > 1) {
			currentPage--;
			jumpPageByIndex();
		}
	}

	/**
	 * 下一页
	 */
	private void pageDown() {
		// Stops at totalPage; a single-page article keeps totalPage at 1, so the tap does nothing.
		if (currentPage < totalPage) {
			currentPage++;
			jumpPageByIndex();
		}
	}

	/**
	 * 显示分页列表弹窗
	 */
	private void pageNumClick() {
		if (articleModel != null && articleModel.getPageTotal() > 1) {
			// More than five pages caps the list height at 224dp converted to pixels. The popup is
			// anchored to the top of the article area with a 100px x offset.
			if (articleModel.getPageTotal() > 5) {
				int width = DisplayUtils.convertDIP2PX(this, 224.0F);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						width);
				pagesListView.setLayoutParams(param);
			}
			pageInforPop.showAtLocation(centerLayout, Gravity.TOP, 100, 0);
			pagesAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 改变日夜间模式
	 */
	private void changeDayOrNightMode() {
		// Flips the stored flag and redraws every themed view through initDayOrNightMode.
		boolean isNight = PreferencesUtils.getPreference(this, "setting_menu_state", "is_night", false);
		if (isNight) {
			PreferencesUtils.setPreferences(this, "setting_menu_state", "is_night", false);
		} else {
			PreferencesUtils.setPreferences(this, "setting_menu_state", "is_night", true);
		}
		initDayOrNightMode();
	}

	/**
	 * 收藏的状态
	 */
	private void changeColletionState() {
		// The key is per article, so toggling here leaves other articles' bookmarks unchanged.
		boolean isCollection = PreferencesUtils.getPreference(this, "setting_menu_state", "collection" + articleId, false);
		if (isCollection) {
			PreferencesUtils.setPreferences(this, "setting_menu_state", "collection" + articleId, false);
		} else {
			PreferencesUtils.setPreferences(this, "setting_menu_state", "collection" + articleId, true);
		}
		initCollectionState();
	}

	/**
	 * 改变手势状态
	 */
	private void changeGestureState() {
		// The default of true matches initGestureState, so an unset preference flips to false on
		// the first tap.
		boolean isGestureOpen = PreferencesUtils.getPreference(this, "setting_menu_state", "gesture", true);
		if (isGestureOpen) {
			PreferencesUtils.setPreferences(this, "setting_menu_state", "gesture", false);
		} else {
			PreferencesUtils.setPreferences(this, "setting_menu_state", "gesture", true);
		}
		initGestureState();
	}

	/**
	 * 改变全屏状态
	 */
	private void changeFullScreenState() {
		// Uses the same default of true as initFullScreenState, so the first tap turns full screen
		// off.
		boolean isFullScreenOpen = PreferencesUtils.getPreference(this, "setting_menu_state", "fullscreen", true);
		if (isFullScreenOpen) {
			PreferencesUtils.setPreferences(this, "setting_menu_state", "fullscreen", false);
		} else {
			PreferencesUtils.setPreferences(this, "setting_menu_state", "fullscreen", true);
		}
		initFullScreenState();
	}

	/**
	 * 循环切换字体大小
	 */
	private void changeTestSizeState() {
		// Cycles 16 to 18 to 20 and back to 16; an unset preference reads as 18 and becomes 20. A
		// stored value outside these three is never changed.
		int pos = PreferencesUtils.getPreference(this, "setting_menu_state", "text_size", 18);
		if (pos == 16) {
			PreferencesUtils.setPreferences(this, "setting_menu_state", "text_size", 18);
		} else if (pos == 18) {
			PreferencesUtils.setPreferences(this, "setting_menu_state", "text_size", 20);
		} else if (pos == 20) {
			PreferencesUtils.setPreferences(this, "setting_menu_state", "text_size", 16);
		}

		initTestSizeState();
	}

	/**
	 * 手势事件
	 */
	private GestureDetector.OnGestureListener myGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};

	/**
	 * 两次双击事件
	 */
	private GestureDetector.OnDoubleTapListener doubleTabListener = new GestureDetector.OnDoubleTapListener() {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// Opens the display-mode popup centered over the article area; this is the only
			// gesture callback with an effect.
			modePop.showAtLocation(centerLayout, Gravity.CENTER, 0, 0);
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}
	};

	/**
	 * 跳转到回帖
	 */
	public void jumpCommentsActivity() {
		// Needs a parsed model and a non-empty total. Before the comment count is known, the tap
		// does nothing.
		if (webUrl == null || "".equals(webUrl) || articleModel == null) {
			return;
		}

		String total = articleModel.getTotal();
		if (total == null || "".equals(total)) {
			return;
		}

		// A zero total opens the write screen, but only once the count request has succeeded;
		// otherwise a network-failure toast is shown. A positive total opens the comment list with
		// the model and articleId.
		int number = Integer.parseInt(total);
		if (number <= 0) {
			if (!isJumpCommentsActivity) {
				SimpleToast.show(this, getResources().getString(R.string.hit_network_failure), Toast.LENGTH_SHORT);
				return;
			}
			Bundle data = new Bundle();
			data.putSerializable("articleModel", articleModel);
			IntentUtils.startActivity(this, InformatioinArticleCommentWriteActivity.class, data);
			return;
		} else {
			Bundle data = new Bundle();
			data.putSerializable("articleModel", articleModel);
			data.putString("articleId", articleId);
			IntentUtils.startActivity(this, InformatioinArticleCommentActivity.class, data);
			return;
		}

	}

	/**
	 * Page scripts call its methods on the WebView's JavaScript bridge thread, not the UI thread.
	 */
	class WebViewJavaScriptSInterface {
		/**
		 * The annotation is what makes jsReturn callable from page scripts on newer platform
		 * versions.
		 */
		@android.webkit.JavascriptInterface
		public void jsReturn(String property, final String return_flag) {
			System.out.println("token:" + property + return_flag);
			// The "token" reply carries the first picture URL. Sharing touches views and toasts,
			// so it switches to the UI thread first.
			if ("token".equals(property)) {
				// 从 JS 线程回到主线程再分享
				runOnUiThread(new Runnable() {
					public void run() {
						shareWeibo(return_flag);
					}
				});
			} else if ("out".equals(property)) {
				int height = Integer.parseInt(return_flag);
			} else if ("in".equals(property)) {
				int height = Integer.parseInt(return_flag);
			}
		}
	}

	/**
	 * Reads one offline page off the UI thread and shows it on the UI thread. Its single argument
	 * selects the first-page path when it equals "first".
	 */
	class ReadArticleTask extends AsyncTask<String, String, String> {
		/**
		 * Remembers a first-page request, because onPostExecute only receives the HTML and must
		 * still know to call firstLoadSuccess.
		 */
		private String first = null;

		@Override
		protected String doInBackground(String... files) {
			String result = "";
			// The first page's file name comes from meta.json, which also sets totalPage. The
			// model is parsed from that HTML here, on the background thread.
			if (files[0].equals("first")) {
				first = files[0];
				String[] pages = paraseMeta();
				if (pages != null && pages.length > 0) {
					File pageFile = new File(articleRootDir + "/" + pages[0]);
					result = invokePage(pageFile);
					articleModel = InformationApiService.getArticleModel(result, articleId);
				}
			} else {
				// Later pages are named by number, so page 2 reads <articleRootDir>/2.html.
				File pageFile = new File(articleRootDir + "/" + currentPage + ".html");
				result = invokePage(pageFile);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// firstLoadSuccess runs before initPage so the label uses the freshly parsed page
			// total.
			if (first != null && first.equals("first")) {
				firstLoadSuccess();
			}

			initPage();
			// Empty HTML, from a missing file, a read error or an unreadable meta.json, shows the
			// error layout.
			if (result == null || "".equals(result)) {
				articleWebView.setVisibility(View.GONE);
				exception.setVisibility(View.VISIBLE);
			} else {
				// The base URL is the article directory, so relative paths inside the page resolve
				// to files there.
				articleWebView.loadDataWithBaseURL("file://" + articleRootDir + "/", result, mimeType, encoding, null);
			}
			progressBar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The progress bar appears before reading starts and is hidden in onPostExecute
			// whatever the result.
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

	}

	/**
	 * Returns the file's text, or "" when the file is null, missing, not a regular file, or
	 * unreadable.
	 */
	private String invokePage(File pageFile) {
		String result = "";
		try {
			if (pageFile != null && pageFile.exists() && pageFile.isFile()) {
				result = FileUtils.readTextFile(pageFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 解析离线文件中meta.json
	 * 
	 * @return 返回所有分页文件名
	 */
	private String[] paraseMeta() {
		// meta.json must hold an "html" array of page file names, and totalPage becomes its
		// length; ["1.html","2.html"] gives 2. A missing file or a read or parse error returns
		// null, and the caller then loads no page.
		String[] pages = null;
		File metaFile = new File(articleRootDir + "/meta.json");
		if (metaFile.exists()) {
			try {
				String metaStr = FileUtils.readTextFile(metaFile);
				JSONObject metaJSON = new JSONObject(metaStr);
				JSONArray pagesJaArray = metaJSON.getJSONArray("html");
				totalPage = pagesJaArray.length();
				pages = new String[totalPage];
				for (int index = 0; index < totalPage; index++) {
					String pageStr = (String) pagesJaArray.opt(index);
					pages[index] = pageStr;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				Log.e(TAG, "prase article(" + articleId + ") meta.json error");
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "article(" + articleId + ") offLine dir don't include meta.json");
		}

		return pages;
	}

	/**
	 * 判断文章是否有离线包
	 * 
	 * @param id 文章ID
	 * @return 离线目录存在时为true
	 */
	public boolean isOffLine(String id) {
		// A null or empty id is never offline and leaves articleRootDir unset. Otherwise the path
		// is stored before the check and kept even if the directory is missing. Only the
		// directory's existence is tested, not its contents.
		if (id == null || "".equals(id)) {
			return false;
		}

		articleRootDir = Env.offlineUnZip + "/" + id;
		File file = new File(articleRootDir);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}
}
