// Stand-in for the Mofang share SDK's single sign-on (no registry serves it): no platform app can sign in, so the user is told and the listener gets a failure.
package com.imofan.android.develop.sns;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

public class MFSnsSSOLogin {

	public void SSOLogin(Activity activity, int platform, MFSnsAuthListener listener) {
		Toast.makeText(activity, "第三方帐号登录暂不可用", Toast.LENGTH_SHORT).show();
		listener.onFailed(activity, MFSnsService.NOT_AUTHORIZED);
	}

	/** No sign-on activity is started, so no result belongs to it. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
