/*
 * Walks the profile edit screen opened from the avatar on the personal tab. Choosing the camera
 * yields a capture intent and then a crop intent. The test writes each output file itself as a
 * 40x40 JPEG and returns RESULT_OK through the shadow activity. Saving with a new nickname must
 * set the users row's nickname and an image path containing "/upload/". It must also show three
 * more toasts and destroy the screen, and the stored login account must then carry the new display
 * name.
 */
package cn.com.zalmelia.android.browser.module.personal;

import static cn.com.zalmelia.android.browser.module.personal.PersonalHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.zalmelia.android.browser.AppHost;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import stubs.server.StubServer;

/** Changing one's nickname and avatar (camera, then crop) from the personal tab's avatar. */
@RunWith(RobolectricTestRunner.class)
public class ModifyActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
		StubServer.reset();
	}

	/** Plays the other app: writes a picture where it was asked to. */
	static void writePicture(File file) throws Exception {
		// Creates the parent directories first, since the requested path may not exist yet; the
		// bitmap is compressed as JPEG at quality 90.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void newNicknameAndACameraAvatarCroppedAndUploaded() throws Exception {
		login("alice", "alice123");
		AutoClubMainTabActivity main = personalTab();
		click(main, R.id.imageview_avatar);
		final ModifyActivity modify = (ModifyActivity) AppHost.next(); // the host stops it once it finishes

		click(modify, R.id.infor_center_modify_userimage);
		// Option 0 of the picture dialog is the camera, checked by the action of the next intent.
		chooseInDialog(0);
		Intent camera = nextIntent(modify);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The target path comes from the EXTRA_OUTPUT Uri the capture intent carried; the file is
		// written before receiveResult so it exists when the result arrives.
		writePicture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// No data intent: with EXTRA_OUTPUT the picture travels in the file, not in the result.
		shadowOf(modify).receiveResult(camera, Activity.RESULT_OK, null);

		Intent crop = nextIntent(modify);
		assertEquals("android.intent.action.CROP", crop.getAction());
		assertNotNull(crop.getParcelableExtra("image_uri"));
		// The crop target is the "path" extra as directory plus the "name" extra with ".jpg"
		// appended.
		File cropped = new File(crop.getStringExtra("path"), crop.getStringExtra("name") + ".jpg");
		writePicture(cropped);
		// This result does carry data: crop_image_uri pointing at the file just written.
		shadowOf(modify).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop_image_uri", Uri.fromFile(cropped)));

		((EditText) modify.findViewById(R.id.infor_center_modify_username)).setText("阿丽丽");
		// Snapshot taken before save, so the later wait counts only the toasts caused by saving.
		final int toasts = ShadowToast.shownToastCount();
		click(modify, R.id.top_banner_right_bt);
		// The row map is fetched once and re-read inside the callable, so the test passes only if
		// the server updates this same map.
		final Map<String, Object> alice = rows("users", "userName", "alice").get(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "阿丽丽".equals(alice.get("nickname")) && String.valueOf(alice.get("image")).contains("/upload/");
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() >= toasts + 3 && modify.isDestroyed(); // uploading, nickname, avatar
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // no second close of the stopped screen
		// Reads the stored account through the destroyed activity as context.
		assertEquals("阿丽丽", AccountUtils.getLoginAccount(modify).getDisplayName());
	}
}
