/*
 * Shows the user's feedback thread and sends new feedback. At start the list is empty; initDate
 * asks MFFeedbackService for replies, and either callback makes updateHandler reload every locally
 * stored message and rebuild the adapter. sendSuggestion checks the input, appends the new message
 * to the shared list so it shows at once, then submits it. The submit result reaches
 * submitHandler, which clears the input only on success and hides the keyboard either way.
 */
package cn.com.fentara.android.browser.module.zalmelia.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.fentara.common.android.utils.NetworkUtils;

import com.imofan.android.basic.Mofang;
import com.imofan.android.basic.feedback.MFFeedback;
import com.imofan.android.basic.feedback.MFFeedbackReplyListener;
import com.imofan.android.basic.feedback.MFFeedbackService;
import com.imofan.android.basic.feedback.MFFeedbackSubmitListener;

import java.util.List;

/**
 * 设置 意见反馈
 */
public class ZalmeLiaFeedbackActivity extends BaseFragmentActivity {
	private ImageButton backBtn;
	private EditText et;
	private ListView listView;
	private ZalmeLiaFeedbackBaseAdapter baseAdapter;
	private List<MFFeedback> list;
	private Button btn;
	private LinearLayout sendBtnLayout;
	private Button sendBtn;

	private void initDate() {

		MFFeedbackService.update(this, new MFFeedbackReplyListener() {
			@Override
			public void onDetectedNothing() {
				// Both callbacks send the same message, so the list is reloaded from local storage
				// even when no new replies arrive.
				updateHandler.sendEmptyMessage(0);
			}

			@Override
			public void onDetectedNewReplies(List<MFFeedback> list) {
				updateHandler.sendEmptyMessage(0);
			}
		});
	}

	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// A fresh adapter over the reloaded list replaces the old one, and selecting position
			// list.size() scrolls to the newest message.
			list = MFFeedbackService.getLocalAllReply(ZalmeLiaFeedbackActivity.this);
			baseAdapter = new ZalmeLiaFeedbackBaseAdapter(ZalmeLiaFeedbackActivity.this, list);
			listView.setAdapter(baseAdapter);
			listView.setSelection(list.size());
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zalmelia_feedback);
		initViews();
		initDate();
	}

	private void initViews() {
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		sendBtnLayout = (LinearLayout) findViewById(R.id.sendBtnLayout);
		sendBtn = (Button) findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSuggestion();
			}
		});

		et = (EditText) findViewById(R.id.content);
		et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The send bar is shown only once the user taps the input.
				sendBtnLayout.setVisibility(View.VISIBLE);
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		// list is still null here, so the adapter reports zero rows until updateHandler runs.
		baseAdapter = new ZalmeLiaFeedbackBaseAdapter(ZalmeLiaFeedbackActivity.this, list);
		listView.setAdapter(baseAdapter);
	}

	protected void sendSuggestion() {
		// Checks run in order: network, then blank text (trimmed, so "   " counts as empty), then
		// length over 500 characters (untrimmed, so 501 characters fails).
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			showMiniToast("未找到网络连接！");
		} else if (et.getText() == null || (et.getText() != null && "".equals(et.getText().toString().trim()))) {
			showMiniToast("提交内容为空,请填写内容！");
		} else if (et.getText() != null && et.getText().length() > 500) {
			showMiniToast("意见内容请不要超过500字！");
		} else {
			final MFFeedback feedback = new MFFeedback(et.getText().toString());
			// User type 0 makes the adapter draw a user bubble with a date; the timestamp is Unix
			// seconds as a decimal string, which the adapter multiplies by 1000.
			feedback.setUserType(0);
			feedback.setTimestamp(System.currentTimeMillis() / 1000 + "");
			// Before the first reload list is null, so the tap sends nothing and shows nothing.
			if (list != null) {
				// The message is appended before submitting, so it stays in the list even if the
				// submit fails.
				list.add(feedback);
				baseAdapter.notifyDataSetChanged();
				MFFeedbackService.submit(this, feedback, new MFFeedbackSubmitListener() {
					@Override
					public void onSubmitFailed() {
						submitHandler.sendEmptyMessage(-1);
					}
					@Override
					public void onSubmitSucceeded(MFFeedback arg0) {
						submitHandler.sendEmptyMessage(1);
					}
				});
			}
		}
	}

	private Handler submitHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// what is 1 on success and -1 on failure; on failure the text stays so the user can
			// send it again.
			if (msg.what == 1) {
				et.setText("");
				closeSoftInput();
			} else {
				showMiniToast("反馈未成功,请稍候再试!");
				closeSoftInput();
			}
		};
	};

	private void closeSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected void showMiniToast(String string) {
		Toast toast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the right fade-out exit animation instead of the default one.
		overridePendingTransition(0, R.anim.right_fade_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "意见反馈页");
	}
}
