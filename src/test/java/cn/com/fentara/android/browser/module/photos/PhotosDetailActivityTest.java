/*
 * Builds the photo set screen from an intent carrying its catalog url, photo count, name and id,
 * after FentaraScreens.setUp prepares the application, and then polls until the loading cover
 * hides. The test checks the pager and thumbnail counts, that the thumbnail list jumps the pager,
 * and that the download button writes the shown photo to Env.downloadDir.
 */
package cn.com.fentara.android.browser.module.photos;

import static cn.com.fentara.android.browser.module.FentaraScreens.texts;
import static cn.com.fentara.android.browser.module.FentaraScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.FentaraScreens;
import cn.com.zalmelia.android.common.config.Env;

/** A photo set opens from the url its starter puts, pages through the server's photos, lists them and saves one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotosDetailActivityTest {

	private PhotosDetailActivity activity;

	@Before
	public void setUp() {
		// setUp runs before every test, so each test gets a fresh application and screen.
		Application app = FentaraScreens.setUp();
		Intent intent = new Intent(app, PhotosDetailActivity.class);
		intent.putExtra("url", "http://api.example/v2/photos/catalog/11");
		intent.putExtra("photosCount", 3);
		intent.putExtra("catalogName", "奥迪A4L实拍");
		intent.putExtra("id", "11");
		activity = Robolectric.buildActivity(PhotosDetailActivity.class, intent).setup().get();
	}

	@Test
	public void setLoadsListsAndSavesThePhotoShown() throws Exception {
		final View cover = activity.findViewById(R.id.photos_detail_image_background);
		// The cover turning GONE marks the photos as loaded, and the adapters are only counted
		// after that.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cover.getVisibility() == View.GONE;
			}
		});
		ViewPager pager = (ViewPager) activity.findViewById(R.id.photos_viewpager);
		// Both the pager and the thumbnail list hold all three photos.
		assertEquals(3, pager.getAdapter().getCount());
		ListView thumbs = (ListView) activity.findViewById(R.id.photos_detail_listview);
		assertEquals(3, thumbs.getAdapter().getCount());

		// the thumbnail list opens on "all" and jumps the pager to the tapped photo
		activity.findViewById(R.id.photos_detail_image_all).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.photos_detail_listview_layout).getVisibility());
		// Item 2 is the third photo: the pager moves to index 2 and the list closes.
		thumbs.performItemClick(null, 2, 2);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.GONE, activity.findViewById(R.id.photos_detail_listview_layout).getVisibility());

		activity.findViewById(R.id.photos_detail_image_download).performClick();
		// The photo shown after the jump is expected under this name. A positive length means
		// bytes were written, not just an empty file created.
		final File saved = new File(Env.downloadDir, "A4L尾部_03.jpg");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return saved.length() > 0;
			}
		});
		// The toast naming the save location is polled on its own, because it may come after the
		// file.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("已保存在");
			}
		});
	}
}
