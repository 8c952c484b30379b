/*
 * Shows one forum thread in a web view that pages through its pages by pulling, with a bottom
 * reply bar, an emoticon panel, a photo panel, a menu for collecting and refreshing, and a
 * page-jump popup. Startup reads the thread id from the intent into the shared Posts model and
 * asks it for content, which comes back through onRequestListener and is loaded as HTML. Pull
 * paging alternates between two PullToPageWebView slots, moves currentPage before each request,
 * and moves it back when the request fails. A reply starts either by touching the editor
 * (whole-thread reply) or by a "reply" link in the page (floor reply), and send() picks the upload
 * by sendType. Camera, crop, album picker and photo-delete events all update imgPathList, which
 * feeds the photo grid and the upload.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.cropphoto.CropPhotoUtils;
import cn.com.zalmelia.android.browser.databases.FavorateManager;
import cn.com.zalmelia.android.browser.model.MJsonObject;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.model.event.BBSPhotoDelEvent;
import cn.com.zalmelia.android.browser.module.bbs.adapter.AddPhotoGridViewAdapter;
import cn.com.zalmelia.android.browser.module.common.ImageShowActivity;
import cn.com.zalmelia.android.browser.module.common.PhotoListActivity;
import cn.com.zalmelia.android.browser.module.provider.UploadListener;
import cn.com.zalmelia.android.browser.service.collect.CollectListener;
import cn.com.zalmelia.android.browser.service.collect.CollectService4Network;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.CountUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.SettingSaveUtil;
import cn.com.zalmelia.android.browser.utils.ShareUtil;
import cn.com.zalmelia.android.browser.utils.SmileyParser;
import cn.com.zalmelia.android.browser.utils.SoftInputUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.browser.utils.URIUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.config.Config;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.ResizeLayout;
import cn.com.zalmelia.android.common.widget.draggridview.DynamicGridView;
import cn.com.zalmelia.android.common.widget.refreshwebview.PullToPageBase;
import cn.com.zalmelia.android.common.widget.refreshwebview.PullToPageWebView;
import cn.com.zalmelia.android.common.widget.switchbutton.OnCheckedChangeListener;
import cn.com.zalmelia.android.common.widget.switchbutton.SwitchView;
import cn.com.zalmelia.android.common.widget.switchbutton.SwitchView4Night;
import cn.com.zalmelia.android.common.widget.switchbutton.SwitchViewApi;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.common.android.utils.DisplayUtils;
import cn.com.fentara.common.android.utils.FileUtils;
import cn.com.fentara.common.android.utils.Logs;
import cn.com.fentara.common.android.utils.NetworkUtils;

import com.imofan.android.basic.Mofang;
import com.imofan.android.develop.sns.MFSnsShareContent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情
 */
public class PostsActivity extends BaseFragmentActivity {

	private static final String TAG = PostsActivity.class.getSimpleName();

	/**
	 * sendType holds -1 when no reply is in progress. Several methods write the literal -1 instead
	 * of this constant, so the two must keep the same value.
	 */
	@SuppressWarnings("unused")
	public static final int INVALID_TYPE = -1;
	/** 发帖 */
	public static final int TYPE_SNED_POSTS = 0;
	/** 回复帖子 */
	public static final int TYPE_REPLY_POSTS = 1;
	/** 回复楼层 */
	public static final int TYPE_REPLY_FLOOR = 2;
	/** 回复评论 */
	@SuppressWarnings("unused")
	public static final int TYPE_REPLY_COMMENT = 3;

	/** 加载中 */
	private ProgressBar progressBar;
	/** 重新加载 */
	private LinearLayout exceptionView;

	/** 用于实现滑动页面 */
	private PullToPageWebView pagedWebview1;
	/** 用于实现滑动页面 */
	private PullToPageWebView pagedWebview2;
	/** 帖子详情WebView */
	private WebView webView;
	/** 切换 */
	private SwitchViewApi switchBtn;
	/** 返回 */
	private FrameLayout backBtn;
	/** 收藏 */
	private LinearLayout collectBtn;
	/** 收藏图标 */
	private ImageView collectStateIcon;
	/** 收藏文字 */
	private TextView collectStateTxt;
	/** 刷新 */
	private LinearLayout refreshBtn;
	/** 分享 */
	private LinearLayout shareBtn;
	/** 切换按钮的容器 */
	private LinearLayout switchBtnContainer;
	/** 头部布局,用于在其底部做菜单的弹出位置参照 */
	private FrameLayout headLayout;
	/** 菜单按钮 */
	private FrameLayout menuBtn;
	/** 翻页 */
	private LinearLayout mPageLayout = null;
	/** 菜单弹出窗口 */
	private PopupWindow menuPop;
	/** 页码弹出窗口 */
	private PopupWindow pageNumPopWindow;
	/**
	 * The areas above and below the page list fill the rest of the full-screen popup, and tapping
	 * either one dismisses it. The list itself shows one row per page.
	 */
	private LinearLayout pageNumPopTopLayout;
	private LinearLayout pageNumPopButtomLayout;
	private ListView pageNumListView;
	/** 是否支持手势翻页 */
	private boolean gesture;
	/** 手势感应器 */
	private GestureDetector gestureDetector;
	/** 动画播放view */
	private ImageView animImg;

	/** 动画栈 */
	private Animation anim;
	/** 编辑部分 */
	private EditText mContentEt = null;
	/** 刷新 */
	private LinearLayout mRefreshLayout = null;
	/** 页码 */
	private TextView mPageNumTxt = null;
	/** 发送按钮 */
	private TextView mSendTxt = null;
	/** 插入照片 */
	private RelativeLayout mAddPhotoBtn = null;
	/** 编辑状态下的画笔图标 */
	private ImageView mEditPenIV = null;
	/** 插入表情 */
	private CheckedTextView mExpressionBtn = null;
	/** 放置表情的布局 */
	private LinearLayout mExpressionLayout = null;
	/** 表情 */
	private GridView mExpressionGv = null;
	/** 回复楼层 */
	private TextView replyFloorCoverLayer = null;
	/** 回复帖子 */
	private TextView replyPostCoverLayer = null;
	/** 表情图片对应的文字 */
	String[] expressionNames;
	/** 表情图片数组 */
	int[] expressions = { R.drawable.bbs_face1, R.drawable.bbs_face2,
			R.drawable.bbs_face3, R.drawable.bbs_face4, R.drawable.bbs_face5,
			R.drawable.bbs_face6, R.drawable.bbs_face7, R.drawable.bbs_face8,
			R.drawable.bbs_face9, R.drawable.bbs_face10, R.drawable.bbs_face11,
			R.drawable.bbs_face12 };
	/** 表情图片以及对应的内容 */
	private static HashMap<Integer, String> emotionMap;

	/** 照片上传面板 */
	private FrameLayout mPhotoBoardLayout = null;
	/** 拍照添加 */
	private TextView mPhotoAddByCamera = null;
	/** 图册添加 */
	private TextView mPhotoAddByAlbum = null;
	/** 滑动图片 */
	private DynamicGridView mPhotoGV = null;
	/** 图片列表适配器 */
	private AddPhotoGridViewAdapter mAddPhotoGridViewAdapter = null;
	/** 显示多少张图片 */
	private TextView picNumTV = null;
	/** 照片选择部分 */
	private RelativeLayout picChooseLayout = null;
	/** 已选照片展示部分 */
	private RelativeLayout picDataLayout = null;
	/** 拍照按钮 */
	private TextView chooseAdByCamera = null;
	/** 相册按钮 */
	private TextView chooseAdByAlbum = null;

	/**
	 * Message codes for mHandler. They only need to be distinct from each other and from
	 * EDITBAR_RESET (0), because handleMessage switches on them.
	 */
	private final static int SHOW_EXPRESSION = 0x00001, HIDE_EXPRESSION = 0x00002,
			SHOW_PHOTO_BOARD = 0x00003, HIDE_PHOTO_BOARD = 0x00004,
			OTHER_GONE = 0x00005;
	/** 重置编辑按钮状态 */
	private final static int EDITBAR_RESET = 0x00000;
	/** 键盘的高度 */
	private int keyBoardHeigh = 0;
	/** 根布局，用于监听键盘弹出与收起 */
	private ResizeLayout mRootlayout;
	/** 传递过来需要展示的图片 */
	private List<String> imgPathList = new ArrayList<String>();
	
	/** 回复的楼层id与楼层号 */
	private String currentFloorId = "";
	/**
	 * Set from a floor-reply link, shown in the editor hint as "回复N楼:", and cleared only by the
	 * reply being sent or cancelled.
	 */
	private String currentFloorNum = "";
	/** 类型 */
	private int sendType = INVALID_TYPE;
	/**发送进度条*/
	private ProgressDialog sendProDig;
	/** 共多少页 */
	private TextView mPageTotalCountTV = null;
	/** 页码输入 */
	private EditText mPageEditET = null;
	/** 页码跳转按钮 */
	private TextView mPageSkipBtn = null;
	/**
	 * 底部输入区域总父容器
	 */
	private RelativeLayout mInputLayout = null;
	/**
	 * Updated only by the root layout's resize listener, from the height change it sees. Panel
	 * toggles read it to decide whether to wait for the keyboard to retract first.
	 */
	private boolean isKeyBoardOpened = false;

	/**
	 * Loaded in onCreate after the views exist. It is played on a cover layer each time one is
	 * shown.
	 */
	private Animation animBottomIn = null;
	/**当前第几页*/
	private int currentPage = 1;
	
	/**	专题的计数id*/
	private String zhuantiCount = null;

