/*
 * Feedback screen with a text box showing a live character count, a publish button and a list of
 * past feedback with replies. At creation initDate asks MFFeedbackService to check for replies.
 * Either callback signals updateHandler, which reloads all local entries, reverses them and
 * rebuilds the adapter. publish checks the network and the text, puts the new entry at the top of
 * that list and submits it; submitHandler clears the box on success. data and adapter exist only
 * after the first reload, so a valid publish before then is neither shown nor submitted.
 */
package cn.com.zalmelia.android.browser.module.personal.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.utils.CustomToastUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.common.android.utils.NetworkUtils;

import com.imofan.android.basic.Mofang;
import com.imofan.android.basic.feedback.MFFeedback;
import com.imofan.android.basic.feedback.MFFeedbackReplyListener;
import com.imofan.android.basic.feedback.MFFeedbackService;
import com.imofan.android.basic.feedback.MFFeedbackSubmitListener;

import java.util.Collections;
import java.util.List;

@SuppressLint("HandlerLeak")
public class FeedBackActivity extends BaseFragmentActivity {

	private ImageView leftIv;
	private EditText editText;
	private TextView textView_tip;
	private TextView textView_publish;
	private ListView listView;
	private ImageFetcher fetcher;

	private List<MFFeedback> data;
	private FeedBackAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The window feature must be requested before any content view is set.
		super.onCreate(savedInstanceState);
		
		if(Env.isNightMode) {
			setContentView(R.layout.app_setting_feedback_night);
		} else {
			setContentView(R.layout.app_setting_feedback);
		}
		
		initView();
		initDate();
	}

	private void initDate() {
		MFFeedbackService.update(FeedBackActivity.this, new MFFeedbackReplyListener() {

					@Override
					public void onDetectedNothing() {
						// Both callbacks send the same message, so the list is reloaded from local
						// storage whether or not new replies arrived; the replies argument is not
						// used.
						updateHandler.sendEmptyMessage(0);
					}

					@Override
					public void onDetectedNewReplies(List<MFFeedback> replies) {
						updateHandler.sendEmptyMessage(0);
					}
		});
	}

	private void initView() {
		leftIv = (ImageView) findViewById(R.id.top_banner_left_iv);
		leftIv.setVisibility(View.VISIBLE);
		String activityName = this.getResources().getString(R.string.app_setting_feedback);
		((TextView) findViewById(R.id.top_banner_center_title)).setText(activityName);
		editText = (EditText) findViewById(R.id.editText);
		textView_tip = (TextView) findViewById(R.id.textView_tip);
		textView_publish = (TextView) findViewById(R.id.textView_publish);
		listView = (ListView) findViewById(R.id.listView);
		fetcher = ImageFetcherUtils.instanceImageFecher(this,getSupportFragmentManager(), null);

		leftIv.setOnClickListener(clickListener);
		textView_publish.setOnClickListener(clickListener);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				String string = editText.getText().toString();
				int length = string.length();
				// Worked values: 120 characters shows 30 left, 150 shows 0 left, and 153 shows 超出
				// 3 个字; an empty box hides the tip. The limit matches the 150-character check in
				// publish.
				int maxLength = 150;

				if (length == 0) {
					textView_tip.setVisibility(View.INVISIBLE);
				} else if (maxLength < length) {
					int passNum = length - maxLength;
					textView_tip.setVisibility(View.VISIBLE);
					textView_tip.setText("超出 " + passNum + " 个字");
				} else if (length != 0 && !string.equals("")) {
					textView_tip.setVisibility(View.VISIBLE);
					textView_tip.setText("还可以输入" + (maxLength - string.length())+ "个字");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			if (id == R.id.top_banner_left_iv) {
				back();
			} else if (id == R.id.textView_publish) {
				publish();
			} 
		}
	};

	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 means success and clears the box. Any other value shows the retry toast. Both
			// paths hide the keyboard.
			if (msg.what == 1) {
				editText.setText("");
				closeSoftInput();
			} else {
				showMiniToast("反馈未成功,请稍候再试!");
				closeSoftInput();
			}
		}
	};

	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Each reload replaces both the list and the adapter, so publish always adds to the
			// list currently on screen.
			data = MFFeedbackService.getLocalAllReply(FeedBackActivity.this);
			if (data != null && !data.isEmpty()) {
				// A null or empty list is not reversed, but it is still handed to a new adapter.
				Collections.reverse(data);
			}

			adapter = new FeedBackAdapter(FeedBackActivity.this, data, fetcher);
			listView.setAdapter(adapter);
			listView.setSelection(0);
		}
	};

	/**
	 * 返回
	 */
	protected void back() {
		// Goes back after a 300 ms delay.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				onBackPressed();
			}
		}, 300);
	}

	/**
	 * 发表意见
	 */
	protected void publish() {
		// Checks run in order: network first, then blank text, then length; only input that passes
		// all three reaches submission.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			showMiniToast("未找到网络连接！");
			return;
		}
		// Text that trims to empty, such as three spaces, gets the icon toast asking for content.
		if (editText.getText() == null
				|| (editText.getText() != null && "".equals(editText.getText()
						.toString().trim()))) {
			CustomToastUtils.getInstance(getApplicationContext()).showIconTopToast("请填写内容", R.drawable.ic_error);
		} else if (editText.getText() != null && editText.getText().length() > 150) {
			showMiniToast("意见内容请不要超过150字！");
		} else {
			MFFeedback feedback = new MFFeedback(editText.getText().toString());
			feedback.setUserType(0);
			// Seconds since the epoch as a string; integer division drops the milliseconds, so
			// 1234567 ms gives "1234".
			feedback.setTimestamp(System.currentTimeMillis() / 1000 + "");

			if (data != null) {
				// The entry is shown at the top before submission finishes; neither callback
				// removes it afterward.
				data.add(0, feedback);
				adapter.notifyDataSetChanged();
				
				MFFeedbackService.submit(this,feedback, new MFFeedbackSubmitListener() {
							@Override
							public void onSubmitSucceeded(MFFeedback submitted) {
								// The toast is posted to submitHandler so it is shown on the main
								// thread whichever thread delivers the callback.
								submitHandler.sendEmptyMessage(1);
								submitHandler.post(new Runnable() {
									public void run() {
										showMiniToast("提交成功");
									}
								});
							}

							@Override
							public void onSubmitFailed() {
								// -1 sends submitHandler to its failure branch, which shows its
								// own toast, and then the posted 提交失败 toast follows.
								submitHandler.sendEmptyMessage(-1);
								submitHandler.post(new Runnable() {
									public void run() {
										showMiniToast("提交失败");
									}
								});
							}
						});
			}

		}
	}

	protected void showMiniToast(String toastValue) {
		Toast toast = Toast.makeText(this, toastValue, Toast.LENGTH_SHORT);
		// Shown at the bottom of the screen with no offset.
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}

	private void closeSoftInput() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "意见反馈页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard so it does not stay open after this screen loses focus.
		closeSoftInput();
		Mofang.onPause(this);
	}
}
