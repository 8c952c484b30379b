/*
 * Lets the user rate a product and post a titled summary. productId comes from the intent extras,
 * and send posts it through OnlineApiService with the rating, title, summary and, for a logged-in
 * user, a session id. userState moves between not logged in, logged in and anonymous. It is
 * refreshed by checkUserLoginState in onCreate, onResume and after login returns, and tapping the
 * name row moves it forward. The row's name, background and visible hints always follow userState.
 */
package cn.com.fentara.android.browser.module.onlinelibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.module.personal.setting.LoginActivity;
import cn.com.fentara.android.common.ui.SimpleToast;

import com.imofan.android.basic.Mofang;

import java.util.Timer;
import java.util.TimerTask;

public class OnlineCommentScoreActivity extends BaseFragmentActivity {
	private FrameLayout layout;
	private FrameLayout back;
	private TextView send;
	private TextView login;
	private TextView pageTittle;
	private TextView cryptonym;
	private TextView scoreUser;
	private EditText title;
	private EditText summary;
	private RatingBar ratingBar;
	/**
	 * Holds one of the three USER_* states. Only USER_LOGIN attaches a session id when posting.
	 */
	private int userState = 0;
	/**
	 * Updated by the rating listener. It starts at 0, so send refuses until a rating of at least 1
	 * is picked.
	 */
	private float scores;
	private String productId;
	/**
	 * Also used as the request code for the login screen, which onActivityResult checks.
	 */
	private static final int USER_LOGIN = 1;
	private static final int USER_NOT_LOGIN = 0;
	private static final int USER_ANONYMOUS = 2;

	/**
	 * 检测当前用户是否登录
	 */
	private void checkUserLoginState() {
		boolean isLogin = AccountUtils.isLogin(this);
		if (isLogin) {
			if (userState == USER_ANONYMOUS) {
				return;
			}
			userState = USER_LOGIN;
		} else {
			// Logging out drops any anonymous choice, so a later login starts as USER_LOGIN.
			userState = USER_NOT_LOGIN;
		}
		// This runs from onResume as well; an anonymous choice is kept while the account stays
		// logged in.
		if (userState == USER_LOGIN) {
			login.setVisibility(View.VISIBLE);
			cryptonym.setVisibility(View.GONE);
			layout.setBackgroundResource(R.drawable.information_article_comment_write_no_login_layout);
			String nickname = AccountUtils.getUserName(this);
			scoreUser.setText(nickname);
		} else {
			scoreUser.setText("示例Android客户端网友");
			login.setVisibility(View.GONE);
			cryptonym.setVisibility(View.VISIBLE);
			layout.setBackgroundResource(R.drawable.information_article_comment_write_login_layout);
		}
	}

	/**
	 * 控件事件的处理机制
	 */
	private void handlerEvent() {
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the row opens login when logged out. When logged in, each tap flips
				// between the account nickname and the anonymous name.
				if (userState == USER_NOT_LOGIN) {
					Intent intent = new Intent(OnlineCommentScoreActivity.this, LoginActivity.class);
					startActivityForResult(intent, USER_LOGIN);
				} else if (userState == USER_LOGIN) {
					userState = USER_ANONYMOUS;
					scoreUser.setText("示例Android客户端网友");
					cryptonym.setVisibility(View.VISIBLE);
					login.setVisibility(View.GONE);
					layout.setBackgroundResource(R.drawable.information_article_comment_write_login_layout);
				} else {
					userState = USER_LOGIN;
					String nickname = AccountUtils.getUserName(OnlineCommentScoreActivity.this);
					scoreUser.setText(nickname);
					cryptonym.setVisibility(View.GONE);
					login.setVisibility(View.VISIBLE);
					layout.setBackgroundResource(R.drawable.information_article_comment_write_no_login_layout);
				}
			}
		});
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				scores = ratingBar.getRating();
			}
		});
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String titleStr = title.getText().toString();
				String summaryStr = summary.getText().toString();
				String scoreStr = String.valueOf(scores);
				String sessionId = null;
				// Anonymous and logged-out posts send a null session id.
				if (userState == USER_LOGIN) {
					sessionId = AccountUtils.getLoginAccount(OnlineCommentScoreActivity.this).getSessionId();
				}
				// Checks run in order and only the first failure shows. A rating of 0.5 is
				// rejected. The text checks only match an exact empty string, so whitespace-only
				// input passes.
				if (scores < 1) {
					SimpleToast.show(OnlineCommentScoreActivity.this, "评分不能为空!", Toast.LENGTH_SHORT);
				} else if ("".equals(titleStr)) {
					SimpleToast.show(OnlineCommentScoreActivity.this, "标题不能为空!", Toast.LENGTH_SHORT);
				} else if ("".equals(summaryStr)) {
					SimpleToast.show(OnlineCommentScoreActivity.this, "总结内容不能为空!", Toast.LENGTH_SHORT);
				} else {
					// Both outcomes show the server's text as a toast, and the form stays open
					// either way.
					OnlineApiService.PostResultListener resultListener = new OnlineApiService.PostResultListener() {

						@Override
						public void onFail(String result) {
							SimpleToast.show(OnlineCommentScoreActivity.this, result, Toast.LENGTH_SHORT);
						}

						@Override
						public void onSuccess(String result) {
							SimpleToast.show(OnlineCommentScoreActivity.this, result, Toast.LENGTH_SHORT);
						}
					};
					OnlineApiService.getInstance(OnlineCommentScoreActivity.this).postNewCommentScore(productId, scoreStr, titleStr, summaryStr, sessionId, resultListener);
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored; the login state is read again directly. After 500 ms a one-shot
		// timer toggles the soft keyboard and then cancels itself.
		if (requestCode == USER_LOGIN) {
			checkUserLoginState();
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				}
			}, 500);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pans the window instead of resizing it when the keyboard opens over the input fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.score_activity);
		back = (FrameLayout) findViewById(R.id.app_page_back);
		pageTittle = (TextView) findViewById(R.id.app_page_tittle);
		pageTittle.setText("我要评分");
		ratingBar = (RatingBar) findViewById(R.id.product_detail_comment_num);
		cryptonym = (TextView) findViewById(R.id.product_detail_comment_sequent_nologin);
		scoreUser = (TextView) findViewById(R.id.product_detail_comment_username);
		summary = (EditText) findViewById(R.id.product_detail_comment_input_summarize);
		layout = (FrameLayout) findViewById(R.id.product_detail_comments_login_layout);
		title = (EditText) findViewById(R.id.product_detail_comment_input_title);
		login = (TextView) findViewById(R.id.product_detail_comment_sequent_login);
		send = (TextView) findViewById(R.id.product_detail_comment_send);
		Bundle bundle = getIntent().getExtras();
		// The extras must contain productId; it is sent with every post.
		productId = bundle.getString("productId");
		// Runs after all views are found, because it writes to the name row and hint views.
		checkUserLoginState();
		handlerEvent();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "产品详情-评分页");
		// Picks up a login or logout made elsewhere while this screen was paused.
		checkUserLoginState();
	}
}
