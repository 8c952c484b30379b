package cn.com.zalmelia.android.browser.module.autoclub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.zalmelia.android.browser.AppHost;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.databases.CityDBManager;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.service.AutoService;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListViewFooter;
import stubs.server.StubServer;

/** The host's part for the club and discovery tests: server, services, waiting, following started screens. */
public final class ClubHost {

	private ClubHost() {
	}

	/** Seed data again, then the app as a user starts it (a later start, past the guide): the main tabs. */
	public static AutoClubMainTabActivity start() throws Exception {
		StubServer.start();
		StubServer.reset();
		AppHost.launch();
		// during the splash the app's service loads the province list (the area pickers read it)
		waitFor(() -> CityDBManager.getInstance(RuntimeEnvironment.getApplication()).getProvince() != null);
		return (AutoClubMainTabActivity) AppHost.launch();
	}

	/** Back on each screen: the host closes them and resumes the one below. */
	public static void back(Activity... screens) throws Exception {
		for (Activity a : screens) {
			a.finish();
			AppHost.until(() -> true);
		}
	}

	/** Lets the host start the services the app asked for. */
	public static void runServices() throws Exception {
		AppHost.until(() -> true);
	}

	/** Logs in through the app's own AccountUtils and tells AutoService, as LoginActivity does. */
	public static void login(Activity activity, String user, String password) throws Exception {
		final List<Object> done = new ArrayList<Object>();
		AccountUtils.login(activity, user, password, new AccountUtils.LoginResult() {
			public void onSuccess(Account account) {
				done.add(account);
			}

			public void onFailure(int code, String message) {
				done.add(message);
			}
		});
		waitFor(() -> !done.isEmpty());
		assertTrue(String.valueOf(done.get(0)), done.get(0) instanceof Account);
		activity.startService(new Intent(activity, AutoService.class).setAction("cn.com.zalmelia.android.browser.login.success"));
		runServices();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the host until the condition holds (answers arrive on worker threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		assertTrue("timed out waiting for the screen", AppHost.until(condition));
	}

	/** The host builds the Activity that from started, which must be an expected. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Activity a = AppHost.next();
		assertTrue("started " + a, expected.isInstance(a));
		return expected.cast(a);
	}

	/** The Intent from last started, which must open expected (for screens the test need not build). */
	public static Intent started(Activity from, Class<?> expected) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started", i != null);
		assertTrue("started " + i.getComponent(), expected.getName().equals(i.getComponent().getClassName()));
		return i;
	}

	/** The clubs tab's row of a club opens its page. */
	public static ClubInfoAndNewsActivity openMyClub(Activity main, String name) throws Exception {
		waitFor(() -> shows(main.findViewById(R.id.newshome_listview), name));
		click(row((AdapterView<?>) main.findViewById(R.id.newshome_listview), name).findViewById(R.id.newshome_item_toplayout));
		return next(main, ClubInfoAndNewsActivity.class);
	}

	public static void click(View v) {
		assertTrue("not shown: " + v, v.isShown());
		v.performClick();
		idle();
	}

	public static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	/** The shown row of list whose texts contain text. */
	public static View row(AdapterView<?> list, String text) {
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + texts(list));
	}

	/** Taps the row of list whose texts contain text. */
	public static void clickRow(AdapterView<?> list, String text) {
		View row = row(list, text);
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		idle();
	}

	/** Taps the shown TextView under root that has this text. */
	public static void clickText(View root, String text) {
		layout(root);
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			click(root);
			return;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (texts(((ViewGroup) root).getChildAt(i)).contains(text)) {
				clickText(((ViewGroup) root).getChildAt(i), text);
				return;
			}
		}
		throw new AssertionError(text + " not in " + texts(root));
	}

	/** The content of the popup window shown last. */
	public static View popup() {
		idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps the list's "more" footer, as a user does at the end of the list. */
	public static void loadMore(ListView list) {
		layout(list);
		for (int i = list.getChildCount() - 1; i >= 0; i--) {
			if (list.getChildAt(i) instanceof PullToRefreshListViewFooter) {
				click(list.getChildAt(i));
				return;
			}
		}
		throw new AssertionError("no more footer shown");
	}

	/** Lays the list out tall enough to show all its rows. */
	public static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 20000);
	}

	public static List<String> texts(View root) {
		return AppHost.texts(root);
	}

	/** Whether a shown TextView under root (laid out first) has exactly this text. */
	public static boolean shows(View root, String text) {
		layout(root);
		return texts(root).contains(text);
	}

	/** Fails unless a shown TextView under root has exactly this text. */
	public static void assertShows(View root, String text) {
		layout(root);
		assertTrue(text + " not in " + texts(root), texts(root).contains(text));
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
