package cn.com.zalmelia.android.browser.module.bbs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import cn.com.fentara.android.browser.FentaraHost;
import cn.com.fentara.android.browser.module.FentaraScreens;
import stubs.server.StubServer;

/** What the forum tests share: waiting for the stub server's answer, following a started screen, reading texts, logging in. */
final class ForumHost {

	private ForumHost() {
	}

	/** Runs the main looper until the condition holds (answers arrive on worker threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		FentaraScreens.waitFor(condition);
	}

	/** Waits until the screen shows the text. */
	static void waitForText(final Activity a, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(a.getWindow().getDecorView()).contains(text);
			}
		});
	}

	/** Builds (created, started, resumed) the Activity that `from` started last, with the Intent it put. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", next);
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The texts of the shown TextViews under root. */
	static List<String> texts(View root) {
		return FentaraScreens.texts(root);
	}

	/** The shown TextView with this text under root, or null. */
	static TextView find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView t = find(((ViewGroup) root).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Taps the row of the list that shows this text, scrolling down to it. */
	static void tapRow(AbsListView list, String text) {
		for (int turn = 0; turn < 20; turn++) {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (find(list.getChildAt(i), text) != null) {
					int pos = list.getFirstVisiblePosition() + i;
					list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
					return;
				}
			}
			list.setSelection(list.getLastVisiblePosition());
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** Taps the list row (in whatever list under root) that shows this text. */
	static void tapItem(View root, String text) {
		View row = find(root, text);
		if (row == null) {
			throw new AssertionError("no row " + text + " in " + texts(root));
		}
		while (!(row.getParent() instanceof AbsListView)) {
			row = (View) row.getParent();
		}
		AbsListView list = (AbsListView) row.getParent();
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
	}

	/** Logs in through the app's own AccountUtils.login and waits for the session. */
	static void login(String user, String password) throws Exception {
		FentaraHost.login(Robolectric.buildActivity(Activity.class).setup().get(), user, password);
	}

	/** Writes a JPEG of the given width (the picture a gallery or camera would hold). */
	static File jpeg(File file, int width) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** The width of the image the server holds at url. */
	static int widthAt(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return BitmapFactory.decodeStream(in).getWidth();
		} finally {
			in.close();
		}
	}

	static void startServer() {
		StubServer.start();
		StubServer.reset();
	}
}
