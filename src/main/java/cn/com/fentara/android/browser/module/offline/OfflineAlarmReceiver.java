/*
 * Turns each alarm broadcast into a start request for OfflineService, marked with the AUTO type.
 */
package cn.com.fentara.android.browser.module.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 离线下载的定时闹钟：每次闹钟响起以自动方式启动 OfflineService，是否真的下载由 OfflineService 按间隔和设置决定
 */
public class OfflineAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, OfflineService.class);
		// The type extra carries OfflineService.AUTO, so the service can tell this start apart
		// from others.
		service.putExtra("type", OfflineService.AUTO);
		context.startService(service);
	}
}
