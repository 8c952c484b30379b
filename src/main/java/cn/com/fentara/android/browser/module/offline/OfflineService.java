/*
 * Runs offline article downloads in the background, started either by a repeating alarm or by a
 * user request carried in the intent extras. Each start cancels a run, reports one already in
 * progress, or spawns an OfflineThread that runs OfflineDownload on that thread. The mode is kept
 * in the static type field, which OfflineDownload.notify reads to decide whether progress is
 * posted. A partial wake lock is held from an accepted start until the thread's finally block,
 * which also resets the shared flags and stops the service.
 */
package cn.com.fentara.android.browser.module.offline;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.common.android.utils.NetworkUtils;

/**
 * OfflineService
 */
public class OfflineService extends Service {
	
	/**
	 * for logcat
	 */
	private static final String TAG = "OfflineService";
	
	/**
	 * the interval of the alarm, ms(10 minutes)
	 */
	public static final long intervalAlarmTime = 10 * 60 *1000L;
	
	/**
	 * the interval of the offline download, ms(4 hours)
	 */
	public static final long intervalDownloadTime = 4 * 60 * 60 * 1000L;
	/**
	 * Values of type and of the "type" extra; a missing extra counts as AUTO.
	 */
	public static final int AUTO = 1;
	public static final int HAND = 0;
	/**
	 * the offline type
	 * 1-default from alarm(auto)
	 * 0-force from user(hand)
	 */
	public static int type;//手动？自动
	/**
	 * Set in the first onCreate of the process, so the first automatic pass waits a full interval
	 * after the service is first created.
	 */
	public static long preDownloadTime;
	public static PowerManager.WakeLock wakeLock; 
	
	private OfflineThread offlineThread = null;
	private boolean cancel;

	/**
	 * acquire the cpu lock to prevent cpu perform sleep
	 * 
	 * @param context
	 */
	public static void acquireWakeLock(Context context) {
		// Does nothing while a lock is stored, so repeated starts hold at most one lock.
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			wakeLock.acquire();
		}
	}
	
	/**
	 * release the cpu lock
	 */
	public static void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			// Cleared after release so the next acquire creates a new lock.
			wakeLock = null;
		}
	}
	
	/**
	 * start the alarm according to setting value.
	 * 
	 * @param context
	 */
	public static void startAlarm(Context context) {
		AlarmManager alarmmanager =  (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, OfflineAlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		// Cancelling first replaces any earlier schedule for the same broadcast, so repeated calls
		// keep a single alarm.
		alarmmanager.cancel(sender);
		// It fires now, then every 10 minutes.
		alarmmanager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), intervalAlarmTime, sender);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		if (preDownloadTime == 0) {
			preDownloadTime = System.currentTimeMillis();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes from the system restarting the service; nothing runs then.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		acquireWakeLock(this);
		try {
			cancel = intent.getBooleanExtra("cancel", false);
		} catch (Exception e) {
			e.printStackTrace();
			cancel = false;
			return super.onStartCommand(intent, flags, startId);
		}
		if (cancel) {
			OfflineDownload.cancel();
			// With no live thread, the lock is released and the service stops here. Otherwise the
			// thread's finally block does this once its loop sees cancel.
			if (offlineThread == null || !offlineThread.isAlive()) {
				releaseWakeLock();
				stopSelf();
			}
			return super.onStartCommand(intent, flags, startId);
		}
		if (OfflineDownload.switcher) {//正在下载当中
			// While a run is active, a manual request switches type to HAND, so the rest of that
			// run posts its progress, and the current notification is shown again.
			if (intent.getIntExtra("type",AUTO) == HAND) {
				type = intent.getIntExtra("type", AUTO);
				Toast.makeText(getApplicationContext(), "正在下载中...", Toast.LENGTH_SHORT).show();
				OfflineDownload.downloadNotificationManager.notify(0, OfflineDownload.downloadNotification);
			}
			return super.onStartCommand(intent, flags, startId);
		}
		type = intent.getIntExtra("type",AUTO);
		if (type == HAND) {
			Toast.makeText(getApplicationContext(), "准备离线下载文章...", Toast.LENGTH_SHORT).show();//手动
		}
		offlineThread = new OfflineThread();
		offlineThread.start();
		return super.onStartCommand(intent, flags, startId);
	}
	
	private class OfflineThread extends Thread {
		@Override
		public void run() {
			try {
				if (NetworkUtils.getNetworkState(getApplicationContext()) == 0) {
					return;
				}
				// 检测SD卡状态
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					return;
				}
				// Automatic starts download only after more than 4 hours since preDownloadTime.
				// For a service created at t0 with the 10-minute alarm, the first automatic pass
				// comes at the first alarm after t0 plus 4 hours.
				if (type == AUTO && System.currentTimeMillis() - preDownloadTime > intervalDownloadTime) {
					if ("close_offline".equals(Env.OFFLINE_SETTING)) {
						return;
					}
					if (!OfflineDownload.switcher) {
						new OfflineDownload(OfflineService.this).starOfflineDownloadArticle(getApplicationContext(), OfflineDownload.TYPE_AUTO);
						// 只有未提前返回时才更新上次下载时间
						preDownloadTime = System.currentTimeMillis();
					}
				} else if (type == HAND) {
					new OfflineDownload(OfflineService.this).starOfflineDownloadArticle(getApplicationContext(), OfflineDownload.TYPE_HAND);
					preDownloadTime = System.currentTimeMillis();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs for every outcome, early returns included, so a later start is not blocked
				// and the wake lock is freed.
				OfflineDownload.switcher = false;
				OfflineService.type = AUTO;
				OfflineDownload.cancel = false;
				releaseWakeLock();
				OfflineService.this.stopSelf();
			}
		}
		
	}
	
}
