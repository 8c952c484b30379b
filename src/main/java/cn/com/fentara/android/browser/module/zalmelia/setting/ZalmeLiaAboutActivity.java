/*
 * Shows the about page, whose follow button sends a follow request for social platform 1 with a
 * stored access token, authorizing first when no token is stored. The request runs on a worker
 * thread, which sorts the JSON reply into a result code in Message.arg1. It posts that code to
 * addAttentionHandler, which shows a toast on the main thread. onPause and onResume report page
 * visits to Mofang.
 */
package cn.com.fentara.android.browser.module.zalmelia.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.BaseFragmentActivity;

import com.imofan.android.basic.Mofang;
import com.imofan.android.develop.sns.MFSnsAuthListener;
import com.imofan.android.develop.sns.MFSnsService;
import com.imofan.android.develop.sns.MFSnsUser;
import com.imofan.android.develop.sns.MFSnsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页 关于我们
 */
public class ZalmeLiaAboutActivity extends BaseFragmentActivity {
	private ImageButton backBtn;
	private LinearLayout attentionMeBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zalmelia_setting_about);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		attentionMeBtn = (LinearLayout) findViewById(R.id.attentionMeBtn);
		attentionMeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				attentionMe();
			}
		});
	}

	private void attentionMe() {
		// With a stored authorization the follow is sent at once; otherwise it is sent from the
		// auth success callback.
		if (MFSnsUtil.isAuthorized(this, 1)) {
			MFSnsUser user = MFSnsUtil.getOpenUser(this, 1);
			String access_token = user.getAccessToken();
			addAttention(access_token);
		} else {
			MFSnsService.auth(this, 1, new MFSnsAuthListener() {

				@Override
				public void onSucceeded(Context context, MFSnsUser user) {
					// The token is read back from the stored user rather than from the callback's
					// argument, and the callback's context, cast to Activity, is then finished.
					MFSnsUser user2 = MFSnsUtil.getOpenUser(ZalmeLiaAboutActivity.this, 1);
					String access_token = user2.getAccessToken();
					addAttention(access_token);
					((Activity) context).finish();
				}
			});
		}
	}

	private void addAttention(final String access_token) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This network call runs on the new thread so the UI thread is not blocked.
				String result = MFSnsUtil.addAttentionSina(access_token, "示例官方账号");
				Message msg = new Message();
				try {
					JSONObject obj = new JSONObject(result);
					String Id = obj.optString("id");
					// A non-empty "id" means success (0), error_code 400 means already followed
					// (1), and any other reply or unparsable JSON means failure (2).
					if (Id != null && !"".equals(Id)) {
						msg.arg1 = 0;
					} else {
						if (obj.optInt("error_code") == 400) {
							msg.arg1 = 1;
						} else {
							msg.arg1 = 2;
						}
					}
				} catch (JSONException e) {
					msg.arg1 = 2;
					e.printStackTrace();
				}
				// Toasts must be shown from the main thread, so the result goes through the
				// handler.
				addAttentionHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that creates it, which is the main
	 * thread for an activity field.
	 */
	Handler addAttentionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String attentionMsg = (msg.arg1 == 0) ? "关注成功" : (msg.arg1 == 1 ? "已经添加过关注" : "关注失败");
			Toast.makeText(ZalmeLiaAboutActivity.this, attentionMsg, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with Mofang.onPause so each visit to this page is timed under this name.
		Mofang.onResume(this, "关于我们页");
	}
}
