package cn.com.zalmelia.android.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import cn.com.zalmelia.android.browser.module.launcher.LauncherActivity;

/**
 * The host's part, for the tests and the start command: starts the launcher and the Activities
 * and Services the app asks for, pauses the screen below a new one and resumes it when the one on
 * top finishes, and runs the main looper while the stub server's answers come in.
 */
public class AppHost {
	private static final LinkedList<ActivityController<? extends Activity>> screens = new LinkedList<ActivityController<? extends Activity>>();
	private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
	private static Application app;

	/** Starts LauncherActivity, lets the splash run its course and starts the Activity it started. */
	public static Activity launch() {
		show(Robolectric.buildActivity(LauncherActivity.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		return next();
	}

	/** Starts the Activity the app last asked for (null if none). */
	public static Activity next() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : show(Robolectric.buildActivity(type(intent, Activity.class), intent));
	}

	/** The application of this test; the host's screens and services of an earlier one are forgotten. */
	private static Application app() {
		if (app != RuntimeEnvironment.getApplication()) {
			app = RuntimeEnvironment.getApplication();
			screens.clear();
			services.clear();
		}
		return app;
	}

	private static Activity show(ActivityController<? extends Activity> screen) {
		app();
		if (!screens.isEmpty()) {
			if (screens.peek().get().isFinishing()) {
				screens.pop().pause().stop().destroy();
			} else {
				screens.peek().pause().stop();
			}
		}
		screens.push(screen);
		return screen.setup().get();
	}

	/** One round of the host's work: start the services the app started, close finished screens. */
	private static void work() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> cls = type(intent, Service.class);
			if (!services.containsKey(cls)) {
				services.put(cls, Robolectric.buildService(cls, intent).create());
			}
			services.get(cls).withIntent(intent).startCommand(0, 1);
		}
		while (!screens.isEmpty() && screens.peek().get().isFinishing() && screens.size() > 1) {
			screens.pop().pause().stop().destroy();
			screens.peek().restart().resume();
		}
	}

	private static <T> Class<? extends T> type(Intent intent, Class<T> base) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(base);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the host and the main looper with its clock until cond holds, at most a minute. */
	public static boolean until(Callable<Boolean> cond) throws Exception {
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end;) {
			work();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (cond.call()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	/** The texts of the shown TextViews under v, in layout order (a view laid out with no height shows nothing). */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown() || (v.isLaidOut() && v.getHeight() == 0)) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Holds once the top screen shows text. */
	public static Callable<Boolean> shows(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return texts(screens.peek().get().getWindow().getDecorView()).contains(text);
			}
		};
	}
}
