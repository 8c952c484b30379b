/*
 * Builds the image viewer directly from an intent carrying two image URLs and a start position of
 * 0, as a thread would. It then checks the page counter, swipes to the second image and saves it.
 * The saved file's name is a name-based UUID of the second URL, so the test can predict the path.
 * The file's decoded width shows the bytes written belong to that image.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import static cn.com.zalmelia.android.browser.module.bbs.ForumHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.common.ImageShowActivity;
import cn.com.zalmelia.android.common.config.Config;

/** The big-photo viewer as a thread opens it: swiping to the next photo and saving it to the download folder. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

	@BeforeClass
	public static void server() {
		startServer();
	}

	@Test
	public void swipesToTheNextPhotoAndSavesIt() throws Exception {
		String second = "http://upc.motorhub.example/img/t9002.jpg";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageShowActivity.class);
		intent.putExtra("mofang", "论坛-帖子文章插图大图模式");
		intent.putExtra("pos", 0);
		// Two URLs give a total of 2, so the counter reads "1/2" at position 0 and "2/2" after the
		// swipe.
		intent.putStringArrayListExtra("images", new ArrayList<String>(Arrays.asList("http://upc.motorhub.example/img/f1001.png", second)));
		intent.putExtra("channelAdvert", Config.COUNTER_POSTS + "");
		ImageShowActivity viewer = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
		TextView nums = (TextView) viewer.findViewById(R.id.image_show_current_nums);
		assertEquals("1/2", nums.getText().toString());

		((ViewPager) viewer.findViewById(R.id.images_page)).setCurrentItem(1, true);
		// The counter changes with the pager's page change, which can follow the smooth scroll, so
		// it is polled rather than read at once.
		waitFor(() -> "2/2".equals(nums.getText().toString()));
		viewer.findViewById(R.id.image_show_download).performClick();
		// UUID.nameUUIDFromBytes gives the same UUID for the same bytes, so the expected name
		// depends only on the URL.
		File saved = new File(CacheManager.downloadDir, UUID.nameUUIDFromBytes(second.getBytes()) + ".jpg");
		// The toast is awaited before the file is read, so the length and width checks run after
		// the save has reported.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("图片已保存在" + CacheManager.downloadDir, ShadowToast.getTextOfLatestToast());
		assertTrue(saved.length() > 0);
		assertEquals(8, widthAt(saved.toURI().toString()));
	}
}
