/*
 * Logs seeded users in through AccountUtils against the stub passport routes and checks what
 * AccountUtils keeps: the login state, the account, and a session id equal to the user's sid in
 * the server's users table. One test then asks for unread counts with that session. The other logs
 * out and runs the service that logout starts, with the very intent it was given, counting
 * LogoutEvents on the event bus. Callbacks append to one results list in arrival order, so tests
 * read it by position, and the server is started and reset once for the class.
 */
package cn.com.zalmelia.android.browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.db.DBHelper;
import cn.com.zalmelia.android.browser.databases.AutoClubDBProvider;
import cn.com.zalmelia.android.browser.databases.DBTable;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.model.event.LogoutEvent;
import cn.com.zalmelia.android.browser.service.AutoService;
import cn.com.zalmelia.android.common.config.BusProvider;
import stubs.server.StubServer;

/** Password login against the passport server, the session it keeps, and logout reaching AutoService. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountUtilsTest {

	private Application app;
	private final List<Object> results = new ArrayList<Object>();

	@BeforeClass
	public static void startServer() {
		StubServer.start();
		StubServer.reset();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		CacheManager.dbHelper = new DBHelper(app, 400, "FentaraZalmeLia.db", "", "");
	}

	/** Idles the main looper until n results have arrived. */
	static void await(List<?> results, int n) throws InterruptedException {
		for (int i = 0; i < 500 && results.size() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// After up to 500 idle-and-sleep rounds, about 5 s, the list must hold exactly n, so extra
		// results fail too.
		assertEquals(n, results.size());
	}

	private void login(String user, String password) throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int n = results.size();
		AccountUtils.login(activity, user, password, new AccountUtils.LoginResult() {
			@Override
			public void onSuccess(Account account) {
				results.add(account);
			}

			@Override
			public void onFailure(int code, String message) {
				// Failures are kept as code and message joined by a colon, so a test can check
				// both at once.
				results.add(code + ":" + message);
			}
		});
		await(results, n + 1);
	}

	/**
	 * Reads the user's sid straight from the stub server's users table; gives null for an unknown
	 * name.
	 */
	static String sid(String userName) {
		for (Map<String, Object> u : StubServer.table("users")) {
			if (userName.equals(u.get("userName"))) {
				return String.valueOf(u.get("sid"));
			}
		}
		return null;
	}

	@Test
	public void wrongPasswordIsRefusedAndRightOneKeepsTheSessionForLaterRequests() throws Exception {
		login("alice", "nope");
		assertEquals("1:用户名或密码错误", results.get(0));
		assertFalse(AccountUtils.isLogin(app));
		assertNull(AccountUtils.getLoginAccount(app));

		login("alice", "alice123");
		Account account = (Account) results.get(1);
		assertEquals("10001", account.getUserId());
		assertEquals("阿丽", account.getDisplayName());
		assertTrue(AccountUtils.isLogin(app));
		// The kept session id must be the very sid the server handed out at login.
		assertEquals(sid("alice"), AccountUtils.getLoginAccount(app).getSessionId());
		assertEquals("阿丽", AccountUtils.getUserName(app));

		// the personal tab's unread counts are asked for with the kept session
		NewMsgCountUtil.getTagNum(app, new AsyncDownloadUtils.JsonHttpHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				results.add(response);
			}
		});
		// Three results are expected now: the refusal, the account and this reply. The unread
		// counts land in NewMsgCountUtil's static fields.
		await(results, 3);
		assertEquals(1, NewMsgCountUtil.messageCount);
		assertEquals(2, NewMsgCountUtil.systemNoticeCount);
	}

	@Test
	public void logoutClearsTheSessionAndAutoServicePostsLogoutEvent() throws Exception {
		login("bob", "bob456");
		assertTrue(AccountUtils.isLogin(app));

		AccountUtils.loginOut(app);
		assertFalse(AccountUtils.isLogin(app));
		// loginOut starts AutoService with a logout action; the test takes that intent from the
		// shadow application and runs the service with it below.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("cn.com.zalmelia.android.browser.logout", started.getAction());
		assertEquals(AutoService.class.getName(), started.getComponent().getClassName());

		Robolectric.setupContentProvider(AutoClubDBProvider.class, DBTable.AUTHORITY);
		LogoutSubscriber subscriber = new LogoutSubscriber();
		BusProvider.getEventBusInstance().register(subscriber);
		try {
			// The subscriber is unregistered in finally, so a failed start does not leave it on
			// the shared bus for other tests.
			Robolectric.buildService(AutoService.class, started).create().startCommand(0, 1);
		} finally {
			BusProvider.getEventBusInstance().unregister(subscriber);
		}
		assertEquals(1, subscriber.events);
	}

	/**
	 * Counts LogoutEvents delivered by the bus; one logout must give exactly one.
	 */
	public static class LogoutSubscriber {
		int events;

		public void onEvent(LogoutEvent event) {
			events++;
		}
	}
}
