// Stand-in for the Mofang share SDK's sign-in listener (no registry serves it): success carries the signed-in user, failure a message.
package com.imofan.android.develop.sns;

import android.content.Context;
import android.widget.Toast;

public abstract class MFSnsAuthListener {

	public abstract void onSucceeded(Context context, MFSnsUser user);

	/** The app overrides only onSucceeded; a failed sign-in is left to this default, which tells the user. */
	public void onFailed(Context context, String message) {
		Toast.makeText(context, "第三方帐号登录暂不可用", Toast.LENGTH_SHORT).show();
	}
}
