/*
 * Drives the personal tab in Robolectric against the stub server, using the PersonalHost helpers
 * to launch the app, sign in and wait for answers that arrive on worker threads. Each test checks
 * what a user would meet: screen texts, toast texts, and the Intents of the screens and services
 * that a screen starts. The stub server is reset only once, before the class, so its data is not
 * restored between these tests.
 */
package cn.com.zalmelia.android.browser.module.personal;

import static cn.com.zalmelia.android.browser.module.personal.PersonalHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.ClubActive;
import cn.com.zalmelia.android.browser.module.autoclub.active.ActiveDetailActivity;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import cn.com.zalmelia.android.browser.module.personal.myfriends.MyFriendsActivity;
import cn.com.zalmelia.android.browser.module.personal.setting.LoginActivity;
import cn.com.zalmelia.android.browser.module.personal.setting.SettingFragmentActivity;
import cn.com.zalmelia.android.browser.service.AutoService;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.config.HttpURLs;
import stubs.server.StubServer;

/** The personal tab: its header and counts, logging in from it, logging out from its settings. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTabTest {

	@BeforeClass
	public static void server() {
		// The server must run before any test signs in, since login goes through it.
		StubServer.start();
		StubServer.reset();
	}

	@Test
	public void homeShowsTheUserTheUnreadCountsAndTheActivitiesViewed() throws Exception {
		// Before login the tab's header shows the login prompt instead of a user.
		final AutoClubMainTabActivity main = personalTab();
		assertTrue(texts(main).contains("点击登录"));

		login("alice", "alice123");
		ClubActive active = new ClubActive();
		active.setActiveId(1);
		// The detail screen is opened after login so that the personal tab, launched again below,
		// has this activity to list among those viewed.
		final ActiveDetailActivity detail = Robolectric.buildActivity(ActiveDetailActivity.class,
				new Intent().putExtra("ClubActive_bean", active)).setup().get();
		waitText(detail, "白云山自驾游");

		// personalTab builds a new main screen, so the header and counts are read with alice
		// signed in.
		AutoClubMainTabActivity again = personalTab();
		waitText(again, "阿丽");
		waitText(again, "白云山自驾游");
		// The three counts come from the stub server's data for alice.
		assertEquals("1", ((TextView) again.findViewById(R.id.textview_private_message_note_count)).getText().toString());
		assertEquals("2", ((TextView) again.findViewById(R.id.textview_system_note_count)).getText().toString());
		assertEquals("2", ((TextView) again.findViewById(R.id.textview_post_reply_count)).getText().toString());
		// clickRow counts header rows, so index 1 is not necessarily the first data row; the
		// started Intent must carry activity 1, the one viewed above.
		clickRow((ListView) again.findViewById(R.id.listview), 1);
		Intent open = nextIntent(again);
		assertEquals(1, ((ClubActive) open.getSerializableExtra("ClubActive_bean")).getActiveId());
	}

	@Test
	public void loginRefusesAWrongPasswordThenOpensTheScreenThatAskedForIt() throws Exception {
		AutoClubMainTabActivity main = personalTab();
		// Tapping a personal entry while logged out opens LoginActivity rather than the friends
		// screen, as next asserts.
		click(main, R.id.rlayout_my_friends);
		final LoginActivity login = next(main, LoginActivity.class);

		click(login, R.id.textView_login_tencent);
		assertEquals("第三方帐号登录暂不可用", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.login_editText_account)).setText("alice");
		EditText password = (EditText) login.findViewById(R.id.login_editText_password);
		password.setText("wrong");
		click(login, R.id.button_login);
		// The login answer arrives on a worker thread, so the test waits for the error toast
		// instead of checking it at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(AccountUtils.isLogin(login));

		password.setText("alice123");
		click(login, R.id.button_login);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// On success the login screen finishes itself; only then is the screen that asked
				// for the login started.
				return login.isFinishing();
			}
		});
		next(login, MyFriendsActivity.class);
		assertEquals("阿丽", AccountUtils.getLoginAccount(login).getDisplayName());
		// The session must also reach the cookie store, or the forum's web pages would not see the
		// login.
		assertEquals("common_session_id=" + AccountUtils.getLoginAccount(login).getSessionId(),
				CookieManager.getInstance().getCookie(HttpURLs.BBS_POSTS)); // the forum's pages get the session
	}

	@Test
	public void logoutFromSettingsEmptiesThePersonalTab() throws Exception {
		// Env.cityId is a static field that outlives this test, so it is saved and restored in
		// finally even when an assertion fails.
		String city = Env.cityId;
		Env.cityId = "440100"; // the city the launcher keeps for the clubs tab
		try {
			logoutUpdatesTheTabs();
		} finally {
			Env.cityId = city;
		}
	}

	private void logoutUpdatesTheTabs() throws Exception {
		login("bob", "bob456");
		ActivityController<AutoClubMainTabActivity> tabs = Robolectric.buildActivity(AutoClubMainTabActivity.class).setup();
		AutoClubMainTabActivity main = tabs.get();
		// Signed in as bob, the clubs tab lists his club and not the logged-out hint.
		waitText(main, "广州速腾车友会");
		assertFalse(texts(main).contains("登录后显示你加入的车友会，先看看这些吧"));
		main.setCurTab(3);
		waitText(main, "老王");
		// Pausing the tabs stands for settings covering them; the resume further down is what lets
		// them show the logged-out state.
		tabs.pause();
		click(main, R.id.imagebutton_setting);
		SettingFragmentActivity settings = next(main, SettingFragmentActivity.class);
		click(settings, R.id.button_logout);
		// Logout asks for confirmation first; the positive button confirms it.
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertEquals("未登录", ((TextView) settings.findViewById(R.id.button_logout)).getText().toString());

		Application app = RuntimeEnvironment.getApplication();
		Intent logout = shadowOf(app).getNextStartedService();
		// Services started earlier are skipped until the one with the logout action.
		while (logout != null && !"cn.com.zalmelia.android.browser.logout".equals(logout.getAction())) {
			logout = shadowOf(app).getNextStartedService();
		}
		// Robolectric records started services without running them, so the test runs AutoService
		// itself with the logout Intent.
		Robolectric.buildService(AutoService.class, logout).create().startCommand(0, 1);
		settings.finish();
		tabs.resume();
		idle();
		assertTrue(texts(main).contains("点击登录"));
		assertFalse(texts(main).contains("老王"));
		// Back on the clubs tab, the logged-out hint replaces the joined clubs.
		main.setCurTab(0);
		waitText(main, "登录后显示你加入的车友会，先看看这些吧");
	}
}
