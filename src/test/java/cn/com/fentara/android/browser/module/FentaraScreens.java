package cn.com.fentara.android.browser.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.db.DBHelper;
import cn.com.zalmelia.android.common.config.Env;
import stubs.server.StubServer;

/** What the tests of the fentara screens share: the Application's part of Env, waiting for the stub server, reading the screen. */
public final class FentaraScreens {

	private FentaraScreens() {
	}

	/** Starts the stub server with its seed data and sets what AutoClubApp sets before a screen runs. */
	public static Application setUp() {
		StubServer.start();
		StubServer.reset();
		Application app = RuntimeEnvironment.getApplication();
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		Env.screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
		Env.screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
		Env.tabHeight = (int) (56 * dm.density);
		Env.downloadDir = new File(app.getFilesDir(), "download");
		Env.downloadDir.mkdirs();
		Env.dbHelper = new DBHelper(app, 400, "FentaraZalmeLia.db", "", "");
		CacheManager.dbHelper = Env.dbHelper;
		return app;
	}

	/** Runs the main looper until the condition holds (answers arrive on worker threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen");
			}
			Thread.sleep(20);
		}
	}

	/** The texts of the shown TextViews under root. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
