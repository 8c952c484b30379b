/*
 * Drives the offline download feature end to end under Robolectric against the stub server. Each
 * test first writes a news channel row into the local database and clears the unpacked offline
 * directory. The service is then started by hand or by alarm, and the test polls three things
 * until the download is over: the notification text, the unpacked meta.json and the static
 * OfflineDownload.switcher flag. Other tests check that the offline screen, while a download runs,
 * asks before cancelling and sends a cancel intent back to the service. switcher is static and
 * shared across tests, so the tests that create an OfflineDownload leave it false.
 */
package cn.com.fentara.android.browser.module.offline;

import static cn.com.fentara.android.browser.FentaraHost.texts;
import static cn.com.fentara.android.browser.FentaraHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.information.InformatioinArticleActivity;
import cn.com.fentara.android.browser.module.launcher.LauncherActivity;
import cn.com.fentara.common.android.utils.FileUtils;
import cn.com.zalmelia.android.common.config.Env;
import stubs.server.StubServer;

/** The offline service downloads the news channel's articles, the article reads offline, a cancel stops it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	/**
	 * Runs once per class, so the stub server is started and reset before any test talks to it.
	 */
	@BeforeClass
	public static void server() {
		StubServer.start();
		StubServer.reset();
	}

	/** The news channel, as the channel list keeps it in channel_data. */
	static void newsChannel() {
		// External storage is marked mounted and the unpacked offline directory is cleared, so a
		// later meta.json check can only pass on files the current test downloaded.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtils.deleteDirectory(Env.offlineUnZip, false);
		// Bound parameters insert channel 1 with type news and order 1, which the download tests
		// expect the service to fetch.
		Env.dbHelper.getWritableDatabase().execSQL("insert into channel_data (channel_id, channel_display, channel_type, channel_order) values (?, ?, ?, ?)",
				new Object[] { 1, "nav", "news", 1 });
	}

	/**
	 * Reads notification id 0 by inflating its RemoteViews content view into a throwaway
	 * FrameLayout and joining the view texts. With no notification it returns an empty string, so
	 * the waitFor conditions just stay false until one is posted.
	 */
	static String notificationText() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		if (n == null) {
			return "";
		}
		return texts(n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication())));
	}

	@Test
	public void downloadsTheChannelsArticlesAndTheArticleOpensOffline() throws Exception {
		newsChannel();
		// The HAND type goes in the type extra, and startCommand(0, 1) delivers the intent with
		// flags 0 and start id 1; the outcome is polled below rather than asserted at once.
		Robolectric.buildService(OfflineService.class, new Intent().putExtra("type", OfflineService.HAND)).create().startCommand(0, 1);
		File meta = new File(Env.offlineUnZip, "1001/meta.json");
		// All three must hold together: the success text in the notification, article 1001
		// unpacked to meta.json, and switcher back to false, meaning no download is still marked
		// as running.
		waitFor("downloaded", () -> notificationText().contains("离线下载成功") && meta.exists() && !OfflineDownload.switcher);

		// Article 1001 is opened with only its id; the page counter reaching 1/2 shows the article
		// rendered from what the download stored.
		InformatioinArticleActivity a = Robolectric.buildActivity(InformatioinArticleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InformatioinArticleActivity.class).putExtra("id", "1001")).setup().get();
		TextView page = (TextView) a.findViewById(R.id.information_article_page_text);
		waitFor("offline page", () -> page.getText().toString().equals("1/2"));
		// Tapping share must leave the article screen open.
		a.findViewById(R.id.information_share_layout).performClick();
		assertFalse(a.isFinishing());

		// With no download running, the offline screen goes straight on to the launcher, which is
		// read from the next started activity.
		Robolectric.buildActivity(OfflineActivity.class).setup();
		assertEquals(LauncherActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/** The alarm that comes after the four hours, on wifi, downloads; each alarm starts the service anew. */
	@Test
	public void anAlarmAfterTheIntervalDownloadsOnWifi() throws Exception {
		newsChannel();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The last download time is set one minute earlier than the interval allows, so now minus
		// preDownloadTime is the interval plus 60000 ms. Together with the wifi network set above,
		// the AUTO start is past the interval and downloads.
		OfflineService.preDownloadTime = System.currentTimeMillis() - OfflineService.intervalDownloadTime - 60000;
		Robolectric.buildService(OfflineService.class, new Intent().putExtra("type", OfflineService.AUTO)).create().startCommand(0, 1);
		File meta = new File(Env.offlineUnZip, "1001/meta.json");
		waitFor("downloaded", () -> notificationText().contains("离线下载成功") && meta.exists() && !OfflineDownload.switcher);
	}

	/** While a download runs, the screen stays to take the answer when its question dialog takes the focus. */
	@Test
	public void theCancelQuestionStaysWhileItsDialogHasTheFocus() throws Exception {
		newsChannel();
		// Creating an OfflineDownload sets the static switcher, which the offline screen reads as
		// a running download.
		new OfflineDownload(RuntimeEnvironment.getApplication());
		ActivityController<OfflineActivity> screen = Robolectric.buildActivity(OfflineActivity.class).setup();
		// Losing window focus, as happens when the question dialog takes it, must not finish the
		// screen.
		screen.windowFocusChanged(false);
		assertFalse(screen.get().isFinishing());
		// switcher is static, so it is cleared here to keep the running state out of later tests.
		OfflineDownload.switcher = false;
	}

	@Test
	public void theOfflineScreenCancelsARunningDownload() throws Exception {
		newsChannel();
		OfflineDownload download = new OfflineDownload(RuntimeEnvironment.getApplication());
		assertTrue(OfflineDownload.switcher);
		Robolectric.buildActivity(OfflineActivity.class).setup();
		// With a download running, the offline screen shows the confirm dialog, and its positive
		// button confirms the cancel.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定取消离线文章下载?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted, so the cancel service start is
		// recorded.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent cancel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Other services may have been started earlier, so the queue is read until the
		// OfflineService intent comes up.
		while (!cancel.getComponent().getClassName().equals(OfflineService.class.getName())) {
			cancel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertTrue(cancel.getBooleanExtra("cancel", false));
		// The cancel intent is delivered to a fresh service instance, as the system would deliver
		// it.
		Robolectric.buildService(OfflineService.class, cancel).create().startCommand(0, 1);

		// A download started after the cancel must leave no article directory and switcher false.
		download.starOfflineDownloadArticle(RuntimeEnvironment.getApplication(), OfflineDownload.TYPE_HAND);
		assertFalse(new File(Env.offlineUnZip, "1001").exists());
		assertFalse(OfflineDownload.switcher);
	}
}
