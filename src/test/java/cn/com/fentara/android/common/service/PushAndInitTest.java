/*
 * Runs the app's start-up and push handling under Robolectric against StubServer, which is started
 * once and reset once for the whole class, so every test here sees server state left by the tests
 * before it. The first test builds LauncherActivity, checks the Activity and OfflineService intent
 * it starts, then polls until the online config reaches Config. The other tests go through push(),
 * which hands one message to AlarmPushService.MessageListener and reads back the notification
 * posted under id 100. They check the shown text and the Activity that the notification's
 * PendingIntent would open.
 */
package cn.com.fentara.android.common.service;

import static cn.com.fentara.android.browser.FentaraHost.texts;
import static cn.com.fentara.android.browser.FentaraHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.imofan.android.basic.notification.MFMessage;

import cn.com.fentara.android.browser.module.launcher.LauncherActivity;
import cn.com.fentara.android.browser.module.main.MainSlidingActivity;
import cn.com.fentara.android.browser.module.offline.OfflineService;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.bbs.PostsActivity;
import cn.com.zalmelia.android.common.config.Config;
import stubs.server.StubServer;

/** Init at launch (offline service, online config) and a push turned into a notification that opens the right screen. */
@RunWith(RobolectricTestRunner.class)
public class PushAndInitTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
		StubServer.reset();
	}

	@Test
	public void launchStartsTheOfflineServiceAndTheOnlineConfigReachesConfig() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// setup() drives the launcher through create, start and resume, so the Activity and
		// services it starts are already recorded on the shadows.
		LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertEquals(MainSlidingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The app can start several services at launch; the loop skips them until OfflineService's
		// intent, and if none comes the next intent is null and the test fails with a
		// NullPointerException.
		Intent service = shadowOf(app).getNextStartedService();
		while (!service.getComponent().getClassName().equals(OfflineService.class.getName())) {
			service = shadowOf(app).getNextStartedService();
		}
		// -1 is the default, so a missing "type" extra fails the assertion instead of matching.
		assertEquals(OfflineService.HAND, service.getIntExtra("type", -1));
		// The online config arrives asynchronously, so waitFor polls until the "ux-plan" entry
		// holds the value StubServer serves.
		waitFor("online config", () -> "2014-01-01".equals(Config.getUrl("ux-plan")));
	}

	static Notification push(String content) {
		Context app = RuntimeEnvironment.getApplication();
		// The message id is "m" plus the content length, e.g. the 11-character text push gets
		// "m11", which the first push test reads back from the intent extra.
		new AlarmPushService.MessageListener().onNotificationReceived(app,
				Arrays.asList(new MFMessage("m" + content.length(), content, System.currentTimeMillis(), "", "", "all")));
		// Every push is read from id 100, so a later push replaces the earlier notification and
		// each call returns the latest one.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
	}

	@Test
	public void aTextPushOpensTheLauncherAndAnEventPushOpensItsTopic() throws Exception {
		Notification text = push("周末车友会活动报名开始");
		// The RemoteViews are applied into a throwaway FrameLayout parent so texts() can walk real
		// views.
		assertTrue(texts(text.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication())))
				.contains("周末车友会活动报名开始"));
		// getSavedIntent returns the Intent wrapped by the notification's PendingIntent, i.e. what
		// a tap would start.
		Intent open = shadowOf(text.contentIntent).getSavedIntent();
		assertEquals(LauncherActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("m11", open.getStringExtra("notification"));

		// A JSON push of type "2" whose url is a known bbs-topic link must open PostsActivity,
		// with "9001" taken from the link's last segment as the "id" extra.
		Notification event = push("{\"type\":\"2\",\"content\":\"精华帖\",\"url\":\"pcautoclub://bbs-topic/9001\"}");
		Intent topic = shadowOf(event.contentIntent).getSavedIntent();
		assertEquals(PostsActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("9001", topic.getStringExtra("id"));
		assertEquals(R.layout.message_notification, event.contentView.getLayoutId());
	}

	/** An event push whose link the app does not know opens the app, not the screen of an earlier push. */
	@Test
	public void anEventPushWithoutAKnownLinkOpensTheLauncher() throws Exception {
		// A push with a known link is sent first, so a topic left over from it would show up in
		// the next notification's intent.
		push("{\"type\":\"2\",\"content\":\"精华帖\",\"url\":\"pcautoclub://bbs-topic/9001\"}");
		Notification event = push("{\"type\":\"2\",\"content\":\"车友会周末聚会\",\"url\":\"\"}");
		Intent open = shadowOf(event.contentIntent).getSavedIntent();
		assertEquals(LauncherActivity.class.getName(), open.getComponent().getClassName());
	}
}
