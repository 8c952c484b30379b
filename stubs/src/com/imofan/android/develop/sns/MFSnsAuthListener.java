// Stand-in for the Mofang share SDK's sign-in listener (no registry serves it): success carries the signed-in user, failure a message.
package com.imofan.android.develop.sns;

import android.content.Context;

public abstract class MFSnsAuthListener {

	public abstract void onSucceeded(Context context, MFSnsUser user);

	/** The app overrides only onSucceeded; a failed sign-in is left to this default. */
	public void onFailed(Context context, String message) {
	}
}
