/*
 * Exercises the main screen's four tabs against the stub server, at a fixed 360x640 dp xhdpi
 * configuration. open() launches twice through AppHost so that the second launch returns the main
 * tabs, then selects a tab. tab() clicks a tab-widget child and idles the main looper. texts()
 * collects the strings under the window's decor view. login() goes from the personal tab's header
 * through LoginActivity. Tests assert which fixture texts appear, are absent, or in what order.
 */
package cn.com.zalmelia.android.browser.module.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.zalmelia.android.browser.AppHost;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.RealTabHost;
import cn.com.zalmelia.android.browser.module.discovery.RankingActivity;
import cn.com.zalmelia.android.browser.module.personal.setting.LoginActivity;
import stubs.server.StubServer;

/** The four tabs of the main screen show what the stub server holds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { RealTabHost.class, RealTabHost.Spec.class })
public class MainTabsTest {
	// Set only by open(); tab, texts and login all dereference it, so each test calls open first.
	private AutoClubMainTabActivity main;

	@BeforeClass
	public static void server() {
		StubServer.start();
		StubServer.reset();
	}

	/** A later start: the main tabs, with the tab at index shown. */
	private void open(int tab) {
		// The first launch gives the guide and is dropped; the cast on the second would fail if it
		// were not the main tabs.
		AppHost.launch();
		main = (AutoClubMainTabActivity) AppHost.launch();
		tab(tab);
	}

	private void tab(int tab) {
		// The index is the child position in the tab widget, 0 to 3; an index out of range yields
		// a null child and throws.
		main.tabHost.getTabWidget().getChildAt(tab).performClick();
		// Idling runs the tab switch's posted work before callers read the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> texts() {
		return AppHost.texts(main.getWindow().getDecorView());
	}

	/** Logs in through the personal tab's header and the login screen, back to the tab showing the nickname. */
	private void login(String user, String password, String nickname) throws Exception {
		// Leaves tab 3 selected; a caller that needs another tab selects it again afterwards, as
		// the logged-in club test does.
		tab(3);
		main.findViewById(R.id.rlayout_header).performClick();
		Activity login = AppHost.next();
		assertTrue(login instanceof LoginActivity);
		((EditText) login.findViewById(R.id.login_editText_account)).setText(user);
		EditText pass = (EditText) login.findViewById(R.id.login_editText_password);
		pass.setText(password);
		pass.requestFocus();
		shadowOf(login).setCurrentFocus(pass); // the window reports the field typed in last
		login.findViewById(R.id.button_login).performClick();
		// Returns only once the nickname is shown, or fails the assertion if until gives false.
		assertTrue(AppHost.until(AppHost.shows(nickname)));
	}

	@Test
	public void clubTabShowsTheClubsOfTheCity() throws Exception {
		open(0);
		// Waits for the first club; the checks after it read the texts at once, with no further
		// wait.
		assertTrue(AppHost.until(AppHost.shows("广州奥迪A4L车友会")));
		assertTrue(texts().contains("广州速腾车友会"));
		assertFalse(texts().contains("北京奥迪Q5车友会"));
	}

	@Test
	public void clubTabShowsTheClubsOfTheLoggedInUser() throws Exception {
		open(0);
		login("dave", "dave000", "大卫");
		tab(0);
		// After login the club tab is expected to list the user's own clubs instead of the city's
		// clubs.
		assertTrue(AppHost.until(AppHost.shows("北京雅阁车友会")));
		assertTrue(texts().contains("北京奥迪Q5车友会"));
		assertFalse(texts().contains("广州奥迪A4L车友会"));
	}

	@Test
	public void forumTabRecommendsTheHotForums() throws Exception {
		open(1);
		assertTrue(AppHost.until(AppHost.shows("自驾游")));
		assertTrue(texts().contains("奥迪A4L论坛"));
		assertTrue(texts().contains("广州论坛"));
		assertFalse(texts().contains("奥迪Q5论坛"));
	}

	@Test
	public void discoveryTabRanksTheClubsByPetrol() throws Exception {
		open(2);
		assertTrue(texts().contains("同城车友会"));
		assertTrue(texts().contains("扫一扫"));
		main.findViewById(R.id.relativelayout_ranking).performClick();
		Activity ranking = AppHost.next();
		assertTrue(ranking instanceof RankingActivity);
		// Waits on the ranking screen's texts before reading them from its own window.
		assertTrue(AppHost.until(AppHost.shows("北京雅阁车友会")));
		List<String> shown = AppHost.texts(ranking.getWindow().getDecorView());
		// The two comparisons require the three clubs to appear top to bottom in this order.
		assertTrue(shown.indexOf("广州奥迪A4L车友会") < shown.indexOf("北京奥迪Q5车友会"));
		assertTrue(shown.indexOf("北京奥迪Q5车友会") < shown.indexOf("广州速腾车友会"));
	}

	@Test
	public void personalTabShowsTheLoggedInUser() throws Exception {
		open(3);
		// Before login the personal tab shows the login prompt.
		assertTrue(texts().contains("点击登录"));
		login("alice", "alice123", "阿丽");
		assertTrue(texts().contains("奥迪A4L"));
	}
}
