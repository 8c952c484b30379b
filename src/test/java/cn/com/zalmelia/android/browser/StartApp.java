package cn.com.zalmelia.android.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServer;

/**
 * The start command (README "Start"), not part of the test run: with the stub server, Robolectric as
 * the host starts the launcher, runs the splash and starts what it starts: the guide on this first
 * run, the main tab screen on the next start. Prints the visible texts of each screen reached and
 * saves a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { RealTabHost.class, RealTabHost.Spec.class })
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		show("first start", AppHost.launch(), "target/start-guide.png");
		final Activity main = AppHost.launch();
		// the first tab asks the stub server for clubs; wait until its list has rows
		AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.texts(main.getWindow().getDecorView()).size() > 8;
			}
		});
		show("next start", main, "target/start-main.png");
	}

	private static void show(String title, Activity screen, String png) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View decor = screen.getWindow().getDecorView();
		System.out.println("== " + title + ": " + screen.getClass().getName());
		for (String text : AppHost.texts(decor)) {
			System.out.println("  " + text);
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File(png));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  saved " + png);
	}
}
