// Stand-in for the Mofang online-config SDK's listener (no registry serves it): told the fetched config, a failure, or a change.
package com.imofan.android.basic.config;

import java.util.Map;

import android.content.Context;

public interface MFConfigListener {

	public void onReceived(Context context, Map<String, String> config);

	public void onFailed(Context context);

	public void onChanged(Context context, Map<String, String> config);
}
