// Stand-in for the Mofang push SDK's listener type (no registry serves it): receives the pushed messages.
package com.imofan.android.basic.notification;

import java.util.List;

import android.content.Context;

public interface MFNotificationListener {

	public void onNotificationReceived(Context context, List<MFMessage> messages);
}
