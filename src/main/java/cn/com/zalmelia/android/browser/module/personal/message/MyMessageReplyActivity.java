/*
 * Lets the user type and send a reply to a MyMessage received as the "message" extra. While the
 * user types, the publish label turns blue when the field has any text and grey when it is empty.
 * Publishing calls replyComment for type 3 and replyFloor for every other type. Both methods share
 * the isSending flag and the progress bar: they set them before the request and reset them in each
 * success and failure callback. After a successful reply the screen goes back after 300 ms, and
 * each onResume raises the soft keyboard after 200 ms.
 */
package cn.com.zalmelia.android.browser.module.personal.message;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.model.MyMessage;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;

import com.imofan.android.basic.Mofang;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageReplyActivity extends BaseFragmentActivity {

	private MyMessage message;
	private FrameLayout back;
	private TextView textView_publish;
	private EditText editText_content;
	private ProgressBar progressBar;
	/**
	 * Set just before a request starts and cleared in its callbacks. While it is set, a second
	 * publish tap only shows a toast, so only one request is in flight at a time.
	 */
	private boolean isSending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (Env.isNightMode) {
			setContentView(R.layout.infor_center_message_reply_night);
		} else {
			setContentView(R.layout.infor_center_message_reply);
		}

		message = (MyMessage) getIntent().getSerializableExtra("message");

		initView();
	}

	private void initView() {
		back = (FrameLayout) findViewById(R.id.app_back_layout);
		textView_publish = (TextView) findViewById(R.id.submit);
		editText_content = (EditText) findViewById(R.id.editText_content);
		progressBar = (ProgressBar) findViewById(R.id.loadprogress);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		editText_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field itself, not s, and tests only for emptiness. Whitespace-only
				// text therefore turns the label blue, even though publishing will still refuse it
				// after trimming.
				String string = editText_content.getText().toString();
				if (string.length() != 0) {
					textView_publish.setTextColor(Color.parseColor("#0090FF"));
				} else {
					textView_publish.setTextColor(Color.parseColor("#CCCCCC"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		textView_publish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 3 goes to the comment endpoint, which uses the topic id and URL. Every
				// other type goes to the floor endpoint, which uses the message id and floor id.
				if (message.getType() == 3) {
					replyComment();
				} else {
					replyFloor();
				}
			}
		});

	}

	private void replyFloor() {
		if (isSending) {
			ToastUtils.show(this, "正在发送...", Toast.LENGTH_SHORT);
		} else {
			// Content that trims to nothing is rejected here. replyComment makes the same
			// check.
			if (editText_content.getText().toString().trim().length() <= 0) {
				ToastUtils.show(this, "回复内容不能为空", Toast.LENGTH_SHORT);
			} else {
				Account account = AccountUtils
						.getLoginAccount(MyMessageReplyActivity.this);

				String topicId = message.getId();
				// The text is sent untrimmed; trim is used only for the emptiness check above.
				String content = editText_content.getText().toString();
				String title = message.getTitle();
				// Concatenating with "" turns the floor id into a String; a number such as 12
				// becomes "12".
				String floorId = message.getFloorId() + "";
				String sessionId = account.getSessionId();

				isSending = true;
				progressBar.setVisibility(View.VISIBLE);

				MyMessageUtil.replyFloor(topicId, content, title, floorId,
						sessionId, new AsyncHttpResponseHandler() {
							// Any success callback counts as a sent reply here, and the response
							// body is not read. Unlike replyComment, this path goes back without
							// setting a result.
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								isSending = false;
								progressBar.setVisibility(View.GONE);
								ToastUtils.show(MyMessageReplyActivity.this,
										"回复成功!", Toast.LENGTH_SHORT);
								back();
							};

							@Override
							public void onFailure(Throwable error, String content) {
								// The flag and progress bar are reset here as well, so the user
								// can retry after a network error.
								super.onFailure(error, content);
								ToastUtils
										.showNetworkException(MyMessageReplyActivity.this);
								isSending = false;
								progressBar.setVisibility(View.GONE);
							}
						});
			}
		}
	}

	private void replyComment() {
		if (isSending) {
			ToastUtils.show(this, "正在发送...", Toast.LENGTH_SHORT);
		} else if (editText_content.getText().toString().trim().length() <= 0) {
			ToastUtils.show(this, "回复内容不能为空", Toast.LENGTH_SHORT);
		} else {
			Account account = AccountUtils
					.getLoginAccount(MyMessageReplyActivity.this);
			// The comment path sends getTopicId, while replyFloor sends getId.
			String topicId = message.getTopicId();
			String fromUrl = message.getTopicUrl();
			String content = editText_content.getText().toString();
			String title = message.getTitle();
			String floor = message.getFloor() + "";
			String name = account.getDisplayName();
			String sessionId = account.getSessionId();

			isSending = true;
			progressBar.setVisibility(View.VISIBLE);

			MyMessageUtil.replyComment(topicId, fromUrl, content, title, floor,
					name, sessionId, new AsyncHttpResponseHandler() {
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							isSending = false;
							progressBar.setVisibility(View.GONE);
							try {
								// optInt returns 0 when resultCode is missing, so a JSON body
								// without that key is treated the same as resultCode 0.
								JSONObject jsonObj = new JSONObject(content);
								if (jsonObj != null) {
									int resultCode = jsonObj
											.optInt("resultCode");
									String resultMsg = jsonObj
											.optString("resultMsg");
									// The server's message is shown for every parsed response,
									// success or not. optString returns an empty string when
									// resultMsg is missing.
									ToastUtils.show(
											MyMessageReplyActivity.this,
											resultMsg, Toast.LENGTH_SHORT);
									if (resultCode == 0
											&& MyMessageReplyActivity.this != null
											&& !MyMessageReplyActivity.this
													.isFinishing()) {
										// The result code 1 and the delayed back happen only when
										// resultCode is 0 and the activity is not already
										// finishing.
										MyMessageReplyActivity.this.setResult(1);
										back();
										Mofang.onEvent(
												MyMessageReplyActivity.this,
												"发表评论数", "回复评论");
									}
								}
							} catch (JSONException e) {
								// A body that is not JSON shows a load-failure toast. The flag and
								// progress bar were already reset above, so the user can try
								// again.
								ToastUtils
										.showLoadFailure(MyMessageReplyActivity.this);
								e.printStackTrace();
							}
						};

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							ToastUtils
									.showNetworkException(MyMessageReplyActivity.this);
							isSending = false;
							progressBar.setVisibility(View.GONE);
						}
					});
		}
	}

	/**
	 * Waits 300 ms before onBackPressed, which is long enough for a toast shown just before to
	 * appear first.
	 */
	private void back() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				MyMessageReplyActivity.this.onBackPressed();
			}
		}, 300);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not just the first, so the keyboard comes back after the user
		// returns from another screen.
		showSoft();
		Mofang.onResume(this, "个人中心-回复页");
	}

	private void showSoft() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Flag 0 asks for the keyboard with no special request options, targeting the
				// reply field after the 200 ms delay.
				im.showSoftInput(editText_content, 0);
			}
		}, 200);
	}
}
