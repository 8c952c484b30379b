/*
 * Hosts a screen where the user writes a new comment, or a reply to one floor of an article, and
 * can insert face images from a grid, pick a display identity and choose which of three external
 * platforms to share to, then posts the comment over HTTP. Face images sit in the text box as
 * image spans whose source is a drawable id. On submit the text is turned into HTML, filtered down
 * to line breaks and those images, and each image becomes a {code} marker from the expressions
 * table. The soft keyboard and the face panel swap places through a resize listener that records
 * the keyboard height and a handler that sizes the panel to match. onResume re-reads login and
 * platform authorization each time the screen returns to the front, so the login and authorization
 * screens it launches take effect on return.
 */
package cn.com.fentara.android.browser.module.information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.fentara.android.browser.model.ArticleModel;
import cn.com.fentara.android.browser.model.CommentInfor;
import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.fentara.android.browser.utils.AsynToPlatformUtil;
import cn.com.zalmelia.android.browser.module.personal.setting.LoginActivity;
import cn.com.zalmelia.android.common.config.Config;
import cn.com.zalmelia.android.common.widget.ResizeLayout;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;
import cn.com.fentara.common.android.utils.NetworkUtils;

import com.imofan.android.basic.Mofang;
import com.imofan.android.basic.notification.PreferencesUtils;
import com.imofan.android.develop.sns.MFSnsAuthListener;
import com.imofan.android.develop.sns.MFSnsService;
import com.imofan.android.develop.sns.MFSnsUser;
import com.imofan.android.develop.sns.MFSnsUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/** 评论activity */
public class InformatioinArticleCommentWriteActivity extends BaseFragmentActivity {
	// 输入状态 未登录
	private static final int LOGIN_STATE_UNLOGIN = 0;
	// 输入状态 已登录
	private static final int LOGIN_STATE_LOGIN = 1;
	// 输入状态 已登录未使用登录用户名
	private static final int LOGIN_STATE_LOGIN_DEFALT = 2;
	
	/**
	 * inputState values: STATE_INPUT while the soft keyboard is up, STATE_EXPRE after the layout
	 * has grown back and the face panel should take the keyboard's place.
	 */
	private static final int STATE_INPUT = 0;
	private static final int STATE_EXPRE = 1;
	private LayoutInflater mInflater;
	/** 表情列表grid */
	private GridView gridView = null;

	/** activity基本控件*/
	/** 主布局 */
	private ResizeLayout rootLayout = null;
	/** 软键盘高度 */
	private int InputMethodHeight = 0;
	/** 表情布局 */
	private LinearLayout faceViewLayout = null;
	/** 输入状态 */
	private int inputState = 0;
	/** 页面标题*/
	private TextView tittle = null;
	private ImageButton backLayout = null;
	/** 提交评论按钮*/
	private ImageButton submit = null;

	/** 输入评论控件*/
	/** 评论输入框 */
	private EditText inputEdit = null;
	
	/** 登陆控件*/
	LinearLayout loginLayout = null;
	/** 切换到登陆框按钮 */
	TextView loginText = null;
	/**显示用户名控件*/
	TextView userNameText = null;
	ImageView keyOrExprImg = null;
	/** 输入法切换按钮 */
	private ImageView inputMethodChangedView = null;

	/** 微博同步控件*/
	/** 腾讯微博同步按钮 */
	private FrameLayout asynQQWeiboLayout = null;
	/**
	 * For each platform the first image shows whether it is authorized and the tag image shows
	 * whether sharing to it is selected; the tag is hidden when the platform is not authorized.
	 */
	private ImageView asynQqWeiboImg = null;
	private ImageView asynQqWeibotagImg = null;
	/** 新浪微博同步按钮 */
	private FrameLayout asynSinaLayout = null;
	private ImageView asynSinaImg = null;
	private ImageView asynSinatagImg = null;
	/** qzone同步按钮 */
	private FrameLayout asynQzoneLayout = null;
	private ImageView asynQZoneImg = null;
	private ImageView asynQZonetagImg = null;

