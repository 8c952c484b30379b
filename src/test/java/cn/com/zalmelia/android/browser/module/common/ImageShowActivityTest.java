/*
 * Checks that the image viewer, started with two photo URLs and position 1, labels itself "2/2"
 * and then shows a decoded bitmap 8 pixels wide. The stub server is started and reset once for the
 * class. Before building the screen, the test assigns CacheManager's static dbHelper. It then
 * pumps the main looper until the photo arrives, and reads the photo through HackyViewPagerPage,
 * which scans the pager's current child pages.
 */
package cn.com.zalmelia.android.browser.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.zalmelia.android.browser.R;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.db.DBHelper;
import stubs.server.StubServer;

/** The big-photo viewer (a BaseMultiImgActivity) shows the photos of the intent, fetched from the server through the base screen's imageFetcher. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageShowActivityTest {

	/**
	 * Runs once before any test in the class; start must come before reset.
	 */
	@BeforeClass
	public static void startServer() {
		StubServer.start();
		StubServer.reset();
	}

	@Test
	public void opensOnTheGivenPhotoAndShowsItFromTheServer() throws Exception {
		// Assigned before buildActivity so the helper is already in place when setup runs the
		// screen's lifecycle; the field is static, so the value outlives this test.
		CacheManager.dbHelper = new DBHelper(RuntimeEnvironment.getApplication(), 400, "FentaraZalmeLia.db", "", "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageShowActivity.class);
		intent.putStringArrayListExtra("images", new ArrayList<String>(Arrays.asList(
				"http://upc.motorhub.example/img/head10001.png", "http://upc.motorhub.example/img/head10002.png")));
		// Position is zero-based, so 1 selects the second of the two URLs and the counter reads
		// 1+1 over 2, "2/2".
		intent.putExtra("pos", 1);
		intent.putExtra("isCounter", false);
		ImageShowActivity activity = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();

		assertEquals("2/2", ((TextView) activity.findViewById(R.id.image_show_current_nums)).getText().toString());
		HackyViewPagerPage page = new HackyViewPagerPage(activity);
		// Polls at most 500 rounds of idle plus a 10 ms sleep, about 5 s, and stops early once a
		// BitmapDrawable is shown; the sleep lets other threads progress while idle runs whatever
		// they posted to the main looper.
		for (int i = 0; i < 500 && !(page.photo().getDrawable() instanceof BitmapDrawable); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Separate from the width check so a timed-out load fails with its own message.
		assertTrue("the photo did not load", page.photo().getDrawable() instanceof BitmapDrawable);
		assertEquals(8, ((BitmapDrawable) page.photo().getDrawable()).getBitmap().getWidth());
	}

	/** The page the pager shows now (pages are added in the order the pager builds them). */
	static class HackyViewPagerPage {
		/**
		 * Looked up once in the constructor; photo() reads the pager's children on every call, so
		 * pages added later are seen.
		 */
		private final android.support.v4.view.ViewPager pager;

		HackyViewPagerPage(ImageShowActivity activity) {
			pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.images_page);
		}

		/**
		 * Returns the photo view of the first child holding a BitmapDrawable, else that of the
		 * last child; with two children and neither loaded, the second one's view comes back. An
		 * empty pager throws.
		 */
		ImageView photo() {
			for (int i = 0; i < pager.getChildCount(); i++) {
				// Every child page must contain this view id, otherwise findViewById gives null
				// and the next line throws.
				ImageView photo = (ImageView) pager.getChildAt(i).findViewById(R.id.photos_gridview_detail_big_image);
				if (photo.getDrawable() instanceof BitmapDrawable || i == pager.getChildCount() - 1) {
					return photo;
				}
			}
			throw new AssertionError("no page");
		}
	}
}
