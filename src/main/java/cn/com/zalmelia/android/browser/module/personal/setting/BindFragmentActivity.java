/*
 * Lets the user bind or unbind two sharing accounts. Each row's label and colours follow
 * MFSnsUtil.isAuthorized: platform 1 for textView_sina and platform 3 for textView_tencent.
 * initSinaState and initTencentState refresh the rows at creation and after each successful login
 * or logout. Clicking an unbound row starts an SSO login whose success callback records the
 * selection, sets a RESULT_* code for the caller and refreshes the row. Clicking a bound row asks
 * for confirmation before logging out. The two login objects are fields so onActivityResult can
 * pass results to the active one.
 */
package cn.com.zalmelia.android.browser.module.personal.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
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

public class BindFragmentActivity extends BaseFragmentActivity{
	
	
	/**绑定sina微博*/
	public static final int RESULT_BIND_SINA = 4;
	/**解绑sina微博*/
	public static final int RESULT_UNBIND_SINA = 5;
	/**绑定tencent微博*/
	public static final int RESULT_BIND_TENCENT = 6;
	/**解绑tencent微博*/
	public static final int RESULT_UNBIND_TENCENT = 7;
	
	private ImageView leftIv;
	// 分享新浪微博TextView
	private TextView textView_sina;
	// 分享腾讯微博TextView
	private TextView textView_tencent;
	
	private MFSnsSSOLogin tencentSsoLogin;
	private MFSnsSSOLogin sinaSsoLogin;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is set before setContentView so that the night layout is inflated with it.
		if(Env.isNightMode) {
			setTheme(R.style.AppBaseThemeHolo);
			setContentView(R.layout.infor_center_bind_night);
		} else {
			setContentView(R.layout.infor_center_bind);
		}
		
