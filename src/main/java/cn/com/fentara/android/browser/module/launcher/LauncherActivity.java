/*
 * Runs the startup steps, opens the main screen and finishes itself, so the launcher is not left
 * on the back stack.
 */
package cn.com.fentara.android.browser.module.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.fentara.android.browser.module.main.MainSlidingActivity;
import cn.com.fentara.android.common.service.AlarmPushService;
import cn.com.fentara.android.common.service.InitService;
import cn.com.fentara.common.android.utils.AppUtils;
import cn.com.zalmelia.android.common.config.Env;

/**
 * 启动页：记下是否本版本第一次启动，初始化推送、更新和离线下载，然后进入主界面；
 * 从推送通知进来时上报通知点击
 */
public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlarmPushService.onNotificationClick(this);
		// Set in the shared Env flag before the main screen starts, so screens opened from here
		// see the value for this launch.
		Env.isFirstIn = AppUtils.isFirstIn(this);
		InitService.initService(this);
		startActivity(new Intent(this, MainSlidingActivity.class));
		// Because the launcher finishes, Back from the main screen leaves the app instead of
		// returning here.
		finish();
	}
}