	/**
	 * Receives the result of every content request made through posts, and the paging handlers
	 * also call it directly. On success it refreshes the collect icon, the total-page label and
	 * the "current/total" label, then loads the HTML and hides the progress and error views. On
	 * failure it shows the retry view and a toast.
	 */
	private Posts.OnRequestListener onRequestListener = new Posts.OnRequestListener() {
		@Override
		public void onSuccess(String body) {
			updateCollectState();
			updateTotalPageNum();
			if (posts != null) {
				mPageNumTxt.setText(currentPage + "/" + posts.getPageCount());
			}
			loadData(body);
			progressBar.setVisibility(View.GONE);
			exceptionView.setVisibility(View.GONE);
			// The pull listener is attached only after the first successful load, so pulling does
			// nothing until a page has been shown.
			if (isFirstLoad) {
				pagedWebview1.setOnRefreshListener(onPageListener);
				isFirstLoad = false;
			}
		}

		@Override
		public void onFail() {
			progressBar.setVisibility(View.GONE);
			exceptionView.setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * Field initializers run in textual order, so onRequestListener must stay declared above this
	 * line. Otherwise the Posts model would receive null.
	 */
	private Posts posts = new Posts(this, onRequestListener);

	/** 表情适配器 */
	private BaseAdapter mExpressionAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// There is one grid cell per drawable in expressions, so the grid and emotionMap stay
			// the same length.
			return expressions.length;
		}

		@Override
		public Object getItem(int position) {
			return expressions[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new cell on every call, ignoring convertView. The layout is picked from
			// the global night-mode flag.
			View root = null;
			if (Env.isNightMode) {
				root = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.bbs_post_expression_item_night, null);
			} else {
				root = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.bbs_post_expression_item, null);
			}
			ImageView expression = (ImageView) root
					.findViewById(R.id.expressionIv);
			expression.setImageResource(expressions[position]);
			return root;
		}
	};

	/**
	 * Only flings are acted on, and only while the gesture setting read in initViews is on.
	 * Returning false from the other callbacks lets the web view keep scrolling and clicking
	 * normally.
	 */
	private GestureDetector.OnGestureListener myGestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			// A fling the gesture service accepts returns true, and the touch listener then
			// consumes that event.
			if (gesture) {
				result = ArticleGestureService.onFling(PostsActivity.this, e1,
						e2, velocityX, velocityY);
			}

			return result;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	};

	/**
	 * Backs the page-jump list, with one row per page reported by posts. Rows are reused through
	 * convertView, so both branches below set every background and icon state instead of relying
	 * on defaults.
	 */
	private BaseAdapter listViewAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return posts.getPageCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are 0-based and pages are 1-based. For example, position 2 is labelled "第3页 :".
			final int pageNum = position + 1;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.bbs_posts_page_num_pop_item, null);
			}

			LinearLayout rootItem = (LinearLayout) convertView
					.findViewById(R.id.page_num_item_root);
			TextView textView = (TextView) convertView
					.findViewById(R.id.textView);
			ImageView stateIcon = (ImageView) convertView
					.findViewById(R.id.state_icon);

			String message = "第" + pageNum + "页 :";
			textView.setText(message);

			// 当前页使用高亮背景
			if (position == posts.getCurrentPage() - 1) {
				// The model's page is 1-based, so with page 3 current, position 2 gets the
				// brighter highlight colour. The icon is hidden in both cases.
				stateIcon.setVisibility(View.GONE);
				if (SettingSaveUtil.isNightModeState(PostsActivity.this)) {
					rootItem.setBackgroundColor(Color.parseColor("#2A2A2A"));
					textView.setBackgroundColor(Color.parseColor("#2A2A2A"));
					stateIcon.setBackgroundColor(Color.parseColor("#2A2A2A"));
					textView.setTextColor(getResources().getColor(
							R.color.app_night_text_color));
				} else {
					rootItem.setBackgroundColor(Color.parseColor("#FFFFFF"));
					textView.setBackgroundColor(Color.parseColor("#FFFFFF"));
					stateIcon.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
			} else {
				stateIcon.setVisibility(View.GONE);
				if (SettingSaveUtil.isNightModeState(PostsActivity.this)) {
					rootItem.setBackgroundColor(Color.parseColor("#181818"));
					textView.setBackgroundColor(Color.parseColor("#181818"));
					stateIcon.setBackgroundColor(Color.parseColor("#181818"));
					textView.setTextColor(getResources().getColor(
							R.color.app_night_text_color));
				} else {
					rootItem.setBackgroundColor(Color.parseColor("#F5F5F5"));
					textView.setBackgroundColor(Color.parseColor("#F5F5F5"));
					stateIcon.setBackgroundColor(Color.parseColor("#F5F5F5"));
				}
			}

			return convertView;
		}
	};

	/**
	 * One dispatcher for most clickable views on the screen and in the two popups, branching on
	 * the view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Tapping a cover layer cancels the reply in progress. When the keyboard is open,
			// closing it fires the resize listener, which redraws the edit bar, so the bar is only
			// redrawn here when the keyboard is already closed.
			if (id == R.id.reply_floor_cover_layer) {
				clearReplyFloorData();
				if (!isKeyBoardOpened) {
					setEditBarElementsState();
				}
			} else if (id == R.id.replt_post_cover_layer) {
				clearReplyPostData();
				if (!isKeyBoardOpened) {
					setEditBarElementsState();
				}
			} else if (id == R.id.backBtn) {
				onBackPressed();
			} else if (id == R.id.menuBtn) {
				menuPop.showAsDropDown(headLayout, 1000, 0);
			} else if (id == R.id.information_article_collection_layout) {
				collect();
				menuPop.dismiss();
			} else if (id == R.id.information_article_refresh_layout) {
				// Cancels any reply in progress before reloading, so the cover layer and draft do
				// not outlive the page they refer to.
				resetCover();
				posts.getContent();
				Mofang.onEvent(getApplicationContext(), "forum_add_new", "刷新功能使用");
				menuPop.dismiss();
				progressBar.setVisibility(View.VISIBLE);
			} else if (id == R.id.information_article_share_layout) {
				resetCover();
				gotoShareActivity();
				menuPop.dismiss();
			} else if (id == R.id.pageNumPopTopLayout) {
				pageNumPopWindow.dismiss();
			} else if (id == R.id.pageNumPopButtomLayout) {
				pageNumPopWindow.dismiss();
			} else if (id == R.id.exceptionView) {
				posts.getContent();
				progressBar.setVisibility(View.VISIBLE);
			} else if (id == R.id.bbs_posts_bottom_edittext) {
				// Tapping the editor hides both panels so the keyboard can take their place.
				mExpressionLayout.setVisibility(View.GONE);
				mPhotoBoardLayout.setVisibility(View.GONE);
				mExpressionBtn.setChecked(false);
			} else if (id == R.id.refresh_layout) {
				resetCover();
				posts.getContent();
				Mofang.onEvent(getApplicationContext(), "forum_add_new", "刷新功能使用");
				if (menuPop != null && menuPop.isShowing()) {
					menuPop.dismiss();
				}
				progressBar.setVisibility(View.VISIBLE);
			} else if (id == R.id.pageup_layout) {
				Logs.d(TAG, "点击 翻页~");
				resetCover();
				openPageNumPop();
				Mofang.onEvent(getApplicationContext(), "forum_add_new",
						"翻页功能使用");
			} else if (id == R.id.bbs_posts_bottom_addphoto_layout) {
				// Toggles the photo board. When it is hidden and the keyboard is up, the keyboard
				// is closed first. The board is then shown after 300 ms and the edit bar redrawn
				// after 302 ms, and the method returns early so the immediate redraw below does
				// not run against the half-closed keyboard.
				if (View.GONE == mPhotoBoardLayout.getVisibility()) {
					if (isKeyBoardOpened) {
						closeSoftInput();
						showPhotoBoardDelay();
						setPhotoGridViewAndPicCountTxt();
						if (mExpressionLayout.getVisibility() == View.VISIBLE) {
							mExpressionLayout.setVisibility(View.GONE);
							mExpressionBtn.setChecked(false);
						}
						Logs.d(TAG, "mAddPhoto.onClick");
						setEditBarElementsStateDelay();
						return;
					} else {
						// showPhotoBoard only shows the board once a keyboard height has been
						// measured. Before the keyboard has opened once, this branch leaves the
						// board hidden.
						showPhotoBoard();
						if (mExpressionLayout.getVisibility() == View.VISIBLE) {
							mExpressionLayout.setVisibility(View.GONE);
							mExpressionBtn.setChecked(false);
						}
						Logs.d(TAG, "mAddPhoto.onClick");
						setEditBarElementsStateDelay();
						setPhotoGridViewAndPicCountTxt();
					}
				} else {
					// The board was visible, so this tap hides it, and the shared code below
					// redraws the bar right away.
					mPhotoBoardLayout.setVisibility(View.GONE);
				}
				if (mExpressionLayout.getVisibility() == View.VISIBLE) {
					mExpressionLayout.setVisibility(View.GONE);
					mExpressionBtn.setChecked(false);
				}
				Logs.d(TAG, "mAddPhoto.onClick");
				setEditBarElementsState();
			} else if (id == R.id.bbs_posts_bottom_sendtxt) {
				send();
			} else if (id == R.id.add_by_camera || id == R.id.choose_add_camera) {
				zhaoxiang();
			} else if (id == R.id.add_by_album || id == R.id.choose_add_album) {
				// Uploads are capped at 8 photos, and the same check guards the camera path in
				// zhaoxiang.
				if (imgPathList.size() >= 8) {
					Toast.makeText(getApplicationContext(), "最多只能上传8张图片!",
							Toast.LENGTH_SHORT).show();
				} else {
					// Passes the current list to the picker and uses request code 0.
					// onActivityResult then replaces imgPathList with the list the picker returns.
					Intent intent = new Intent(PostsActivity.this,
							PhotoListActivity.class);
					intent.putExtra("photoList",
							(Serializable) PostsActivity.this.imgPathList);
					PostsActivity.this.startActivityForResult(intent, 0);
				}
			} else if (id == R.id.confirmtbtn) {// 点击页码跳转按钮
				// Parses the trimmed input and accepts any value that is not 0 and not above the
				// page count. Empty or non-numeric text throws NumberFormatException, which the
				// outer catch swallows, so nothing happens and no toast appears. For example, with
				// 10 pages, "12" shows the invalid-page toast and "3" loads page 3.
				try {
					String txt = mPageEditET.getText().toString().trim();
					if (Integer.parseInt(txt) != 0
							&& Integer.parseInt(txt) <= posts.getPageCount()) {
						Logs.d(TAG, "点击页码跳转按钮  num = " + txt);
						int num = 1;
						// Parses the same text again to set num and currentPage. num only stays at
						// its default of 1 if this parse fails.
						if (!"".equals(txt)) {
							try {
								num = Integer.parseInt(txt);
								currentPage = num;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// The model is told the page number directly, and currentPage was set just
						// above so the pull-paging arithmetic starts from the jumped-to page.
						CountUtils.incCounterAsyn(Config.COUNTER_POSTS);
						posts.getContent4PageNum(num);

						updateCurrentPageNum();
						pageNumPopWindow.dismiss();
						progressBar.setVisibility(View.VISIBLE);
						closeSoftInput();
						SoftInputUtils.closedSoftInput(PostsActivity.this);
					} else {
						ToastUtils.show(getApplicationContext(), "输入的页码无效，请重新输入",
								Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Runs deferred UI changes on the main thread. Delayed messages let a panel appear only after
	 * the keyboard has had about 300 ms to retract, so the two do not overlap.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EDITBAR_RESET:
				setEditBarElementsStateUI();
				break;
			case SHOW_EXPRESSION:
				// Gives the emoticon panel the last measured keyboard height, so it fills the
				// space the keyboard left. If no height has been measured yet, the panel's layout
				// height is left unchanged.
				if (mExpressionLayout != null && keyBoardHeigh > 0) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							keyBoardHeigh);
					mExpressionLayout.setLayoutParams(params);
				}
				mExpressionLayout.setVisibility(View.VISIBLE);
				mPhotoBoardLayout.setVisibility(View.GONE);
				break;
			case HIDE_EXPRESSION:
				mExpressionLayout.setVisibility(View.GONE);
				break;
			case SHOW_PHOTO_BOARD:
				mPhotoBoardLayout.setVisibility(View.VISIBLE);
				break;
			// Posted 300 ms after the editor is touched, so the panels close while the keyboard is
			// opening.
			case OTHER_GONE:
				mExpressionLayout.setVisibility(View.GONE);
				mPhotoBoardLayout.setVisibility(View.GONE);
				mExpressionBtn.setChecked(false);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Hides the floating animation image. It is triggered by the timer in startAnim.
	 */
	private Handler animHandler = new Handler() {
		public void handleMessage(Message msg) {
			animImg.setVisibility(View.GONE);
		};
	};

	/**
	 * Pull listener used while pagedWebview1 is the visible page. "down" fetches the previous page
	 * into a new view in the other slot, "up" fetches the next one, and any other value just ends
	 * the pull. onPageListener1 mirrors it with the slots swapped, and after each successful page
	 * turn the incoming view gets the other listener.
	 */
	private PullToPageBase.OnPageListener onPageListener = new PullToPageBase.OnPageListener() {

		@Override
		public void initTitle(String type) {
			setArticleTitle(pagedWebview1, type);
		}

		@Override
		public void onPage(String type) {
			// A new view is created for each pull, replacing whatever pagedWebview2 held before.
			if (type.equals("down")) {
				pagedWebview2 = new PullToPageWebView(getApplicationContext());
				pullDownPage(pagedWebview1, pagedWebview2, previousHandler);
			} else if (type.equals("up")) {
				pagedWebview2 = new PullToPageWebView(getApplicationContext());
				pullUpPage(pagedWebview1, pagedWebview2, nextHandler);
			} else {
				completeWebView();
			}
		}

	};

	/**
	 * Mirror of onPageListener for when pagedWebview2 is the visible page. Here the new view is
	 * created in the pagedWebview1 slot.
	 */
	private PullToPageBase.OnPageListener onPageListener1 = new PullToPageBase.OnPageListener() {

		@Override
		public void initTitle(String type) {
			setArticleTitle(pagedWebview2, type);
		}

		@Override
		public void onPage(String type) {
			if (type.equals("down")) {
				pagedWebview1 = new PullToPageWebView(getApplicationContext());
				pullDownPage(pagedWebview2, pagedWebview1, previousHandler1);
			} else if (type.equals("up")) {
				pagedWebview1 = new PullToPageWebView(getApplicationContext());
				pullUpPage(pagedWebview2, pagedWebview1, nextHandler1);
			} else {
				completeWebView();
			}
		}

	};

	/**
	 * Handles a previous-page response when pagedWebview1 was shown and pagedWebview2 was added.
	 * On content, the metadata is parsed, the old view is animated out and removed, and
	 * onPageListener1 is attached to the new view. The HTML then goes through onRequestListener
	 * into webView, which pullDownPage already pointed at the new view.
	 */
	private AsyncHttpResponseHandler previousHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, String content) {
			if (content != null) {
				posts.praseArticleMetadata(content);
				hanlderPreviousAnimation(pagedWebview2, pagedWebview1,
						webviewLayout, onPageListener1);
				// If this response is empty, currentPage++ undoes the decrement made in
				// pullDownPage. discardPage then removes the added view and points webView back at
				// the one still shown.
				onRequestListener.onSuccess(content);
			} else {
				// Undoes the decrement made in pullDownPage, so currentPage again matches the page
				// still on screen.
				currentPage++;
				discardPage(pagedWebview1, pagedWebview2);
				completeWebView();
				onRequestListener.onFail();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			currentPage++;
			discardPage(pagedWebview1, pagedWebview2);
			completeWebView();
			onRequestListener.onFail();
		}
	};

	/**
	 * Same as previousHandler with the slots swapped. Here the HTML is loaded before the animation
	 * and listener swap run, the reverse of the order above.
	 */
	private AsyncHttpResponseHandler previousHandler1 = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, String content) {
			// A null body counts as failure, just like onFailure below.
			if (content != null) {
				posts.praseArticleMetadata(content);
				onRequestListener.onSuccess(content);
				hanlderPreviousAnimation(pagedWebview1, pagedWebview2,
						webviewLayout, onPageListener);
			} else {
				currentPage++;
				discardPage(pagedWebview2, pagedWebview1);
				completeWebView();
				onRequestListener.onFail();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			currentPage++;
			discardPage(pagedWebview2, pagedWebview1);
			completeWebView();
			onRequestListener.onFail();
		}
	};

	/**
	 * Next-page counterpart of previousHandler, for when pagedWebview1 was shown. currentPage-- on
	 * failure undoes the increment made in pullUpPage.
	 */
	private AsyncHttpResponseHandler nextHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, String content) {
			if (content != null) {
				posts.praseArticleMetadata(content);
				onRequestListener.onSuccess(content);
				hanlderNextAnimation(pagedWebview2, pagedWebview1, webviewLayout,
						onPageListener1);
			} else {
				// Undoes the increment made in pullUpPage.
				currentPage--;
				discardPage(pagedWebview1, pagedWebview2);
				completeWebView();
				onRequestListener.onFail();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			currentPage--;
			discardPage(pagedWebview1, pagedWebview2);
			completeWebView();
			onRequestListener.onFail();
		}
	};

	/**
	 * Mirror of nextHandler for when pagedWebview2 was shown and pagedWebview1 was added.
	 */
	private AsyncHttpResponseHandler nextHandler1 = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, String content) {
			if (content != null) {
				posts.praseArticleMetadata(content);
				onRequestListener.onSuccess(content);
				hanlderNextAnimation(pagedWebview1, pagedWebview2, webviewLayout,
						onPageListener);
			} else {
				currentPage--;
				discardPage(pagedWebview2, pagedWebview1);
				completeWebView();
				onRequestListener.onFail();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			currentPage--;
			discardPage(pagedWebview2, pagedWebview1);
			completeWebView();
			onRequestListener.onFail();
		}
	};

	/**
	 * Local favourites store. It decides the collect state when the user is not logged in, and it
	 * is also kept in step after network collect and cancel.
	 */
	private FavorateManager mFavorateManager;
	/**
	 * Holds the page web views. A page being loaded is inserted at index 1 and the outgoing one is
	 * removed once the new page succeeds.
	 */
	private LinearLayout webviewLayout;
	// 首次进来手势将不能操作
	private boolean isFirstLoad = true;

	/**
	 * The order matters. initIntent must set the thread id before initViewsData requests content,
	 * and initViews must run before initViewsData because it creates the page list that gets the
	 * adapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_posts_layout);
		mFavorateManager = FavorateManager
				.getInstance(getApplicationContext());
		initIntent();
		initViews();
		initViewsData();
		Logs.d(TAG, "onCreate");
		animBottomIn = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.bottom_fade_in_fast);
		// A counter id passed with the intent overrides the default thread counter.
		// Integer.valueOf throws NumberFormatException if that id is not numeric.
		if (zhuantiCount != null && !"".equals(zhuantiCount)) {
			CountUtils.incCounterAsyn(Integer.valueOf(zhuantiCount));
		} else {
			CountUtils.incCounterAsyn(Config.COUNTER_POSTS);
		}
		// Registers for BBSPhotoDelEvent, which is delivered to onEvent. onDestroy unregisters it.
		BusProvider.getEventBusInstance().register(this);
		
		Mofang.onEvent(this, "帖子阅读次数");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusProvider.getEventBusInstance().unregister(this);
	}

	/**
	 * Back first closes an open photo or emoticon panel and consumes the key. It only falls
	 * through to the default behaviour when neither panel is visible.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& (mPhotoBoardLayout.getVisibility() == View.VISIBLE || mExpressionLayout
						.getVisibility() == View.VISIBLE)) {
			mPhotoBoardLayout.setVisibility(View.GONE);
			mExpressionLayout.setVisibility(View.GONE);
			mExpressionBtn.setChecked(false);
			setEditBarElementsState();
		} else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "帖子详情页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	/**
	 * Extras take precedence. When the intent has any extras, id and bbsName come from them, even
	 * if those keys are absent. Only an intent with no extras falls back to the "id" query
	 * parameter of its data URI.
	 */
	private void initIntent() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		MJsonObject jsonObject = intent.getParcelableExtra("jsonobject");
		if (jsonObject != null) {
			zhuantiCount = jsonObject.getValue("counterIdForAndroid");
		}
		// The optional "jsonobject" extra is read separately above, and it only supplies the
		// counter id.
		if (b != null) {
			posts.setId(b.getString("id"));
			posts.setBbsName(b.getString("bbsName"));
		} else {
			Uri uri = getIntent().getData();
			if (uri != null) {
				if (uri.getQueryParameter("id") != null) {
					posts.setId(uri.getQueryParameter("id"));
				}
			}
		}
	}

	private void initViews() {

		pagedWebview1 = (PullToPageWebView) findViewById(R.id.webview);
		if (Env.isNightMode) {
			pagedWebview1.setBackgroundColor(getResources().getColor(
					R.color.app_night_mode));
		}
		webviewLayout = (LinearLayout) findViewById(R.id.information_article_layout);

		// webView always points at the view of the page currently being loaded or shown. Paging
		// and discardPage reassign it, and initWebview and loadData act on it.
		webView = pagedWebview1.getLoadableView();
		initWebview();

		mRootlayout = (ResizeLayout) findViewById(R.id.root_layout);
		// Detects the keyboard from root-layout resizes. A shrink of more than 200 pixels means it
		// opened, and a growth of more than 200 means it closed. For example, a height going from
		// 1800 to 1200 records 600 and marks the keyboard open.
		mRootlayout
				.setOnResizeListener(new ResizeLayout.OnResizeListener() {

					@Override
					public void OnResize(int w, int h, int oldw, int oldh) {
						// The height change is recorded on every resize, including ones below the
						// 200-pixel threshold, and it later sizes the emoticon and photo panels.
						keyBoardHeigh = Math.abs(h - oldh);
						if (oldh - h > 200) {
							isKeyBoardOpened = true;
							Logs.d(TAG, "openKeyBoard " + keyBoardHeigh);
							setEditBarElementsState();
						} else if (h - oldh > 200) {
							isKeyBoardOpened = false;
							Logs.d(TAG, "closekeyBoard " + keyBoardHeigh);
							setEditBarElementsState();
						}
					}
				});
		headLayout = (FrameLayout) findViewById(R.id.headLayout);

		backBtn = (FrameLayout) findViewById(R.id.backBtn);
		switchBtnContainer = (LinearLayout) findViewById(R.id.switchBtnContainer);
		// The switch class is picked from the saved night-mode setting rather than
		// Env.isNightMode, which the other views use.
		if (SettingSaveUtil.isNightModeState(getApplicationContext())) {
			switchBtn = new SwitchView4Night(getApplicationContext());
		} else {
			switchBtn = new SwitchView(getApplicationContext());
		}
		switchBtnContainer.addView((View) switchBtn);

		menuBtn = (FrameLayout) findViewById(R.id.menuBtn);
		View v = null;
		if (Env.isNightMode) {
			v = getLayoutInflater().inflate(
					R.layout.information_article_pop_menu_night, null);
		} else {
			v = getLayoutInflater().inflate(R.layout.information_article_pop_menu, null);
		}
		collectBtn = (LinearLayout) v
				.findViewById(R.id.information_article_collection_layout);
		collectStateIcon = (ImageView) v
				.findViewById(R.id.information_article_collection_btn);
		collectStateTxt = (TextView) v
				.findViewById(R.id.information_article_collection_text);

		refreshBtn = (LinearLayout) v
				.findViewById(R.id.information_article_share_layout);
		shareBtn = (LinearLayout) v
				.findViewById(R.id.information_article_refresh_layout);
		shareBtn.setVisibility(View.GONE);
		mContentEt = (EditText) findViewById(R.id.bbs_posts_bottom_edittext);
		mRefreshLayout = (LinearLayout) findViewById(R.id.refresh_layout);
		mPageLayout = (LinearLayout) findViewById(R.id.pageup_layout);
		mPageNumTxt = (TextView) findViewById(R.id.page_num_txt);
		mSendTxt = (TextView) findViewById(R.id.bbs_posts_bottom_sendtxt);
		mAddPhotoBtn = (RelativeLayout) findViewById(R.id.bbs_posts_bottom_addphoto_layout);
		mPhotoBoardLayout = (FrameLayout) findViewById(R.id.bs_post_addphotoboard_root);
		mPhotoBoardLayout.setVisibility(View.GONE);
		mPhotoAddByCamera = (TextView) findViewById(R.id.add_by_camera);
		mPhotoAddByAlbum = (TextView) findViewById(R.id.add_by_album);
		mPhotoGV = (DynamicGridView) findViewById(R.id.photo_gv);
		mPhotoGV.setGridNumColumns(4);
		picNumTV = (TextView) findViewById(R.id.bbs_posts_bottom_pic_num);
		picNumTV.setVisibility(View.GONE);
		// 回复楼层
		replyFloorCoverLayer = (TextView) findViewById(R.id.reply_floor_cover_layer);
		replyFloorCoverLayer.setOnClickListener(onClickListener);

		replyPostCoverLayer = (TextView) findViewById(R.id.replt_post_cover_layer);
		replyPostCoverLayer.setOnClickListener(onClickListener);
		mEditPenIV = (ImageView) findViewById(R.id.bbs_posts_bottom_pen_icon);

		picChooseLayout = (RelativeLayout) findViewById(R.id.choose_layout);
		picDataLayout = (RelativeLayout) findViewById(R.id.pics_layout);
		chooseAdByCamera = (TextView) findViewById(R.id.choose_add_camera);
		chooseAdByAlbum = (TextView) findViewById(R.id.choose_add_album);
		chooseAdByCamera.setOnClickListener(onClickListener);
		chooseAdByAlbum.setOnClickListener(onClickListener);

		mInputLayout = (RelativeLayout) findViewById(R.id.bbs_posts_bottom_inputlayout);
		// Outside touch, focus and a background drawable together make taps outside the menu
		// dismiss it. PopupWindow only receives those outside touches when a background is set.
		menuPop = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		menuPop.setOutsideTouchable(true);
		menuPop.setFocusable(true);
		menuPop.setBackgroundDrawable(new BitmapDrawable());

		View pageNumRootView = null;
		if (Env.isNightMode) {
			pageNumRootView = getLayoutInflater().inflate(
					R.layout.bbs_posts_page_num_pop_night, null);
		} else {
			pageNumRootView = getLayoutInflater().inflate(
					R.layout.bbs_posts_page_num_pop, null);
		}
		pageNumPopTopLayout = (LinearLayout) pageNumRootView
				.findViewById(R.id.pageNumPopTopLayout);
		pageNumPopButtomLayout = (LinearLayout) pageNumRootView
				.findViewById(R.id.pageNumPopButtomLayout);
		pageNumPopTopLayout.setOnClickListener(onClickListener);
		pageNumPopButtomLayout.setOnClickListener(onClickListener);

		mPageTotalCountTV = (TextView) pageNumRootView
				.findViewById(R.id.total_count);
		mPageEditET = (EditText) pageNumRootView.findViewById(R.id.page_edit);
		mPageSkipBtn = (TextView) pageNumRootView
				.findViewById(R.id.confirmtbtn);
		mPageSkipBtn.setOnClickListener(onClickListener);

		// The page popup covers the whole screen. Its top and bottom areas act as a dismiss
		// backdrop around the list.
		pageNumPopWindow = new PopupWindow(pageNumRootView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pageNumPopWindow.setOutsideTouchable(true);
		pageNumPopWindow.setFocusable(true);
		pageNumPopWindow.setBackgroundDrawable(new BitmapDrawable());
		pageNumListView = (ListView) pageNumRootView
				.findViewById(R.id.pageNumListView);

		if (SettingSaveUtil.isNightModeState(getApplicationContext())) {
			ColorDrawable dw = new ColorDrawable(Color.parseColor("#131313"));
			pageNumListView.setDivider(dw);
			pageNumListView.setBackgroundColor(Color.parseColor("#131313"));
			pageNumListView.setDividerHeight(1);
		}

		// Choosing row N-1 loads page N. Any reply in progress is cancelled first, and currentPage
		// is synced so later pulls step from the chosen page.
		pageNumListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						resetCover();
						CountUtils.incCounterAsyn(Config.COUNTER_POSTS);
						posts.getContent4PageNum(position + 1);
						
						currentPage = position + 1 ;
						updateCurrentPageNum();
						pageNumPopWindow.dismiss();
						progressBar.setVisibility(View.VISIBLE);
					}
				});
		anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.app_up_anim);
		animImg = (ImageView) findViewById(R.id.animImg);

		// The gesture setting is read once here. A change made while this screen is open is only
		// seen the next time it is created.
		gestureDetector = new GestureDetector(myGestureListener);
		gesture = SettingSaveUtil.getGestureStatus(getApplicationContext());

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		exceptionView = (LinearLayout) findViewById(R.id.exceptionView);
		registerListener();
		initExpressionViews();
	}

	/**
	 * Cancels the current reply by simulating a tap on whichever cover layer is active, which runs
	 * the same clearing path as a real tap. It does nothing when no reply is in progress.
	 */
	private void resetCover(){
		if (sendType == TYPE_REPLY_POSTS) {
			replyPostCoverLayer.performClick();
		} else if (sendType == TYPE_REPLY_FLOOR) {
			replyFloorCoverLayer.performClick();
		}
	}
	/**
	 * CheckedTextView does not toggle itself on click, so the handler toggles it and then reads
	 * the new state. When checked with the keyboard up, the keyboard is closed and the panel and
	 * bar are updated after about 300 ms. Otherwise they change immediately.
	 */
	private void initExpressionViews() {
		mExpressionBtn = (CheckedTextView) findViewById(R.id.bbs_posts_bottom_express);
		mExpressionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles first, so isCheck below is the new state.
				mExpressionBtn.toggle();
				CheckedTextView temp = (CheckedTextView) v;
				boolean isCheck = temp.isChecked();
				if (isCheck) {
					if (isKeyBoardOpened) {
						showExpressionLayoutDelay();
						setEditBarElementsStateDelay();
					} else {
						showExpressionLayout();
						setEditBarElementsState();
					}
				} else {
					setEditBarElementsState();
					hideExpressionLayout();
				}
				Logs.d(TAG, "mExpressionBtn.onClick");
			}
		});
		initExpressionSelectViews();
	}

	/** 关闭软键盘 */
	private void closeSoftInput() {
		// Without a window token, for example before the editor is attached, there is nothing to
		// hide, so the call is skipped.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && mContentEt.getWindowToken() != null) {
			imm.hideSoftInputFromWindow(mContentEt.getWindowToken(), 0);
		}
	}

	/**
	 * Despite its name, this only asks the input method to show the keyboard for the editor. It
	 * never hides it.
	 */
	protected void toggleSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			if (mContentEt != null) {
				imm.showSoftInput(mContentEt, 0);
			}
		}
	}

	/**
	 * Builds emotionMap from drawable id to smiley text by pairing expressions[i] with
	 * default_smiley_texts[i]. The string array needs at least 12 entries, or the loop throws
	 * ArrayIndexOutOfBoundsException. The map is static and is rebuilt on each creation.
	 */
	private void initExpressionSelectViews() {
		mExpressionLayout = (LinearLayout) findViewById(R.id.expressionLayout);
		mExpressionLayout.setVisibility(View.GONE);
		mExpressionGv = (GridView) findViewById(R.id.expressionGv);
		mExpressionGv.setAdapter(mExpressionAdapter);
		expressionNames = getResources().getStringArray(
				R.array.default_smiley_texts);
		// The count comes from the drawables, so extra strings in the array are ignored.
		int length = expressions.length;
		emotionMap = new HashMap<Integer, String>(length);
		for (int index = 0; index < length; index++) {
			emotionMap.put(expressions[index], expressionNames[index]);
		}
		mExpressionGv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Inserts the smiley text at the cursor and re-parses the whole text into
						// image spans. setText moves the cursor, so it is then placed right after
						// the inserted text. For example, a cursor at 5 and a 4-character smiley
						// text leave the cursor at 9.
						int start = mContentEt.getSelectionStart();
						Editable edit = mContentEt.getEditableText();
						edit.insert(start, emotionMap.get(expressions[position]));
						SmileyParser parser = new SmileyParser(
								getApplicationContext());
						mContentEt.setText(parser
								.replace(mContentEt.getText()));
						// 光标移到插入的表情文字之后
						mContentEt
								.setSelection(emotionMap.get(
										expressions[position]).length()
										+ start);
					}
				});
	}

	@SuppressWarnings("unused")
	private void initViewsSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		String s = "Resolution: " + dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * 为WebView添加手势翻页
	 * 
	 * @param webview
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void articleWebViewAddGesture(WebView webview) {
		// Returning the detector's result means a fling the gesture service accepts is consumed,
		// and the web view does not see that event.
		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}

		});
	}

	/**
	 * Runs for every new page view, configuring whatever webView points at. pullUpPage and
	 * pullDownPage therefore assign webView first and call this afterwards.
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initWebview() {

		// Night mode gives every page view the same dark background.
		initWebViewColor();

		WebSettings webSettings = webView.getSettings();
		articleWebViewAddGesture(webView);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// Databases are stored in the app-private "database" directory.
		final String dir = getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dir);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath(dir);
		webSettings.setGeolocationEnabled(true);
		pagedWebview1.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setDomStorageEnabled(true);
		// Every link tap in a page goes through this client. The return value decides whether the
		// web view loads the URL itself: true means the activity handled it.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logs.d(TAG, "url = " + url);
				// The scheme is normalized first so the prefix checks below see a single form.
				url = URIUtils.replaceInvalidSchema(url, "pcautobrowser");
				// true by default, so the user-center, reply, topic and photo branches all keep
				// the web view from navigating.
				boolean ret = true;
				// The checks run in this order. A user-center link is swallowed (true is returned
				// and nothing loads) even if it contains "reply". Any other URL containing "reply"
				// and a '&' is taken as a floor reply before the topic and photo checks.
				if (url.startsWith("pcautobrowser://user-center/")) {
					// 用户中心链接不做处理
				} else if (url.contains("reply") && url.contains("&")) {
					Logs.i(TAG, "shouldOverrideUrlLoading -- reply");
					CountUtils.incCounterAsyn(Config.COUNTER_POSTS);
					// Takes the floor id and floor number from the last two query values. Example:
					// "...reply?floorId=123&floorNum=5" gives floorId "123" (the text before the
					// last '&', after its last '=') and floorNum "5". Only URLs holding a '&'
					// reach this branch.
					String floorId = url.substring(0,
							url.lastIndexOf("&"));
					floorId = floorId.substring(floorId.lastIndexOf("=") + 1);
					String floorNum = url.substring(url.lastIndexOf("=") + 1);

					sendType = TYPE_REPLY_FLOOR;
					currentFloorId = floorId;
					currentFloorNum = floorNum;
					click2ReplyFloor();
				} else if (url.contains("//bbs-topics/")) {
					Logs.i(TAG, "//bbs-topics/");
					// The forum id is the text after the last '/'. For example,
					// ".../bbs-topics/42" gives "42".
					String bbsId = url.substring(url.lastIndexOf("/") + 1);
					Mofang.onEvent(PostsActivity.this, "content_to_list", "帖子跳帖子列表");
					BBSPosthelper.startForumActivity(PostsActivity.this, bbsId, null);
				} else if (url.contains("big-photo")) {
					Logs.i(TAG, "big-photo");
					try {
						// The link carries URL-encoded JSON, so it is decoded before gotoBigImage
						// strips the prefix and parses it. If decoding fails, the tap is still
						// swallowed.
						String pcaction = URLDecoder.decode(url, "UTF-8");
						gotoBigImage(pcaction);
						ret = true;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					Logs.i(TAG, "others");
					// Any other link is handed to the shared dispatcher, and its result decides
					// whether the web view loads it.
					ret = URIUtils.dispatchByUrl(PostsActivity.this,webView, url);
				}
				return ret;
			}
		});

	}

	/**
	 * sendType and the floor fields are set before this is called. A user who is not logged in is
	 * sent to login, and sendType stays TYPE_REPLY_FLOOR. A logged-in user sees the cover layer
	 * and a floor-specific hint, and the keyboard is opened.
	 */
	private void click2ReplyFloor() {
		Logs.i(TAG, "--------click2ReplyFloor()--------");
		// The login check is done here, when the reply starts, and again in send().
		if (!AccountUtils.isLogin(getApplicationContext())) {
			Logs.d(TAG, "not login");
			IntentUtils.startLogingActivityForBBSReply(PostsActivity.this);
		} else {
			Logs.d(TAG, "has login");
			replyFloorCoverLayer.startAnimation(animBottomIn);
			replyFloorCoverLayer.setVisibility(View.VISIBLE);
			mContentEt.requestFocus();
			mContentEt.setHint("回复" + currentFloorNum + "楼:");
			Logs.d(TAG, "回复" + currentFloorNum + "楼:");
			toggleSoftInput();
		}
	}

	/**
	 * Uploads a floor reply through a separate Posts with no request listener, copying only the id
	 * and title. The displayed model and its paging state are left untouched. The UploadListener
	 * must report onTotal before the other callbacks, because that is where the progress dialog is
	 * created.
	 */
	private void sendReplyFloor() {
		Logs.d(TAG, "-------postReply-------");
		final Posts posts = new Posts(this, null);
		posts.setId(this.posts.getId());
		posts.setTitle(this.posts.getTitle());
		posts.setContent(mContentEt.getText().toString());

		// Once the grid adapter exists, its list is the source of the photos to upload, including
		// any order change made in the grid. Before that, imgPathList is used.
		if (mAddPhotoGridViewAdapter != null) {
			posts.setPicFilePaths(mAddPhotoGridViewAdapter
					.getPhotos());
		} else {
			posts.setPicFilePaths(imgPathList);
		}

		posts.setFloorId(currentFloorId);
		// Both success and failure clear the draft. After a failed send, the typed text, photos
		// and floor target are gone.
		posts.replyFloor(new UploadListener() {

			@Override
			public void onTotal(int total) {
				Logs.d(TAG, "sendReplyFloor ---- onTotal");
				showSendDialog("正在发表评论,请稍候...", total,posts);
			}

			@Override
			public void onProgress(int progress) {
				Logs.d(TAG, "sendReplyFloor ---- onProgress ：" + progress);
				updateSendProgress(progress);
			}

			@Override
			public void onSuccess() {
				Logs.d(TAG, "sendReplyFloor ---- onSuccess");
				hideSendProgress();
				Toast.makeText(getApplicationContext(), "回帖成功",
						Toast.LENGTH_SHORT).show();
				Mofang.onEvent(getApplicationContext(), "发帖回帖数量", "回复楼层");
				cleanCatchImage();
				clearReplyFloorData();
				Mofang.onEvent(getApplicationContext(), "forum_add_new", "快速回复触发");
			}

			// Setting sendType to -1 here repeats what clearReplyFloorData does right after.
			@Override
			public void onFail(int failType) {
				Logs.e(TAG, "sendReplyFloor ---- onFail");
				hideSendProgress();
				showSendFailToast(failType);
				sendType = -1;
				clearReplyFloorData();
			}
		});
	}

	/** 进度展示 */
	private void showSendDialog(String message, int max,final Posts posts) {
		// A new dialog is created for each send, and updateSendProgress and hideSendProgress act
		// on the latest one.
		sendProDig = new ProgressDialog(this);
		sendProDig.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {
            	posts.setStopSendThread(true);
            	sendProDig.dismiss();
            }  
        });  
		sendProDig.setMax(max);
		sendProDig.setMessage(message);
		sendProDig.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The back key cannot dismiss it. The only way out is the Cancel button, which sets the
		// stop flag on this send's Posts before dismissing.
		sendProDig.setCancelable(false);
		sendProDig.show();
	}

	/**
	 * failType 1 means a network error and 2 a server error. Any other value gets a generic
	 * message.
	 */
	private void showSendFailToast(int failType) {
		String toast = "";
		switch (failType) {
		case 1:
			toast = "网络异常,请重试!";
			break;
		case 2:
			toast = "服务器异常,请稍候再试!";
			break;
		default:
			toast = "出错啦!";
			break;
		}
		Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Needs showSendDialog to have run first. Before any onTotal, sendProDig is null.
	 */
	private void updateSendProgress(int progress) {
		sendProDig.setProgress(progress);
	}

	/**
	 * Also relies on sendProDig being created by onTotal.
	 */
	private void hideSendProgress() {
		sendProDig.dismiss();
	}

	/**
	 * Deletes, on a background thread, the cached files whose names contain "album" in the avatar
	 * cache directory. It runs after a successful send.
	 */
	private void cleanCatchImage() {
			if (CacheManager.userAvatar.exists()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The directory is listed on the worker thread, so files added after the
						// check above are still included.
						File[] files = CacheManager.userAvatar.listFiles();
						for (int i = 0; i < files.length; i++) {
							if (files[i].getName().contains("album")) {
							   FileUtils.deleteFile(files[i]);
						    }
						}
					}
				}).start();
			}
	}

	private void gotoBigImage(String url) {
		String dataJson = url.replace("pcaction://big-photo?data=", "");
		int pos = 0;
		ArrayList<String> images = new ArrayList<>();
		try {
			// Only JSONException is caught here. A missing "photos" array leaves array null, and
			// its length() call throws NullPointerException.
			JSONObject obj = new JSONObject(dataJson);
			pos = obj.optInt("currentIndex");
			JSONArray array = obj.optJSONArray("photos");
			for (int i = 0; i < array.length(); i++) {
				String image = array.optString(i);
				images.add(image);
			}
			// Network availability is checked only after the data is parsed, and it decides
			// between opening the viewer and showing a toast.
			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				Bundle bundle = new Bundle();
				bundle.putString("mofang", "论坛-帖子文章插图大图模式");
				bundle.putInt("pos", pos);
				bundle.putStringArrayList("images", images);
				bundle.putString("channelAdvert", Config.COUNTER_POSTS+"");
				IntentUtils.startActivity(this, ImageShowActivity.class, bundle);
			} else {
				ToastUtils.show(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the first content request. The result arrives through onRequestListener.
	 */
	private void initViewsData() {
		posts.getContent();
		pageNumListView.setAdapter(listViewAdapter);
	}

	/**
	 * Sets the collect icon and label. Without a network it only shows a toast. When logged in, it
	 * asks the server, where -1 means not collected, and stores the id as a string in posts, which
	 * collect() compares with "-1". When logged out, the local favourites store decides.
	 */
	private void updateCollectState() {

		int netType = NetworkUtils
				.getNetworkState(getApplicationContext());
		// A network state of 0 means no connection here, so the icon is left as it was.
		if (netType == 0) {
			Toast.makeText(getApplicationContext(), "网络未连接!",
					Toast.LENGTH_SHORT).show();
		} else if (AccountUtils.isLogin(getApplicationContext())) {
			CollectService4Network.isCollected(this, "",
					posts.getId(), new CollectListener() {
						@Override
						public void getCollectedId(int id) {
							// Turning the int into a string and comparing it with "-1" is the same
							// as id == -1. The id is stored in both branches so collect() knows
							// which request to make next.
							if ("-1".equals(id + "")) {
								posts.setCollectId(id + "");
								if (Env.isNightMode) {
									collectStateIcon
											.setImageResource(R.drawable.app_collection_no_night);
								} else {
									collectStateIcon
											.setImageResource(R.drawable.app_collection_no);
								}
								collectStateTxt.setText("收藏");
							} else {
								posts.setCollectId(id + "");
								if (Env.isNightMode) {
									collectStateIcon
											.setImageResource(R.drawable.app_collection_have_night);
								} else {
									collectStateIcon
											.setImageResource(R.drawable.app_collection_have);
								}
								collectStateTxt.setText("取消收藏");
							}
						}
					});
		} else {
			// The logged-out state comes only from the local store, so it is available without a
			// network.
			if (mFavorateManager.isExists(posts)) {
				if (Env.isNightMode) {
					collectStateIcon
							.setImageResource(R.drawable.app_collection_have_night);
				} else {
					collectStateIcon
							.setImageResource(R.drawable.app_collection_have);
				}
				collectStateTxt.setText("取消收藏");
			} else {
				if (Env.isNightMode) {
					collectStateIcon
							.setImageResource(R.drawable.app_collection_no_night);
				} else {
					collectStateIcon
							.setImageResource(R.drawable.app_collection_no);
				}
				collectStateTxt.setText("收藏");
			}
		}
	}

	/**
	 * Label in the page-jump popup. For example, 12 pages gives "共有12页，跳到".
	 */
	private void updateTotalPageNum() {
		mPageTotalCountTV.setText("共有" + posts.getPageCount() + "页，跳到");
	}

	private void updateCurrentPageNum() {
	    
	}
	/**
	 * Binds all the screen's click, touch and text listeners. initViews calls this after every
	 * referenced view has been found.
	 */
	private void registerListener() {
		backBtn.setOnClickListener(onClickListener);
		// Switching between all posts and moderator-only posts restarts at page 1, so currentPage
		// is reset before the request.
		switchBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				CountUtils.incCounterAsyn(Config.COUNTER_POSTS);
				if (isChecked) {
					currentPage = 1;
					posts.getContent4All();
				} else {
					currentPage = 1;
					posts.getContent4Moderator();
				}
				progressBar.setVisibility(View.VISIBLE);
			}
		});
		menuBtn.setOnClickListener(onClickListener);
		collectBtn.setOnClickListener(onClickListener);
		refreshBtn.setOnClickListener(onClickListener);
		shareBtn.setOnClickListener(onClickListener);
		mPageLayout.setOnClickListener(onClickListener);
		exceptionView.setOnClickListener(onClickListener);
		/** 点击输入区域时，其他部分不显示，键盘显示 */
		mContentEt.setOnClickListener(onClickListener);
		/** 回复帖子，显示覆盖层 */
		mContentEt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The first touch with no reply active starts a whole-thread reply and shows its
				// cover layer. Returning false lets the editor still take focus and place its
				// cursor.
				if (sendType == -1) {
					sendType = TYPE_REPLY_POSTS;
					replyPostCoverLayer.startAnimation(animBottomIn);
					replyPostCoverLayer.setVisibility(View.VISIBLE);
				}
				// Posted on every touch, so the panels close shortly after the keyboard starts to
				// open.
				mHandler.sendEmptyMessageDelayed(OTHER_GONE, 300);
				// Not consuming the event keeps the editor's own focus and cursor handling.
				return false;
			}
		});
		mContentEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button looks enabled only when the trimmed text is non-empty, so text
				// made only of spaces counts as empty. The photo grid logic also changes this
				// background.
				int length = mContentEt.getText().toString().trim().length();
				if (length > 0) {
					mSendTxt.setBackgroundResource(R.drawable.edit_send_confirm_enable_bg);
				} else {
					mSendTxt.setBackgroundResource(R.drawable.edit_send_confirm_unable_bg);
				}
			}
		});
		mPageEditET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Highlights the jump button once any non-blank text is typed. When empty, the
				// colour falls back to the mode's normal text colour.
				int length = mPageEditET.getText().toString().trim().length();
				if (length > 0) {
					mPageSkipBtn.setTextColor(getResources().getColor(
							R.color.main_bg_color));
				} else {
					if (Env.isNightMode) {
						mPageSkipBtn.setTextColor(getResources().getColor(
								R.color.app_night_text_color));
					} else {
						mPageSkipBtn.setTextColor(Color.BLACK);
					}
				}
			}
		});
		mRefreshLayout.setOnClickListener(onClickListener);
		mSendTxt.setOnClickListener(onClickListener);
		mAddPhotoBtn.setOnClickListener(onClickListener);
		mPhotoAddByCamera.setOnClickListener(onClickListener);
		mPhotoAddByAlbum.setOnClickListener(onClickListener);
	}

	/**
	 * Uses the thread URL as both the base URL and the history URL, so relative links and
	 * resources in the HTML resolve against it.
	 */
	private void loadData(String data) {
		webView.loadDataWithBaseURL(posts.getPostUrl(), data, "text/html",
				"UTF-8", posts.getPostUrl());
	}

	/** 编辑栏是否在底部：未显示表情和照片面板，键盘没有开启 */
	private boolean whetherEditBarAtBottom() {
		// The bar sits at the bottom only when the keyboard is closed and neither panel is
		// showing. Any one of them moves it up.
		return !isKeyBoardOpened && mPhotoBoardLayout.getVisibility() != View.VISIBLE
				&& mExpressionLayout.getVisibility() != View.VISIBLE;
	}

	/**
	 * Ends a whole-thread reply: resets sendType, hides its cover, empties the draft, photo count
	 * and list, closes both panels, and hides the keyboard.
	 */
	protected void clearReplyPostData() {
		sendType = -1;
		replyPostCoverLayer.setVisibility(View.GONE);
		mContentEt.setText("");
		picNumTV.setText("");
		picNumTV.setVisibility(View.GONE);
		mExpressionBtn.setChecked(false);
		mExpressionLayout.setVisibility(View.GONE);
		mPhotoBoardLayout.setVisibility(View.GONE);
		imgPathList.clear();
		closeSoftInput();
	}

	/**
	 * Same as clearReplyPostData for a floor reply. It also restores the default hint, because the
	 * floor hint contains "回复" and setEditBarElementsStateUI would otherwise keep it.
	 */
	protected void clearReplyFloorData() {
		sendType = -1;
		replyFloorCoverLayer.setVisibility(View.GONE);
		mContentEt.setText("");
		// Must come after the text is cleared, so the hint shows as soon as the editor is empty.
		mContentEt.setHint("回帖是一种美德");
		picNumTV.setText("");
		picNumTV.setVisibility(View.GONE);
		mExpressionBtn.setChecked(false);
		mExpressionLayout.setVisibility(View.GONE);
		mPhotoBoardLayout.setVisibility(View.GONE);
		imgPathList.clear();
		closeSoftInput();
	}

	/**
	 * 302 ms places this message just after the 300 ms panel messages in the same handler queue.
	 * The bar is then laid out against the panels' new visibility.
	 */
	private void setEditBarElementsStateDelay() {
		mHandler.sendEmptyMessageDelayed(EDITBAR_RESET, 302);
	}

	/**
	 * Even the immediate variant goes through the handler, so it runs after the current click or
	 * resize callback returns.
	 */
	private void setEditBarElementsState() {
		mHandler.sendEmptyMessage(EDITBAR_RESET);
	}

	/**
	 * At the bottom, the bar is compact: refresh and page buttons show, and the photo, emoticon
	 * and send buttons are hidden. Otherwise it shows the full input controls. Hints containing
	 * "回复" are a floor-reply prompt, and neither state replaces them.
	 */
	private void setEditBarElementsStateUI() {
		Logs.d(TAG, "whetherEditBarAtBottom() = " + whetherEditBarAtBottom());
		if (whetherEditBarAtBottom()) {
			Logs.v(TAG, "沉在底部");
			mRefreshLayout.setVisibility(View.VISIBLE);
			mPageLayout.setVisibility(View.VISIBLE);
			mAddPhotoBtn.setVisibility(View.GONE);
			if (!mContentEt.getHint().toString().trim().contains("回复")) {
				mContentEt.setHint("回帖是一种美德");
			}
			mExpressionBtn.setVisibility(View.GONE);
			// Setting the width to 0 pixels as well as hiding the button makes sure it takes no
			// room in the compact bar.
			mExpressionBtn.setWidth(DisplayUtils.convertDIP2PX(
					getApplicationContext(), 0));
			mSendTxt.setVisibility(View.GONE);
			mEditPenIV.setVisibility(View.VISIBLE);
		} else {
			Logs.v(TAG, "浮在中部");
			mRefreshLayout.setVisibility(View.GONE);
			mPageLayout.setVisibility(View.GONE);
			mAddPhotoBtn.setVisibility(View.VISIBLE);
			if (!mContentEt.getHint().toString().trim().contains("回复")) {
				mContentEt.setHint("输入文字...");
			}
			mExpressionBtn.setVisibility(View.VISIBLE);
			mExpressionBtn.setWidth(getResources().getDimensionPixelSize(
					R.dimen.margin25));
			mSendTxt.setVisibility(View.VISIBLE);
			mEditPenIV.setVisibility(View.GONE);
		}
	}

	// 显示表情
	private void showExpressionLayoutDelay() {
		// Closes the keyboard now and shows the panel 300 ms later, once the keyboard has
		// retracted.
		closeSoftInput();
		mHandler.sendEmptyMessageDelayed(SHOW_EXPRESSION, 300);
	}

	/**
	 * The immediate variant, used when the keyboard is already closed. It also hides the photo
	 * board, since only one panel shows at a time.
	 */
	private void showExpressionLayout() {
		closeSoftInput();
		// The panel takes the keyboard's measured height, so switching between keyboard and panel
		// does not move the bar.
		if (mExpressionLayout != null && keyBoardHeigh > 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, keyBoardHeigh);
			mExpressionLayout.setLayoutParams(params);
		}
		mExpressionLayout.setVisibility(View.VISIBLE);
		mPhotoBoardLayout.setVisibility(View.GONE);
	}

	/**
	 * Shows the board at keyboard height, but only once a keyboard height has been measured. Until
	 * then, this does nothing.
	 */
	private void showPhotoBoard() {
		if (mPhotoBoardLayout != null && keyBoardHeigh > 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, keyBoardHeigh);
			mPhotoBoardLayout.setLayoutParams(params);
			mPhotoBoardLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resizes the board now and shows it after 300 ms. This also does nothing until a keyboard
	 * height has been measured.
	 */
	private void showPhotoBoardDelay() {
		if (mPhotoBoardLayout != null && keyBoardHeigh > 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, keyBoardHeigh);
			mPhotoBoardLayout.setLayoutParams(params);
			mHandler.sendEmptyMessageDelayed(SHOW_PHOTO_BOARD, 300);
		}
	}

	private void hideExpressionLayout() {
		mExpressionLayout.setVisibility(View.GONE);
	}

	/**
	 * 发布
	 */
	private void send() {
		// The checks run in order: network, login, then non-empty trimmed text. When sendType is
		// -1, meaning no reply has started, nothing is sent and no message is shown.
		Logs.d(TAG, "点击发送按钮，，，send()");

		// No network only shows a toast, and the draft is kept.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
    		Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
    	}else if (!AccountUtils.isLogin(PostsActivity.this)) {
			Toast.makeText(getApplicationContext(), "抱歉,发表帖子需要先登录!",
					Toast.LENGTH_SHORT).show();
			IntentUtils.startLogingActivityForBBSReply(PostsActivity.this);
		} else {

			String content = mContentEt.getText().toString().trim();
			int contentLength = content.length();
			// Trimming means text made only of spaces is rejected.
			if ("".equals(content) || content == null || contentLength < 1) {
				Toast.makeText(getApplicationContext(), "帖子内容不能少于1个字!",
						Toast.LENGTH_SHORT).show();
			} else {
				// The thread counter is bumped for whole-thread replies when the upload starts.
				if (sendType == TYPE_REPLY_POSTS) {
					Logs.d(TAG, "回复帖子");
					sendReplyPosts();
					CountUtils.incCounterAsyn(Config.COUNTER_POSTS);
				} else if (sendType == TYPE_REPLY_FLOOR) {
					Logs.d(TAG, "回复楼层");
					sendReplyFloor();
				}
			}
		}
	}

	/**
	 * Uploads a whole-thread reply using a separate Posts copy, like sendReplyFloor. Both success
	 * and failure clear the draft.
	 */
	private void sendReplyPosts() {
		Logs.d(TAG, "sendReplyPosts()");
		// A separate model keeps the upload's state apart from the displayed thread.
		final Posts posts = new Posts(this, null);
		posts.setId(this.posts.getId());
		posts.setTitle(this.posts.getTitle());
		posts.setContent(mContentEt.getText().toString());
		if (mAddPhotoGridViewAdapter != null) {
			posts.setPicFilePaths(mAddPhotoGridViewAdapter
					.getPhotos());// 传递图片路径列表
		} else {
			posts.setPicFilePaths(imgPathList);
		}
		// onTotal creates the dialog that the later callbacks update.
		posts.replyPosts(new UploadListener() {

			@Override
			public void onTotal(int total) {
				Logs.d(TAG, "sendReplyPosts ---- onTotal");
				showSendDialog("正在发表评论,请稍候...", total,posts);
			}

			@Override
			public void onProgress(int progress) {
				Logs.d(TAG, "sendReplyPosts ---- onProgress : " + progress);
				updateSendProgress(progress);
			}

			@Override
			public void onSuccess() {
				Logs.d(TAG, "sendReplyPosts ---- onSuccess");
				hideSendProgress();
				ToastUtils.show(getApplicationContext(), "发表完成",
						Toast.LENGTH_SHORT);
				Mofang.onEvent(getApplicationContext(), "发帖回帖数量", "回帖");
				cleanCatchImage();
				clearReplyPostData();
				Mofang.onEvent(getApplicationContext(), "postings_replies", "回帖数");
			}

			// On failure the draft is cleared just as on success, so the user must retype it.
			@Override
			public void onFail(int failType) {
				Logs.e(TAG, "sendReplyPosts ---- onFail");
				hideSendProgress();
				showSendFailToast(failType);
				clearReplyPostData();
			}
		});
	}

	/**
	 * photoName is a millisecond timestamp set by each camera launch. The camera output, the crop
	 * step and readCropImage all use it, so only one capture can be in progress at a time.
	 */
	private String photoName;
	private Uri fileUri;

	/**
	 * Starts a camera capture with request code 100 that writes into the avatar cache directory.
	 * At 8 photos it refuses with a toast.
	 */
	private void zhaoxiang() {
		if (imgPathList.size() >= 8) {
			Toast.makeText(this, "最多只能上传8张图片!", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Each capture gets a new timestamp name, so earlier photos are not overwritten.
			photoName = new Date().getTime() + "";
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("autofocus", true);
			intent.putExtra("fullScreen", false);
			// create a file to save the image
			fileUri = CropPhotoUtils.getOutputMediaFileUri(
					CacheManager.userAvatar,photoName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image
																// file name
			startActivityForResult(intent, 100);
		}
	}

	/**
	 * Routes results by request code. 100 is the camera, whose photo goes on to cropping. 200 is
	 * the gallery, which also goes to cropping. 2 is a finished crop, which adds one path. 0 is
	 * the album picker, which replaces the whole list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the camera result checks RESULT_OK. The other branches only require non-null data.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				// The photo is located through CropPhotoUtils' current directory and name, not
				// through fileUri.
				File photoFile = new File(CropPhotoUtils.getPhotoFileDir()
						.getPath()
						+ (File.separator + CropPhotoUtils.getPhotoFileName()));
				Uri uri = Uri.fromFile(photoFile);
				startPhotoCrop(uri, CropPhotoUtils.getUriString(this, uri), 2);
			}
		} else if (requestCode == 200) {
			if (data != null) {
				readLocalImage(data);
			}
		} else if (requestCode == 2) {
			if (data != null) {
				readCropImage(data);
			}
		} else if (requestCode == 0) {
			if (data != null) {
				// The picker returns its list as a Serializable under "photoList", and the cast to
				// List<String> is unchecked.
				addPhotoPreview((List<String>) data.getExtras().getSerializable(
						"photoList"));
			}
		}
	}

	/**
	 * 裁剪照片
	 * 
	 * @param uri
	 * @param url
	 * @param reqCode
	 */
	private void startPhotoCrop(Uri uri, String url, int reqCode) {
		// preCrop runs before the crop screen starts. The path and name extras tell the crop
		// screen where to write, which is the avatar cache directory under photoName.
		CropPhotoUtils.preCrop(this, uri, url);
		// The result comes back to onActivityResult under reqCode. Every caller passes 2, which
		// leads to readCropImage.
		Intent intent = new Intent("android.intent.action.CROP");
		intent.putExtra("image_uri", uri);
		intent.putExtra("path", CacheManager.userAvatar.getPath());
		intent.putExtra("name", photoName);
		intent.putExtra(CropPhotoUtils.CROP_RECT_KEY, false);
		startActivityForResult(intent, reqCode);
	}

	/**
	 * 从本地图库获取照片进行剪切
	 * 
	 * @param data
	 */
	private void readLocalImage(Intent data) {
		if (null != data) {
			// A gallery result without a URI is ignored.
			Uri uri = data.getData();
			if (null != uri) {
				startPhotoCrop(uri, null, 2);
			}
		}
	}

	/**
	 * 读取本地裁剪好的图片
	 * 
	 * @param data
	 */
	private void readCropImage(Intent data) {
		if (data != null) {
			// The cropped image is read back from the URI in the "crop_image_uri" extra.
			Uri crop_image_uri = data.getParcelableExtra("crop_image_uri");
			Bitmap bitmap = CropPhotoUtils
					.getBitmap(this, crop_image_uri);
			Drawable drawable = new BitmapDrawable(getResources(), bitmap);
			if (bitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] picContentDefaultByte = null;

				try {
					picContentDefaultByte = baos.toByteArray();
					baos.flush();
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The stored path is built from photoName, matching where startPhotoCrop told the crop
			// step to write. It is added even when the bitmap above could not be read.
			final String imgPath = CacheManager.userAvatar.getAbsolutePath()
					+ File.separator + photoName + ".jpg";
			imgPathList.add(imgPath);

			setPhotoGridViewAndPicCountTxt();
		}
	}

	/**
	 * 向论坛的照片上传界面添加照片
	 */
	private void addPhotoPreview(List<String> urls) {
		// Replaces the list reference with the picker's list. The picker was given the current
		// list, so earlier selections carry over.
		this.imgPathList = urls;
		Logs.i(TAG, "imgPathList: " + imgPathList.size());
		Logs.d(TAG, System.currentTimeMillis() + "");
		setPhotoGridViewAndPicCountTxt();
		Logs.d(TAG, System.currentTimeMillis() + "");
	}

	/**
	 * 根据图片列表设置底部图片的表示方式： <li>如果有图片：展示GridView列表
	 * <li>如果没有图片：展示选择功能
	 */
	private void setPhotoGridViewAndPicCountTxt() {
		// An empty or null list shows the camera/album chooser and the disabled send style.
		// Otherwise it shows the grid, the count badge and the enabled send style.
		if (imgPathList == null || imgPathList.isEmpty()) {
			picChooseLayout.setVisibility(View.VISIBLE);
			picDataLayout.setVisibility(View.GONE);
			picNumTV.setText("");
			picNumTV.setVisibility(View.GONE);
			mSendTxt.setBackgroundResource(R.drawable.edit_send_confirm_unable_bg);
		} else {
			if (!imgPathList.isEmpty()) {
				picDataLayout.setVisibility(View.VISIBLE);
				picChooseLayout.setVisibility(View.GONE);
				picNumTV.setText(imgPathList.size() + "");
				picNumTV.setVisibility(View.VISIBLE);
				mSendTxt.setBackgroundResource(R.drawable.edit_send_confirm_enable_bg);
			}
			// The adapter is created once. Later calls hand it the current list and refresh it,
			// which matters because addPhotoPreview swaps the list object.
			if (mAddPhotoGridViewAdapter == null) {
				mAddPhotoGridViewAdapter = new AddPhotoGridViewAdapter(
						getApplicationContext(), mPhotoGV, imgPathList, 0);
				mPhotoGV.setAdapter(mAddPhotoGridViewAdapter);
			} else {
				mAddPhotoGridViewAdapter.resetPhotoList(imgPathList);
				mAddPhotoGridViewAdapter.notifyDataSetChanged();
			}
			Logs.d(TAG, "setPhotoGridViewAndPicCountTxt： " + imgPathList);
		}
		
	}

	/** 图片删除事件 */
	public void onEvent(BBSPhotoDelEvent event) {
		// Delivered through the event bus registered in onCreate. Only events whose form is 0
		// belong to this screen's grid, and they remove the photo at the given position.
		if (event != null && event.getForm() == 0) {
			imgPathList.remove(event.getDelPos());
			setPhotoGridViewAndPicCountTxt();
		}
	}

	@SuppressWarnings("unused")
	private void startAnim(int icon, ImageView image) {
		animImg.setImageResource(icon);
		animImg.setVisibility(View.VISIBLE);

		final int[] location = new int[2];
		image.getLocationOnScreen(location);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				location[0], location[0], location[1] - 50, location[1] - 200);
		translateAnimation.setDuration(500);
		animImg.startAnimation(translateAnimation);

		// The timer task posts to animHandler, which hides the image once the animation has had
		// its 500 ms.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				animHandler.sendEmptyMessage(0);
			}
		}, 0, 500);
	}

	/**
	 * Toggles the collected state. Logged in, it calls the server based on the collect id: "-1"
	 * means collect, anything else means cancel. Logged out, it toggles the local store. Nothing
	 * happens before the thread title has loaded.
	 */
	private void collect() {
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.show(getApplicationContext(), "无法联网,操作无法进行");
		}
		// An empty title means content has not arrived yet, so there is nothing to collect.
		if (posts.getTitle() == null || "".equals(posts.getTitle())) {
			return;
		}

		final Context context = this;
		// When logged in, the server decides, and the local store is only updated after the server
		// succeeds.
		if (AccountUtils.isLogin(context)) {
			if ("-1".equals(posts.getCollectId())) {
				// 未收藏
				CollectService4Network.collectPosts(this,
						posts.getId(), new CollectListener() {
							@Override
							public void onSuccess(String result) {
								// After a successful collect, the new collect id is fetched. Only
								// then are the icon and the local store updated, so a later tap
								// can cancel with the right id.
								posts.updateCollectID(new Posts.OnRequestListener() {
									@Override
									public void onSuccess(String body) {
										updateCollectState();
										mFavorateManager.addFavoratePost(posts);
										Mofang.onEvent(context, "帖子收藏功能", "收藏");
									}

									@Override
									public void onFail() {

									}
								});

								Toast.makeText(context, "收藏成功",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure() {
								Toast.makeText(context, "收藏失败",
										Toast.LENGTH_SHORT).show();
							}
						});
			} else {
				// 取消收藏
				CollectService4Network.cancelPosts(this,
						posts.getCollectId(), new CollectListener() {

							@Override
							public void onSuccess(String result) {
								// The id is reset to "-1" so the next tap collects again.
								mFavorateManager.deleteFavoratePost(posts);
								posts.setCollectId("-1");
								updateCollectState();
								Toast.makeText(context, "取消收藏成功",
										Toast.LENGTH_SHORT).show();
								Mofang.onEvent(context, "帖子收藏功能", "取消收藏");
							}

							@Override
							public void onFailure() {
								Toast.makeText(context, "取消收藏失败",
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		} else {
			// 未登录
			if (mFavorateManager.isExists(posts)) {
				mFavorateManager.deleteFavoratePost(posts);
				Mofang.onEvent(context, "帖子收藏功能", "取消收藏");
				Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();
			} else {
				mFavorateManager.addFavoratePost(posts);
				Mofang.onEvent(context, "帖子收藏功能", "收藏");
				Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
			}
		}
		// Runs right away, so for network actions it shows the state from before the request. The
		// success callbacks call it again once the server answers.
		updateCollectState();
	}

	/**
	 * Opens only for threads with more than one page. More than 5 pages fixes the list height at
	 * 224 dp so it scrolls. The adapter is refreshed so the current-page highlight is up to date.
	 */
	private void openPageNumPop() {
		if (posts.getPageCount() > 1) {
			// With 5 pages or fewer, the list keeps whatever height it last had.
			if (posts.getPageCount() > 5) {
				int height = DisplayUtils.convertDIP2PX(this, 224);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, height);
				pageNumListView.setLayoutParams(param);
			}
			// The popup is anchored to the current webView with a top gravity.
			pageNumPopWindow.showAtLocation(webView, Gravity.TOP, 100, 0);
			listViewAdapter.notifyDataSetChanged();
		}
	}

	private void gotoShareActivity() {
		// Shares only after the title and share URL have loaded. Otherwise the tap does nothing.
		if (posts.getTitle() != null && posts.getShareUrl() != null) {
			MFSnsShareContent content = new MFSnsShareContent();
			content.setTitle(posts.getTitle());
			content.setUrl(posts.getShareUrl());
			content.setWapUrl(posts.getShareUrl());
			content.setContent("《" + posts.getTitle() + "》");
			content.setHideContent(posts.getShareUrl() + " #中国车友会客户端#");
			ShareUtil.shareCallback(this, content);
		}
	}

	/** 设置上下拉翻页的提示文字 */
	private void setArticleTitle(PullToPageWebView pageWebView, String scroll) {
		// Sets the pull-hint texts of the given view. posts is a field initialized with the
		// activity, so this check only matters if it is ever cleared.
		if (posts == null) {
			return;
		}
		String scrolldown = "没有了", scrolling = "正在加载", scrollrelease = "释放翻页";
		int pageTotal = posts.getPageCount();
		if (pageTotal > 0) {

			// A single-page thread shows "没有了" as the title in both directions. With more pages,
			// only the loading texts change, and "up" and "down" set the same values.
			if (pageTotal == 1) {
				pageWebView.setUpLoading(scrollrelease);
				pageWebView.setDownLoading(scrollrelease);
				pageWebView.setDownTitle(scrolldown);
				pageWebView.setUpTitle(scrolldown);
			} else if (scroll.equals("down")) {
				pageWebView.setUpLoading(scrolling);
				pageWebView.setDownLoading(scrollrelease);

			} else if (scroll.equals("up")) {
				pageWebView.setUpLoading(scrolling);
				pageWebView.setDownLoading(scrollrelease);
			}

		} else {
			// A page count of 0 means nothing has loaded yet, so the pull is ended.
			pageWebView.onRefreshComplete();
		}
	}

	/**
	 * Loads the next page into nextWebview. It only does this when a later page exists, otherwise
	 * it just ends the pull. For example, with 5 pages, current 4 loads page 5, while current 5
	 * ends the pull. currentPage moves before the request, and the handler undoes it on failure.
	 */
	private void pullUpPage(PullToPageWebView currentWebView,
			PullToPageWebView nextWebview, AsyncHttpResponseHandler handler) {
		if (posts == null || posts.getPageCount() <= 0) {
			return;
		}
		int pageTotal = posts.getPageCount();
		// One page means nothing to turn to.
		if (pageTotal == 1) {
			currentWebView.onRefreshComplete();
		}else if (currentPage <= pageTotal - 1) {
			// The increment happens before the request. nextHandler and nextHandler1 decrement it
			// again if the request fails.
			currentPage++;
			webView = nextWebview.getLoadableView();
			initWebview();
			// Index 1 places the new view right after the first child. The outgoing view is
			// removed only when the new page succeeds, and the new one is removed again if it
			// fails.
			webviewLayout.addView(nextWebview, 1, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			posts.setCurrentPage(currentPage);
			posts.getContent(handler);
		} else {
			currentWebView.onRefreshComplete();
		}
	}

	/**
	 * Loads the previous page into previousWebView, but only above page 1. Otherwise it just ends
	 * the pull. The decrement is undone by the handler on failure.
	 */
	private void pullDownPage(PullToPageWebView currentWebView,
			PullToPageWebView previousWebView, AsyncHttpResponseHandler handler) {
		if (posts == null || posts.getPageCount() <= 0) {
			return;
		}
		int pageTotal = posts.getPageCount();
		if (pageTotal == 1) {
			currentWebView.onRefreshComplete();
		} else if (currentPage > 1) {
			// Mirrors pullUpPage: decremented before the request and incremented back by the
			// previous-page handlers on failure.
			currentPage--;
			webView = previousWebView.getLoadableView();
			initWebview();
			webviewLayout.addView(previousWebView, 1, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			posts.setCurrentPage(currentPage);
			posts.getContent(handler);
		} else {
			currentWebView.onRefreshComplete();
		}
	}

	/**
	 * Rolls back a failed page turn. It removes the view added for the new page and points webView
	 * back at the page still shown.
	 */
	private void discardPage(PullToPageWebView shownWebView,
			PullToPageWebView addedWebView) {
		webviewLayout.removeView(addedWebView);
		webView = shownWebView.getLoadableView();
	}

	/**
	 * Ends the pull animation on both slots, since it is not tracked which one started the pull.
	 */
	private void completeWebView() {
		if (pagedWebview1 != null) {
			pagedWebview1.onRefreshComplete();
		}
		if (pagedWebview2 != null) {
			pagedWebview2.onRefreshComplete();
		}
	}

	/**
	 * Finishes a successful turn to the previous page. presentWebview is the new page and
	 * previousWebView the one being left. The outgoing view is removed and the mirror listener is
	 * attached to the new one, so the next pull creates its view in the other slot.
	 */
	private void hanlderPreviousAnimation(PullToPageWebView presentWebview,
			PullToPageWebView previousWebView, LinearLayout layout,
			PullToPageBase.OnPageListener listener) {
		presentWebview.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.push_down_in));
		previousWebView.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.push_down_out));
		// The outgoing view is removed right away, while its out-animation is still starting.
		layout.removeView(previousWebView);
		presentWebview.setOnRefreshListener(listener);
		CountUtils.incCounterAsyn(Config.COUNTER_POSTS);
	}

	/**
	 * Next-page counterpart of hanlderPreviousAnimation, using the push-up animations. nextWebview
	 * is the view being left, and it is removed.
	 */
	private void hanlderNextAnimation(PullToPageWebView presentWebview,
			PullToPageWebView nextWebview, LinearLayout layout,
			PullToPageBase.OnPageListener listener) {
		presentWebview.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.push_up_in));
		nextWebview.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.push_up_out));
		layout.removeView(nextWebview);
		presentWebview.setOnRefreshListener(listener);
		CountUtils.incCounterAsyn(Config.COUNTER_POSTS);
	}

	/**
	 * Gives both page slots the night or day background from Env.isNightMode. The second slot is
	 * skipped until it has been created.
	 */
	private void initWebViewColor() {
		if (Env.isNightMode) {
			pagedWebview1.setBackgroundColor(Color.parseColor("#111111"));
			if (pagedWebview2 != null) {
				pagedWebview2.setBackgroundColor(Color.parseColor("#111111"));
			}
		} else {
			pagedWebview1.setBackgroundColor(Color.parseColor("#F5F5F5"));
			if (pagedWebview2 != null) {
				pagedWebview2.setBackgroundColor(Color.parseColor("#F5F5F5"));
			}
		}
	}
}