	/**
	 * Plain text of the last submitted comment, with faces as {code} markers; set in sendComment
	 * and read by commentToTencent right after.
	 */
	private String commentsContentStr = "";
	/**
	 * Floor number from the intent; null means a new comment, non-null means a reply, which
	 * changes the title, the analytics event and adds a replyFloor2 request parameter.
	 */
	private String replyFloor2;
	/**
	 * Static table shared by all instances: column 0 holds a face drawable id, column 1 the
	 * numeric code (201 to 210) sent inside {} in the comment; row order is also the grid order.
	 */
	private static int[][] expressions = new int[10][2];
	/**
	 * One of the LOGIN_STATE_* values, set only by initLoginState and read by changeLoginState and
	 * sendComment.
	 */
	private int LoginState;
	private ArticleModel articleModel;
	/**
	 * Optional server settings; when null, sendComment skips the length check.
	 */
	private CommentInfor commentInfor;

	private InputMethodManager inputMethodManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_article_comment_write_activity);
		// Must run before initView, which reads replyFloor2 to choose the title.
		getBundleData();
		// Fills the table before initView attaches the grid adapter that reads it.
		initExpressions();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
		commentInfor = Config.commentInfor;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed here rather than in onCreate because the login and authorization screens
		// opened from this one change these states before the user comes back.
		initQQweiboState();
		initSinaState();
		initQzoneState();
		initLoginState();
	}

	private void getBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If the intent has no extras, articleModel stays null and sendComment would fail when
			// it reads the title.
			replyFloor2 = bundle.getString("replyFloor2");
			articleModel = (ArticleModel) bundle.getSerializable("articleModel");
		}
	}

	private void initExpressions() {
		expressions[0][0] = R.drawable.face201;
		expressions[0][1] = 201;
		expressions[1][0] = R.drawable.face202;
		expressions[1][1] = 202;
		expressions[2][0] = R.drawable.face203;
		expressions[2][1] = 203;
		expressions[3][0] = R.drawable.face204;
		expressions[3][1] = 204;
		expressions[4][0] = R.drawable.face205;
		expressions[4][1] = 205;
		expressions[5][0] = R.drawable.face206;
		expressions[5][1] = 206;
		expressions[6][0] = R.drawable.face207;
		expressions[6][1] = 207;
		expressions[7][0] = R.drawable.face208;
		expressions[7][1] = 208;
		expressions[8][0] = R.drawable.face209;
		expressions[8][1] = 209;
		expressions[9][0] = R.drawable.face210;
		expressions[9][1] = 210;
	}

	/** 初始化控件 */
	private void initView() {
		mInflater = getLayoutInflater();

		rootLayout = (ResizeLayout) findViewById(R.id.comment_write_root_layout);

		backLayout = (ImageButton) findViewById(R.id.app_activity_back);
		tittle = (TextView) findViewById(R.id.app_page_tittle);
		// For example replyFloor2 "5" gives the title 回复5楼.
		if (replyFloor2 != null) {
			tittle.setText("回复" + replyFloor2 + "楼");

		} else {
			tittle.setText("评论");
		}
		submit = (ImageButton) findViewById(R.id.information_article_comment_submit);

		// 登陆
		loginLayout = (LinearLayout) findViewById(R.id.comment_login_layout);
		loginText = (TextView) findViewById(R.id.comment_login_text);
		inputMethodChangedView = (ImageView) findViewById(R.id.comment_change_input_method);
		userNameText = (TextView) findViewById(R.id.comment_user_name_text);
		// 输入
		inputEdit = (EditText) findViewById(R.id.information_write_comment_eidt);
		// 微博同步
		asynQQWeiboLayout = (FrameLayout) findViewById(R.id.comment_synchro_to_qq_weibo_layout);
		asynQqWeiboImg = (ImageView) findViewById(R.id.comment_synchro_to_qq_weibo_img);
		asynQqWeibotagImg = (ImageView) findViewById(R.id.comment_synchro_to_qq_weibo_tag);

		asynSinaLayout = (FrameLayout) findViewById(R.id.comment_synchro_to_sina_layout);
		asynSinaImg = (ImageView) findViewById(R.id.comment_synchro_to_sina_img);
		asynSinatagImg = (ImageView) findViewById(R.id.comment_synchro_to_sina_tag);

		asynQzoneLayout = (FrameLayout) findViewById(R.id.comment_synchro_to_tencent_qzone_layout);
		asynQZoneImg = (ImageView) findViewById(R.id.comment_synchro_to_tencent_qzone_img);
		asynQZonetagImg = (ImageView) findViewById(R.id.comment_synchro_to_tencent_qzone_tag);
		// 表情区
		faceViewLayout = (LinearLayout) findViewById(R.id.information_comment_face_view_layout);
		gridView = (GridView) findViewById(R.id.expression_gridview);
		// Clicking a face inserts it as an image span whose HTML source is the drawable id from
		// column 0.
		gridView.setAdapter(new ImageAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int position,
					long itemId) {
				// Html.fromHtml hands the img src string here; it is parsed back into the drawable
				// resource id.
				Html.ImageGetter imageGetter = new Html.ImageGetter() {
					public Drawable getDrawable(String source) {
						int id = Integer.parseInt(source);
						Drawable d = getResources().getDrawable(id);
						// Bounds must be set to the intrinsic size, otherwise the span has no size
						// and nothing is drawn.
						d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
						return d;
					}
				};
				Spanned span = Html.fromHtml("<img src='"+expressions[position][0]+"'/>", imageGetter, null);
				// Appends at the end of the text, not at the cursor position.
				inputEdit.getText().append(span);
			}
		});

		// 事件监听
		rootLayout.setOnResizeListener(onResizeListener);
		backLayout.setOnClickListener(clickListener);
		loginLayout.setOnClickListener(clickListener);
		inputMethodChangedView.setOnClickListener(clickListener);
		asynQQWeiboLayout.setOnClickListener(clickListener);
		asynSinaLayout.setOnClickListener(clickListener);
		asynQzoneLayout.setOnClickListener(clickListener);
		submit.setOnClickListener(clickListener);
	}

	/**
	 * Shows one cell per row of the expressions table, reusing recycled cells through a ViewHolder
	 * kept in the view tag.
	 */
	public class ImageAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return expressions.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.information_expression_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.image.setImageResource(expressions[position][0]);
			return convertView;
		}

		class ViewHolder {
			ImageView image;
		}

	}

	private void initQQweiboState() {
		// Platform id 2 is the one used with the weibo image and tag fields; isAuthorized decides
		// the icon, and the stored selection decides the tag only when authorized.
		if (MFSnsUtil.isAuthorized(this, 2)) {
			asynQqWeiboImg
					.setImageResource(R.drawable.app_synchro_to_tencent_weibo_login);
			if (AsynToPlatformUtil.getPlatSelectState(this, 2)) {
				asynQqWeibotagImg
						.setImageResource(R.drawable.app_synchro_tag_selected);
				asynQqWeibotagImg.setVisibility(View.VISIBLE);
			} else {
				asynQqWeibotagImg
						.setImageResource(R.drawable.app_synchro_tag_unselected);
				asynQqWeibotagImg.setVisibility(View.VISIBLE);
			}
		} else {
			asynQqWeiboImg
					.setImageResource(R.drawable.app_synchro_to_tencent_weibo_unlogin);
			asynQqWeibotagImg
					.setImageResource(R.drawable.app_synchro_tag_unselected);
			// INVISIBLE rather than GONE keeps the tag's space in the layout.
			asynQqWeibotagImg.setVisibility(View.INVISIBLE);
		}
	}

	/** 初始化新浪微博状态 */
	private void initSinaState() {
		if (MFSnsUtil.isAuthorized(this, 1)) {
			asynSinaImg.setImageResource(R.drawable.app_synchro_to_sina_login);
			if (AsynToPlatformUtil.getPlatSelectState(this, 1)) {
				asynSinatagImg
						.setImageResource(R.drawable.app_synchro_tag_selected);
				asynSinatagImg.setVisibility(View.VISIBLE);
			} else {
				asynSinatagImg
						.setImageResource(R.drawable.app_synchro_tag_unselected);
				asynSinatagImg.setVisibility(View.VISIBLE);
			}
		} else {
			asynSinaImg
					.setImageResource(R.drawable.app_synchro_to_sina_unlogin);
			asynSinatagImg
					.setImageResource(R.drawable.app_synchro_tag_unselected);
			asynSinatagImg.setVisibility(View.INVISIBLE);
		}
	}

	/** 初始化Qzone状态 */
	private void initQzoneState() {
		if (MFSnsUtil.isAuthorized(this, 3)) {
			asynQZoneImg.setImageResource(R.drawable.app_synchro_to_tencent_qzone_login);
			if (AsynToPlatformUtil.getPlatSelectState(this, 3)) {
				asynQZonetagImg
						.setImageResource(R.drawable.app_synchro_tag_selected);
				asynQZonetagImg.setVisibility(View.VISIBLE);
			} else {
				asynQZonetagImg
						.setImageResource(R.drawable.app_synchro_tag_unselected);
				asynQZonetagImg.setVisibility(View.VISIBLE);
			}
		} else {
			asynQZoneImg
					.setImageResource(R.drawable.app_synchro_to_tencent_qzone_unlogin);
			asynQZonetagImg
					.setImageResource(R.drawable.app_synchro_tag_unselected);
			asynQZonetagImg.setVisibility(View.INVISIBLE);
		}
	}

	/** 初始化登陆状态 */
	private void initLoginState() {
		Account loginAccount = AccountUtils
				.getLoginAccount(InformatioinArticleCommentWriteActivity.this);
		// A missing account, or a null or empty session id, counts as not logged in.
		if (loginAccount == null || loginAccount.getSessionId() == null
				|| "".equals(loginAccount.getSessionId())) {
			LoginState = LOGIN_STATE_UNLOGIN;
			loginLayout.setBackgroundResource(R.drawable.information_article_comment_write_no_login_layout);
			loginText.setPadding(80, 0, 10, 0);
			loginText.setText("登录");
			userNameText.setText("示例资讯客户端Adnroid版用户");
		} else {
			// Defaults to true, so a logged-in user posts under their own name until they tap the
			// toggle.
			boolean useLoginName = PreferencesUtils.getPreference(this, "comment_asyn", "use_login_name", true);
			if (useLoginName) {
				LoginState = LOGIN_STATE_LOGIN;
				loginLayout.setBackgroundResource(R.drawable.information_article_comment_write_no_login_layout);
				loginText.setPadding(80, 0, 10, 0);
				userNameText.setText(AccountUtils.getUserName(this));
				loginText.setText("匿名");
			} else {
				// Logged in but posting under the default name; sendComment then sends the
				// anonymous defaults and an empty session id.
				LoginState = LOGIN_STATE_LOGIN_DEFALT;
				loginLayout
						.setBackgroundResource(R.drawable.information_article_comment_write_login_layout);
				loginText.setPadding(10, 0, 80, 0);
				userNameText.setText("示例资讯客户端Adnroid版用户");
				loginText.setText("登录");
			}
		}
	}

	/**
	 * Applies the state chosen by the resize listener as a separate message, so the layout changes
	 * happen after the current resize pass.
	 */
	private Handler resizeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (inputState == STATE_INPUT) {//显示键盘，隐藏表情
				faceViewLayout.setVisibility(View.GONE);
				inputMethodChangedView.setImageResource(R.drawable.information_article_comment_write_biaoqing_img);
			} else if (inputState == STATE_EXPRE) {
				// The face panel gets the recorded keyboard height so the input area keeps the
				// same position when the keyboard is swapped for the panel.
				faceViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, InputMethodHeight));
				faceViewLayout.setVisibility(View.VISIBLE);
				inputMethodChangedView.setImageResource(R.drawable.information_article_comment_write_jianpan_img);
			}
		}
	};

	private ResizeLayout.OnResizeListener onResizeListener = new ResizeLayout.OnResizeListener() {
		@Override
		public void OnResize(int w, int h, int oldw, int oldh) {
			// The layout shrinking by more than 200 px is taken as the keyboard opening; e.g. oldh
			// 1200 and h 700 record a keyboard height of 500.
			if (oldh - h > 200) { //键盘显示
				InputMethodHeight = oldh - h;
				inputState = STATE_INPUT;
			} else if (h - oldh > 200) {
				inputState = STATE_EXPRE;
			}
			resizeHandler.sendEmptyMessage(0);
		}
	};

	/** 点击事件监听 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.app_activity_back) {
				finish();
			} else if (id == R.id.comment_login_layout) {
				changeLoginState();
			} else if (id == R.id.comment_change_input_method) {
				// Hiding the keyboard grows the layout, which fires the resize listener and
				// switches to the face panel; the panel is not shown directly here.
				if (inputState == 0) {
					inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0); // 强制隐藏键盘
				} else {
					// Going back to typing hides the panel here directly, and the resize that
					// follows sets STATE_INPUT.
					inputMethodManager.showSoftInput(inputEdit, 0);
					faceViewLayout.setVisibility(View.GONE);
					inputMethodChangedView.setImageResource(R.drawable.information_article_comment_write_biaoqing_img);
				}
			} else if (id == R.id.comment_synchro_to_qq_weibo_layout) {
				bindQQWeibo();
			} else if (id == R.id.comment_synchro_to_sina_layout) {
				bindSina();
			} else if (id == R.id.comment_synchro_to_tencent_qzone_layout) {
				bindQzone();
			} else if (id == R.id.information_article_comment_submit) {
				sendComment();
			}
		}
	};

	private void changeLoginState() {
		// Not logged in opens the login screen; states 1 and 2 flip the stored use_login_name flag
		// and redraw, so each tap swaps between own name and default name.
		if (LoginState == 0) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if (LoginState == 1) {
			PreferencesUtils.setPreferences(this, "comment_asyn",
					"use_login_name", false);
			initLoginState();
		} else if (LoginState == 2) {
			PreferencesUtils.setPreferences(this, "comment_asyn",
					"use_login_name", true);
			initLoginState();
		}
	}

	/** 
	 * 发送评论
	 */
	public void sendComment() {
		// Checks run in order: network, then empty or whitespace-only text, then the server length
		// limit; the first failure shows a toast and nothing is posted.
		if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
			SimpleToast.show(this,getString(R.string.hit_network_failure), Toast.LENGTH_SHORT);
		}
		else if (inputEdit.getText() == null || (inputEdit.getText() != null && "".equals(inputEdit.getText().toString().trim()))) {
			SimpleToast.show(this, "评论内容不能为空,请填写内容！", Toast.LENGTH_SHORT);
		} else {
			if (commentInfor != null) {
				// The limit arrives as a string and is parsed each time; length counts editable
				// characters, where each face span takes one placeholder character.
				if (inputEdit.getText() != null && inputEdit.getText().length() > Integer.parseInt(commentInfor.getContentLimit())) {
					SimpleToast.show(this, "评论内容长度不能超过" + commentInfor.getContentLimit() + "！", Toast.LENGTH_SHORT);
					return;
				}
			}
			// Round trip: spans to HTML, filter to line breaks and faces turned into {code}
			// markers, then back to plain text so line breaks become newlines and entities decode.
			commentsContentStr = Html.fromHtml(filterCommentConent(Html.toHtml(inputEdit.getText()))).toString();
			if (replyFloor2 == null) {
				Mofang.onEvent(this, "发表评论数", "发表评论");
			} else {
				Mofang.onEvent(this, "发表评论数", "回复评论");
			}
			// Defaults for posting anonymously; only LOGIN_STATE_LOGIN replaces them with the
			// account name, a session id and anonymous "0".
			String u_name = "示例Android客户端网友";
			String session_id = "";
			String anonymous = "1";
			String title = articleModel.getTitle();
			if (title != null) {
				// Drops the first bracketed segment, e.g. "[Live] Title" becomes " Title"; the
				// brackets must hold no inner "[".
				title = title.replaceFirst("\\[[^\\[]+\\]", "");
			} else {
				title = "";
			}
			if (LOGIN_STATE_LOGIN == LoginState) {
				u_name = AccountUtils.getUserName(this);
				anonymous = "0";
				Account loginAccount = AccountUtils.getLoginAccount(this);
				session_id = loginAccount.getSessionId();
			}

			RequestParams params = new RequestParams();
			params.put("id", articleModel.getId());
			params.put("url", articleModel.getTopicUrl());
			params.put("username", u_name);
			params.put("anonymous", anonymous);
			params.put("columnId", "0");
			params.put("title", title);
			params.put("common_session_Id", session_id);
			params.put("content", commentsContentStr);
			if (replyFloor2 != null) {
				params.put("replyFloor2", replyFloor2);
			}
			// The response is handled asynchronously by responseHandler, which closes this screen
			// on success.
			AsyncHttpClient.getHttpClientInstance().post(this,
					"https://comments.example/action/comment/create_utf8.jsp", params,
					responseHandler);

			// Platform sharing starts right after the request is sent, without waiting for the
			// server result.
			commentToTencent();
		}
	}

	/**
	 * On success the body must be JSON; its resultMsg is always shown, and resultCode 0 closes the
	 * screen; optInt yields 0 when the key is absent, so such a reply also closes it.
	 */
	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			SimpleToast.showNetworkException(InformatioinArticleCommentWriteActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);
			try {
				JSONObject jsonObject = new JSONObject(content);
				if (jsonObject != null) {
					int resultCode = jsonObject.optInt("resultCode");
					String resultMsg = jsonObject.optString("resultMsg");
					SimpleToast.show(
							InformatioinArticleCommentWriteActivity.this,
							resultMsg, Toast.LENGTH_SHORT);
					if (resultCode == 0) {
						InformatioinArticleCommentWriteActivity.this.finish();
					}
				}
			} catch (JSONException e) {
				SimpleToast.showLoadFailure(InformatioinArticleCommentWriteActivity.this);
				e.printStackTrace();
			}
		}
	};


	private void bindQQWeibo() {
		// When already authorized, a tap only flips the stored selection and the tag; otherwise it
		// starts authorization, and on success the platform is stored as selected.
		if (MFSnsUtil.isAuthorized(this, 2)) {
			if (AsynToPlatformUtil.getPlatSelectState(this, 2)) {
				AsynToPlatformUtil.savePlatformSelected(this, 2, false);
				asynQqWeibotagImg.setImageResource(R.drawable.app_synchro_tag_unselected);
				asynQqWeibotagImg.setVisibility(View.VISIBLE);
			} else {
				AsynToPlatformUtil.savePlatformSelected(this, 2, true);
				asynQqWeibotagImg.setImageResource(R.drawable.app_synchro_tag_selected);
				asynQqWeibotagImg.setVisibility(View.VISIBLE);
			}
		} else {
			// The listener finishes the Activity it receives as its context; onResume then redraws
			// the platform icons when this screen returns.
			MFSnsService.auth(this, 2, new MFSnsAuthListener() {
				@Override
				public void onSucceeded(final Context ctx, MFSnsUser user) {
					AsynToPlatformUtil.savePlatformSelected(InformatioinArticleCommentWriteActivity.this,
							2,true);
					SimpleToast.show(	InformatioinArticleCommentWriteActivity.this,
										"登录成功，已绑定分享到腾讯微博",
										Toast.LENGTH_SHORT);
					((Activity) ctx).finish();
				}
			});
		}
	}

	/** 绑定新浪平台 */
	private void bindSina() {
		// Same toggle-or-authorize flow as bindQQWeibo, for platform id 1.
		if (MFSnsUtil.isAuthorized(this, 1)) {
			if (AsynToPlatformUtil.getPlatSelectState(this, 1)) {
				AsynToPlatformUtil.savePlatformSelected(
						InformatioinArticleCommentWriteActivity.this,
						1, false);
				asynSinatagImg
						.setImageResource(R.drawable.app_synchro_tag_unselected);
				asynSinatagImg.setVisibility(View.VISIBLE);
			} else {
				AsynToPlatformUtil.savePlatformSelected(
						InformatioinArticleCommentWriteActivity.this,
						1, true);
				asynSinatagImg
						.setImageResource(R.drawable.app_synchro_tag_selected);
				asynSinatagImg.setVisibility(View.VISIBLE);
			}
		} else {
			MFSnsService.auth(this, 1, new MFSnsAuthListener() {
				@Override
				public void onSucceeded(final Context ctx, MFSnsUser user) {
					AsynToPlatformUtil.savePlatformSelected(InformatioinArticleCommentWriteActivity.this,
																								1,true);
					SimpleToast.show(InformatioinArticleCommentWriteActivity.this,
											"登录成功，已绑定分享到新浪微博",
											Toast.LENGTH_SHORT);
					((Activity) ctx).finish();
				}
			});
		}
	}

	private void bindQzone() {
		// Same toggle-or-authorize flow as bindQQWeibo, for platform id 3.
		if (MFSnsUtil.isAuthorized(this, 3)) {
			if (AsynToPlatformUtil.getPlatSelectState(this,
					3)) {
				AsynToPlatformUtil.savePlatformSelected(
						InformatioinArticleCommentWriteActivity.this,
						3, false);
				asynQZonetagImg
						.setImageResource(R.drawable.app_synchro_tag_unselected);
				asynQZonetagImg.setVisibility(View.VISIBLE);
			} else {
				AsynToPlatformUtil.savePlatformSelected(
						InformatioinArticleCommentWriteActivity.this,
						3, true);
				asynQZonetagImg
						.setImageResource(R.drawable.app_synchro_tag_selected);
				asynQZonetagImg.setVisibility(View.VISIBLE);
			}
		} else {
			MFSnsService.auth(this, 3, new MFSnsAuthListener() {
				@Override
				public void onSucceeded(final Context ctx, MFSnsUser user) {
					AsynToPlatformUtil.savePlatformSelected(InformatioinArticleCommentWriteActivity.this,
																3, true);
					SimpleToast.show(InformatioinArticleCommentWriteActivity.this,"登录成功，已绑定分享到QQ空间", Toast.LENGTH_SHORT);
					((Activity) ctx).finish();
				}
			});
		}
	}

	/** 同步评论到已选平台 */
	private void commentToTencent() {
		ArticleModel informationModel = articleModel;
		String wbScheme = getResources().getString(R.string.fentara_app_schema);
		String shareStr = "《" + informationModel.getTitle() + "》"
				+ "http://share.example/v3/cms/rewrite?u="
				+ Uri.encode(informationModel.getOrgUrl()) + "&w=" + wbScheme + "://information-article/" + informationModel.getId()
				+ " " + getString(R.string.fentara_topic);
		// The share text must fit 140 full-width units together with the link text and "..."; when
		// the link alone is longer, maxLength is 0.
		int maxLength = Math.max(0, 140 - lengthOfQuanJiao(shareStr + "..."));
		// Removes the {code} face markers, e.g. "nice{204}" becomes "nice", so faces are not
		// shared as raw codes.
		String contents = commentsContentStr.replaceAll("\\{(\\w)*\\}", "");
		// At maxLength or more characters the comment is cut and "..." added; a 30-character
		// comment with maxLength 30 still gets "..." appended.
		if(contents.length() >=maxLength){
			contents = contents.substring(0, maxLength) + "...";
		}
		// AsynToPlatformUtil decides which of the selected platforms receive the text.
		AsynToPlatformUtil.asynToPlat(this, contents + shareStr,
				informationModel.getTitle(), articleModel.getUrl(), contents);
	}
	
	/** 按全角计算长度，半角字符算0.5 */
	public static int lengthOfQuanJiao(String str) {
		// Null input gives 0.
		int length = 0;
		if(str !=null){
			StringBuffer sb = new StringBuffer(str);
			float total = 0.0F;
			for (int i = 0; i < sb.length(); i++) {
				String temp = sb.substring(i, i+1);
				try {
					temp = new String(temp.getBytes("UTF-8"));
				} catch (Exception nne) {
				}
				// A character whose encoded form takes more than one byte counts 1, others 0.5;
				// e.g. "ab中" totals 2.
				if (temp.getBytes().length > 1) {
					total += 1.0F;
				} else {
					total += 0.5F;
				}
			}
			// Math.round rounds halves up, so "abc" (1.5) gives 2.
			length = Math.round(total);
		}
		return length;
	}
	
	
	public String filterCommentConent(String content) {
		// Removes every tag not starting with br or img, and every &nbsp;, e.g. "<p
		// dir=\"ltr\">hi<img src=\"2130837504\"></p>" leaves "hi<img src=\"2130837504\">".
		content = content.replaceAll("<(?!br|img)[^>]+>|&nbsp;", "").trim();
		// Html.toHtml writes images as <img src="…">; 17 characters between "<img" and ">" fit a
		// space, src=, two quotes and a ten-digit id.
		Pattern imagePattern = Pattern.compile("<img.{17}>");
		Matcher matcher = imagePattern.matcher(content);
		// The ten-digit run is taken as the drawable id; a matched tag without one is deleted.
		Pattern pattern = Pattern.compile("\\d{10}");
		String img = null,index = null;
		Matcher matcher2;
		while(matcher.find()){
			img = matcher.group(0);
			matcher2 = pattern.matcher(img);
			if(matcher2.find()){
				index = matcher2.group(0);
				// Replaces every copy of that exact tag, so repeated faces are all converted on
				// the first match.
				content = content.replace(img, getExpressionFlag(index));
			}else
				content = content.replace(img, "");
		}
		return content;
	}
	public String getExpressionFlag(String exprID){
		// Looks up the id in column 0 and returns the column 1 code in braces, e.g. a match in row
		// 3 gives "{204}".
		int iExprID = Integer.parseInt(exprID);
		for(int i=0;i<expressions.length;i++){
			if(iExprID == expressions[i][0]){
				return "{"+expressions[i][1]+"}";
			}
		}
		// An id outside the table becomes an empty string, so that image is dropped.
		return "";
	}

}
