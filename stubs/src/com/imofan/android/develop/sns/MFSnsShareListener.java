// Stand-in for the Mofang share SDK's share listener (no registry serves it): one callback per platform, all empty by default.
package com.imofan.android.develop.sns;

import android.content.Context;

public abstract class MFSnsShareListener {

	public void onSucceeded(Context context) {
	}

	public void onSinaSucceeded(Context context) {
	}

	public void onTencentWeiBoSucceeded(Context context) {
	}

	public void onTencentQzoneSucceeded(Context context) {
	}

	public void onTencentQQSucceeded(Context context) {
	}

	public void onWeiXinSucceeded(Context context) {
	}

	public void onWeiXinFriendsSucceeded(Context context) {
	}

	public void onRenrenSucceeded(Context context) {
	}

	public void onResume(Context context) {
	}

	public void onPause(Context context) {
	}

	public void onFailed(Context context, String message) {
	}
}
