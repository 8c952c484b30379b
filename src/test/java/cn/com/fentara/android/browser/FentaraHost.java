package cn.com.fentara.android.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import cn.com.fentara.android.browser.module.FentaraScreens;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.utils.AccountUtils;

/** What the fentara tests share: idle the main looper until a condition holds, read the texts a view shows. */
public final class FentaraHost {
	private FentaraHost() {
	}

	public static void waitFor(String what, Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Logs in through the passport server as the club's AccountUtils does, and waits until the account is saved. */
	public static void login(Activity a, String user, String password) throws Exception {
		AccountUtils.login(a, user, password, new AccountUtils.LoginResult() {
			public void onSuccess(Account account) {
			}

			public void onFailure(int code, String message) {
				throw new AssertionError(message);
			}
		});
		waitFor("login", () -> AccountUtils.isLogin(a));
	}

	/** Builds the Activity the intent names (the next one a screen started), as the host would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Intent intent) throws Exception {
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** The texts of the shown TextViews under v, joined by '|'. */
	public static String texts(View v) {
		StringBuilder b = new StringBuilder();
		for (String text : FentaraScreens.texts(v)) {
			b.append(text).append('|');
		}
		return b.toString();
	}
}
