/*
 * Lets the user write a private message to another user, guarded by a captcha image. onCreate
 * reads the recipient id and nickname from the intent's "bundle" extra. initView then binds the
 * views, loads a captcha and attaches one shared click listener. The send button checks the input
 * and stores it in msgText and checkText, and sendMessage posts those with the session cookie. Any
 * rejection or network failure loads a new captcha.
 */
package cn.com.zalmelia.android.browser.module.personal.myprivatemessage;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.BinaryHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @描述：回复私信
 */
public class ReplyMsgActivity extends BaseMultiImgActivity {
	private ImageView leftIv;
	private Button buttonSend;
	private TextView nameTextView;
	private ImageView checkImg;// 验证码
	/**
	 * Filled in by the send-button handler just before sendMessage reads it. checkText is trimmed
	 * and msgText is not.
	 */
	private String msgText;
	private String checkText;
	private EditText contentEdit;
	private EditText checkEdit;// 验证码
	private String userId;// 回复的用户id
	private String nickName;// 回复的用户昵称
	private String from;// 来源
	private CacheParams params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Env.isNightMode) {
			setContentView(R.layout.infor_center_private_message_reply_night);
		} else {
			setContentView(R.layout.infor_center_private_message_reply);
		}
		// The caller must supply a Bundle under the key "bundle". userId becomes the accountId of
		// the post, and nickName is shown as the recipient.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		userId = bundle.getString("userId");
		nickName = bundle.getString("nickName");
		from = bundle.getString("from");

		initView();
		params = new CacheParams(1, true);
	}

	private void initView() {
		leftIv = (ImageView) findViewById(R.id.top_banner_left_iv);
		leftIv.setVisibility(View.VISIBLE);

		String title = getResources().getString(R.string.send_private_message);
		String str = getResources().getString(R.string.send_message);
		TextView titleText = (TextView) findViewById(R.id.top_banner_center_title);
		titleText.setText(title);

		buttonSend = (Button) findViewById(R.id.top_banner_right_bt);
		buttonSend.setVisibility(View.VISIBLE);
		buttonSend.setText(str);

		contentEdit = (EditText) findViewById(R.id.editText_content);
		nameTextView = (TextView) findViewById(R.id.send_to_name);
		checkImg = (ImageView) findViewById(R.id.check_img);
		checkEdit = (EditText) findViewById(R.id.check_edittext);

		setCaptcha();

		nameTextView.setText(nickName);

		leftIv.setOnClickListener(clicklistener);
		buttonSend.setOnClickListener(clicklistener);
		checkImg.setOnClickListener(clicklistener);
	}

	/**
	 * Requests the captcha image and shows it in checkImg. The old bitmap is cleared first, so a
	 * null stream leaves the image empty rather than showing an old captcha.
	 */
	private void setCaptcha() {
		// 验证码
		String checkCode = "http://captcha.carsite.example/captcha/v.jpg";
		AsyncHttpClient.getHttpClientInstance().get(this, checkCode, params,
				new BinaryHttpResponseHandler() {
					@Override
					public void onSuccess(InputStream stream) {
						checkImg.setImageBitmap(null);
						if (stream != null && checkImg != null) {
							checkImg.setImageBitmap(BitmapFactory
									.decodeStream(stream));
						}
					};
				});
	}

	/**
	 * Posts the message only when the logged-in account has a non-empty session id. Otherwise it
	 * returns with no request and no toast. The session goes in a Cookie header, and the form
	 * carries the captcha, the recipient id and the content.
	 */
	private void sendMessage() {
		String sessionId = AccountUtils.getLoginAccount(this).getSessionId();
		RequestParams params = new RequestParams();
		if (sessionId != null && !"".equals(sessionId)) {
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Cookie", "common_session_id=" + sessionId);
			params.put("captcha", checkText);
			params.put("accountId", userId);
			params.put("content", msgText);

			// The 20-second timeout is set on the instance returned by getHttpClientInstance
			// before the post is made.
			AsyncHttpClient.getHttpClientInstance().setTimeout(20000);// 设置http超时时间为20s
			AsyncHttpClient.getHttpClientInstance().post(
					"http://bip.carsite.example/intf/message.jsp?act=create&req_enc=utf-8",
					headers, params, null, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, JSONObject json) {
							// 响应处理
							Logs.i("123", json.toString());
							// optInt gives 0 when "code" is absent, so a reply without it counts
							// as success, just like an explicit 0. Any other code shows the
							// server's "message" text.
							int code = json.optInt("code");
							if (code == 0) {
								ToastUtils.show(ReplyMsgActivity.this, "发送成功",
										Toast.LENGTH_SHORT);
								// After a successful send the page closes through the normal back
								// handling.
								onBackPressed();
							} else {
								ToastUtils.show(ReplyMsgActivity.this,
										json.optString("message"),
										Toast.LENGTH_SHORT);
								// Loads a new captcha after a rejected send, so the user can enter
								// a fresh one before trying again.
								setCaptcha();
							}
						};

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							ToastUtils.show(ReplyMsgActivity.this, content,
									Toast.LENGTH_SHORT);
							// On a network or HTTP failure, shows the failure content as a toast
							// and loads a new captcha, the same as for a rejected send.
							setCaptcha();
						};

					});
		}
	}

	private View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.top_banner_left_iv) {
				customFinish();
			} else if (id == R.id.top_banner_right_bt) {
				// 校验验证码和私信内容
				checkText = checkEdit.getText().toString().trim();
				msgText = contentEdit.getText().toString();
				// The captcha is checked first and after trimming, so "  " is rejected. The
				// content is not trimmed, so a message of only spaces passes and is sent.
				if (checkText == null || checkText.compareTo("") == 0) {
					ToastUtils.show(ReplyMsgActivity.this, "请输入验证码",
							Toast.LENGTH_SHORT);
					return;
				}
				if (msgText == null || msgText.compareTo("") == 0) {
					ToastUtils.show(ReplyMsgActivity.this, "请输入私信内容",
							Toast.LENGTH_SHORT);
					return;
				}
				sendMessage();
			} else if (id == R.id.check_img) {
				// 刷新下验证码
				setCaptcha();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page to Mofang analytics under a fixed page label; paired with the onPause
		// call below.
		Mofang.onResume(this, "发私信页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

}