		initView();
		initSinaState();
		initTencentState();
	}
	private void initTencentState() {
		// Authorized shows the unbind label in grey (#aaaaaa) on the unbind background; not
		// authorized shows the bind label in blue (#2a96e9).
		Boolean isBind = MFSnsUtil.isAuthorized(this, 3);
		if(isBind){
			textView_tencent.setText(R.string.app_setting_account_unbind);
			textView_tencent.setTextColor(Color.parseColor("#aaaaaa"));
			textView_tencent.setBackgroundResource(R.drawable.infor_center_unbind_bg);
		}else{
			textView_tencent.setText(R.string.app_setting_bind);
			textView_tencent.setTextColor(Color.parseColor("#2a96e9"));
			textView_tencent.setBackgroundResource(R.drawable.infor_center_bind_bg);
		}
	}
	
	private void initSinaState() {
		Boolean isBind = MFSnsUtil.isAuthorized(this, 1);
		if(isBind){
			textView_sina.setText(R.string.app_setting_account_unbind);
			textView_sina.setTextColor(Color.parseColor("#aaaaaa"));
			textView_sina.setBackgroundResource(R.drawable.infor_center_unbind_bg);
		}else{
			textView_sina.setText(R.string.app_setting_bind);
			textView_sina.setTextColor(Color.parseColor("#2a96e9"));
			textView_sina.setBackgroundResource(R.drawable.infor_center_bind_bg);
		}
	}
	private void initView() {
		leftIv = (ImageView) findViewById(R.id.top_banner_left_iv);
		leftIv.setVisibility(View.VISIBLE);
		String activityName = this.getResources().getString(R.string.app_setting_account_bind);
		((TextView) findViewById(R.id.top_banner_center_title)).setText(activityName);
		textView_sina = (TextView) findViewById(R.id.textView_sina_bind);
		textView_tencent = (TextView) findViewById(R.id.textView_tencent_bind);

		// A single listener serves all three views and dispatches on the view id.
		leftIv.setOnClickListener(clickListener);
		textView_sina.setOnClickListener(clickListener);
		textView_tencent.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.top_banner_left_iv) {
				onBackPressed();
			} else if(id == R.id.textView_sina_bind){
				// Authorization is read again at click time, so the choice between logout and
				// login follows the current state rather than the label.
				Boolean isBind =  MFSnsUtil.isAuthorized(BindFragmentActivity.this, 1);
				if(isBind){
					logout(R.id.textView_sina_bind);
				}else{
					bindSina();
				}
			}else if(id == R.id.textView_tencent_bind){
				Boolean isBind =  MFSnsUtil.isAuthorized(BindFragmentActivity.this, 3);
				if(isBind){
					logout(R.id.textView_tencent_bind);
				}else{
					bindTencent();
				}
			}
		}
	};
	private void bindSina() {
		MFSnsAuthListener authListener = new MFSnsAuthListener() {

			@Override
			public void onSucceeded(final Context context, final MFSnsUser user) {
				// Marks platform 1 as selected before reporting success and refreshing the row.
				MFSnsUtil.savePlatformSelected(BindFragmentActivity.this, 1, "on");
				ToastUtils.show(BindFragmentActivity.this, "登录成功，已绑定分享到新浪微博", Toast.LENGTH_SHORT);
				Intent data = new Intent();
				// The Intent carries no extras; the result code alone tells the caller what
				// changed.
				setResult(RESULT_BIND_SINA, data);
				initSinaState();
			}
		};
		
		// A new login object replaces any earlier one, so only the latest sina login receives
		// forwarded results.
		sinaSsoLogin = new MFSnsSSOLogin();
		sinaSsoLogin.SSOLogin(BindFragmentActivity.this, 1, authListener);
	}
	
	 /**
	  * Results go to sinaSsoLogin whenever it exists; starting a tencent login clears it,
	  * so tencentSsoLogin sees them after a later tencent login.
	  */
	 @Override 
	 protected void onActivityResult(int requestCode,int resultCode,Intent data){ 
		 
		 super.onActivityResult(requestCode,resultCode,data);
		 if(sinaSsoLogin != null){
			 sinaSsoLogin.onActivityResult(requestCode,resultCode,data);
		 } else if(tencentSsoLogin != null){
			 tencentSsoLogin.onActivityResult(requestCode,resultCode,data);
		 }
	 }
	
	

	private void bindTencent() {
		MFSnsAuthListener authListener = new MFSnsAuthListener() {

			@Override
			public void onSucceeded(Context context, MFSnsUser user) {
				// A tencent success writes two records, to_tencent_state in the to_tencent file
				// and the platform 2 selection, while the login itself uses platform 3.
				savePlatformSelected("on");
				MFSnsUtil.savePlatformSelected(BindFragmentActivity.this, 2, "on");
				ToastUtils.show(BindFragmentActivity.this, "登录成功，已绑定分享到腾讯微博", Toast.LENGTH_SHORT);
				Intent data = new Intent();
				setResult(RESULT_BIND_TENCENT, data);
				initTencentState();
			}
		};
		sinaSsoLogin = null;
		tencentSsoLogin = new MFSnsSSOLogin();
		tencentSsoLogin.SSOLogin(BindFragmentActivity.this, 3, authListener);
	}
	
	
	private void savePlatformSelected(String onOrOff) {
		// Private preference file; commit writes synchronously on the calling thread, which here
		// is the main thread.
		SharedPreferences sharedPreferences = getSharedPreferences("to_tencent", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("to_tencent_state", onOrOff);
		editor.commit();
	}
	
	/**
	 * sinaId is the view id of the clicked row, either the sina row or the tencent row, and it
	 * selects which platform to log out.
	 */
	private void logout(final int sinaId) {
		// The dialog is shown only while the activity is not finishing, since attaching a dialog
		// to a finishing activity can fail.
		if(BindFragmentActivity.this != null && !BindFragmentActivity.this.isFinishing()){
			new AlertDialog.Builder(BindFragmentActivity.this).setTitle("请选择操作").setPositiveButton("注销", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					if(sinaId == R.id.textView_sina_bind){
						
						// On failure only a toast is shown; the result code and the row are left
						// unchanged.
						boolean isSucceeded = MFSnsUtil.loginOut(BindFragmentActivity.this, 1);
						if(isSucceeded){
							ToastUtils.show(BindFragmentActivity.this, "注销成功", Toast.LENGTH_SHORT);
							Intent data = new Intent();
							setResult(RESULT_UNBIND_SINA, data);
							initSinaState();
						}else{
							ToastUtils.show(BindFragmentActivity.this, "抱歉,注销失败!", Toast.LENGTH_SHORT);
						}
						
						
					}else if(sinaId == R.id.textView_tencent_bind){
						boolean isSucceeded = MFSnsUtil.loginOut(BindFragmentActivity.this, 3);
						// && short-circuits, so platform 2 is logged out only after platform 3
						// logout succeeds. If 3 succeeds but 2 fails, the failure toast appears
						// and neither setResult nor the refresh runs.
						if(isSucceeded && MFSnsUtil.loginOut(BindFragmentActivity.this, 2)){
							ToastUtils.show(BindFragmentActivity.this, "注销成功", Toast.LENGTH_SHORT);
							Intent data = new Intent();
							setResult(RESULT_UNBIND_TENCENT, data);
							initTencentState();
						}else{
							ToastUtils.show(BindFragmentActivity.this, "抱歉,注销失败!", Toast.LENGTH_SHORT);
						}
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Cancel only closes the dialog and changes no state.
					dialog.cancel();
				}
			}).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page name reported to Mofang while this screen is visible.
		Mofang.onResume(this, "绑定账号页");
	}
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
}
