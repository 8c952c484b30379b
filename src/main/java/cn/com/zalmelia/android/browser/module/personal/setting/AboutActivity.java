/*
 * Shows the about screen with the version label and lets the user follow an account on platform 1.
 * attentionMe follows at once when platform 1 is already authorized; otherwise it starts an SSO
 * login and follows from the success callback. addAttention sends the follow request on a worker
 * thread and passes a result code to addAttentionHandler, which shows a toast on the main thread.
 * ssoLogin is kept as a field so onActivityResult can forward login results to it. Resume and
 * pause report the page to Mofang.
 */
package cn.com.zalmelia.android.browser.module.personal.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.Env;

import com.imofan.android.basic.Mofang;
import com.imofan.android.develop.sns.MFSnsAuthListener;
import com.imofan.android.develop.sns.MFSnsSSOLogin;
import com.imofan.android.develop.sns.MFSnsUser;
import com.imofan.android.develop.sns.MFSnsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseFragmentActivity {
	
	private ImageView leftIv;
	private TextView textView_attention;
	private FrameLayout app_back_layout;
	private TextView textView_describe;
	private TextView textViewVersonName;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content view is set, so it comes
		// ahead of the layout choice.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// Env.isNightMode is read only here, so the layout is fixed for the life of this screen.
		if(Env.isNightMode) {
			setContentView(R.layout.infor_center_about_night);
		} else {
			setContentView(R.layout.infor_center_about);
		}
		
		initView();
	}

	private void initView() {
		leftIv = (ImageView) findViewById(R.id.top_banner_left_iv);
		leftIv.setVisibility(View.VISIBLE);
		String activityName = this.getResources().getString(R.string.app_setting_about);
		((TextView) findViewById(R.id.top_banner_center_title)).setText(activityName);
		textView_attention = (TextView) findViewById(R.id.attentionMeBtn);
		textView_describe = (TextView) findViewById(R.id.textView_describe);
		textViewVersonName = (TextView) findViewById(R.id.textView_verson_name);
		textViewVersonName.setText("版本号:V" + Env.versionName); 
		
		leftIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				customFinish();
			}
		});
		
		textView_attention.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				attentionMe();
			}
		});
		
	}
	/**
	 * Stays null until a login has been started; onActivityResult forwards results only while it
	 * is set.
	 */
	private MFSnsSSOLogin ssoLogin ;
	
	private void attentionMe(){
		// Only the success callback is overridden here, so a login that does not succeed leads to
		// no follow request and no toast.
		if(MFSnsUtil.isAuthorized(AboutActivity.this, 1)){
			String access_token = MFSnsUtil.getOpenUser(AboutActivity.this, 1).getAccessToken();
			addAttention(access_token);
		}else{
			MFSnsAuthListener authListener = new MFSnsAuthListener() {

				@Override
				public void onSucceeded(Context context, MFSnsUser user) {
					String access_token = MFSnsUtil.getOpenUser(AboutActivity.this, 1).getAccessToken();
					addAttention(access_token);
				}
			};
			ssoLogin = new MFSnsSSOLogin();
			ssoLogin.SSOLogin(AboutActivity.this, 1, authListener);
		}
	}
	
	private void addAttention(final String access_token){
		// The follow request runs off the main thread; its outcome returns through
		// addAttentionHandler, which was created with the activity on the main thread.
		new Thread(new Runnable() {
			public void run() {
				String str = MFSnsUtil.addAttentionSina(access_token, getApplicationContext().getString(R.string.app_about_attention));
				Message msg = new Message();
				try {
					JSONObject obj = new JSONObject(str);
					String id = obj.optString("id");
					// optString returns an empty string rather than null when id is absent, so the
					// empty check is what detects it. arg1 0 means an id came back, 1 means
					// error_code 400, and 2 covers every other response, including text that is
					// not JSON.
					if(id != null && !"".equals(id)){
						msg.arg1 = 0;
					}else{
						if(obj.optInt("error_code") == 400){
							msg.arg1 = 1;
						}else{
							msg.arg1 = 2;
						}
					}

				} catch (JSONException e) {
					msg.arg1 = 2;
					e.printStackTrace();
				}
				addAttentionHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Maps arg1 to a toast: 0 means followed, 1 means already followed, and any other value means
	 * failure.
	 */
	Handler addAttentionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String message = null;
			if(msg.arg1 == 0){
				message = "关注成功";
			}else if (msg.arg1 == 1){
				message = "已经添加过关注";
			}else{
				message = "关注失败";
			}
			ToastUtils.show(AboutActivity.this, message, Toast.LENGTH_SHORT);
		}
	};
	
	@Override 
	protected void onActivityResult(int requestCode,int resultCode,Intent data){ 
		
		super.onActivityResult(requestCode,resultCode,data);
		// Null before any login has started, so no results are forwarded before then.
		if(ssoLogin != null){
			ssoLogin.onActivityResult(requestCode,resultCode,data);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "关于我们页");
	}
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
}
