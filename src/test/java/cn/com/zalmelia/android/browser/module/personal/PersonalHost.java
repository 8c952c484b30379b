package cn.com.zalmelia.android.browser.module.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.zalmelia.android.browser.AppHost;
import cn.com.zalmelia.android.browser.databases.InfoJoinedClubManager;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import cn.com.zalmelia.android.browser.service.AutoService;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import stubs.server.StubServer;

/** What the personal-tab tests share: signing in, waiting for the stub server, reading and clicking the screen. */
final class PersonalHost {

	private PersonalHost() {
	}

	/** Signs in through the passport server, as the login screen does. */
	static Account login(String user, String password) throws Exception {
		final Account[] out = new Account[1];
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AccountUtils.login(a, user, password, new AccountUtils.LoginResult() {
			public void onSuccess(Account account) {
				out[0] = account;
			}

			public void onFailure(int code, String message) {
				throw new AssertionError(message);
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return out[0] != null;
			}
		});
		return out[0];
	}

	/** What the login screen asks of AutoService after a login: it keeps the clubs the user joined. */
	static void loadJoinedClubs() throws Exception {
		Robolectric.buildService(AutoService.class, new Intent(RuntimeEnvironment.getApplication(), AutoService.class)
				.setAction("cn.com.zalmelia.android.browser.login.success")).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return InfoJoinedClubManager.getInstance(RuntimeEnvironment.getApplication()).getJoinedClubList() != null;
			}
		});
	}

	private static Object hosted;

	/** Starts the app through AppHost once per test (the first start runs the guide). */
	static void host() {
		if (hosted != RuntimeEnvironment.getApplication()) {
			hosted = RuntimeEnvironment.getApplication();
			AppHost.launch();
		}
	}

	/** A later start of the app, on its personal tab as the user taps it. */
	static AutoClubMainTabActivity personalTab() {
		host();
		AutoClubMainTabActivity main = (AutoClubMainTabActivity) AppHost.launch();
		main.setCurTab(3);
		idle();
		return main;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the host and the main looper until the condition holds (answers arrive on worker threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		host();
		if (!AppHost.until(condition)) {
			throw new AssertionError("timed out waiting for the screen");
		}
	}

	/** Waits until the screen shows the text. */
	static void waitText(final Activity a, final String text) throws Exception {
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return texts(a).contains(text);
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("no \"" + text + "\" in " + texts(a));
		}
	}

	static List<String> texts(Activity a) {
		return AppHost.texts(a.getWindow().getDecorView());
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		idle();
	}

	/** Clicks list row i (counting header rows) as the user taps it. */
	static void clickRow(AbsListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		list.performItemClick(row, i, list.getAdapter().getItemId(i));
		idle();
	}

	/** Taps item i of the dialog that shows a list of choices. */
	static void chooseInDialog(int i) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		shadowOf(d).clickOnItem(i);
		idle();
	}

	/** Taps the dialog's button (AlertDialog.BUTTON_POSITIVE ...). */
	static void dialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/** Builds the screen another one started, with the Intent it put. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static Intent nextIntent(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		return intent;
	}

	/** Rows of the stub server's table whose field k equals v. */
	static List<Map<String, Object>> rows(String table, String k, Object v) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : StubServer.table(table)) {
			if (String.valueOf(v).equals(String.valueOf(row.get(k)))) {
				out.add(row);
			}
		}
		return out;
	}

	static Object app() {
		return RuntimeEnvironment.getApplication();
	}
}
