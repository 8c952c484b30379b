/*
 * Short-lived activity driven by the offline download state in OfflineDownload. When
 * OfflineDownload.switcher is set, it asks whether to cancel, and on confirmation it starts
 * OfflineService with a cancel extra. Otherwise it cancels notification 0, records in preferences
 * that the offline run finished, and opens either the main sliding screen or the launcher. It
 * finishes itself on pause, and on any focus change while the switcher is off.
 */
package cn.com.fentara.android.browser.module.offline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.launcher.LauncherActivity;
import cn.com.fentara.android.browser.module.main.MainSlidingActivity;
import cn.com.fentara.common.android.utils.PreferencesUtils;

import com.imofan.android.basic.Mofang;

public class OfflineActivity extends Activity {
	
	
	public void onBackPressed() {

		super.onBackPressed();
		
		finish();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (OfflineDownload.switcher) {
			// Dialog id 0 is built by onCreateDialog, which ignores the id.
			showDialog(0);
		} else {
			// The shared NotificationManager is created lazily if it has not been set yet, and
			// then notification id 0 is cancelled.
			if (null == OfflineDownload.downloadNotificationManager) {
				OfflineDownload.downloadNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			}
			OfflineDownload.downloadNotificationManager.cancel(0);

			Intent intent = new Intent(OfflineActivity.this,
					MainSlidingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			PreferencesUtils.setPreferences(OfflineActivity.this, "offline",
					"finish", true);
			// The app/exit preference defaults to true when unset, so a fresh preference file
			// routes to LauncherActivity instead of the main screen.
			if (PreferencesUtils.getPreference(OfflineActivity.this, "app",
					"exit", true))
				intent = new Intent(this, LauncherActivity.class);
			startActivity(intent);

			// Closes this activity right after starting the next one.
			onBackPressed();

		}

	}

	protected Dialog onCreateDialog(int id) {
		
		return new AlertDialog.Builder(OfflineActivity.this).setTitle(
				getString(R.string.app_name)).setMessage("确定取消离线文章下载?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* User clicked OK so do some stuff */
								Intent intent=new Intent(OfflineActivity.this,
										OfflineService.class);
								// The cancel extra set to true is the only data sent to
								// OfflineService; the dialog then closes this activity.
								intent.putExtra("cancel",true);
								startService(intent);
								onBackPressed();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

								Mofang.onEvent(OfflineActivity.this, "离线下载统计", "取消");
								/* User clicked Cancel */
								dialog.cancel();
								onBackPressed();
							}
						}).create();
	}

	protected void onPause() {		
		super.onPause();
		Mofang.onPause(this);	
		// Finishing on every pause keeps this activity from staying in the back stack once it
		// leaves the foreground.
		finish();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Any focus change while the switcher is off finishes the activity, a second exit path
		// besides the one in onCreate.
		if (!OfflineDownload.switcher)
			finish();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "离线下载");
	}

}
