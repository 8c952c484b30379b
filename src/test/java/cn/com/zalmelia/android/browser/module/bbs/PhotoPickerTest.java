/*
 * Runs the photo list activity against a content provider registered under the media store's
 * authority, whose query returns whatever cursor the test put in Media.rows. The first test checks
 * that only files under DCIM/Camera appear, that a path passed in the "photoList" extra starts
 * ticked, and that toggling hands back the new list. The second sets "max_count" to 1. It checks
 * that the earlier choice fills the limit without a warning, while a further tick is refused with
 * a toast. Media.rows is static, so each test sets it before creating the provider and building
 * the activity.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import static cn.com.zalmelia.android.browser.module.bbs.ForumHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.common.PhotoListActivity;

/** The photo picker as the post screen opens it: camera photos only, the earlier choice ticked, and the changed choice handed back. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

	@Test
	public void listsShotsAndReturnsTheChosenPaths() throws Exception {
		File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		String a = jpeg(new File(root, "DCIM/Camera/a.jpg"), 12).getPath();
		String b = jpeg(new File(root, "DCIM/Camera/b.jpg"), 14).getPath();
		String other = jpeg(new File(root, "Download/c.jpg"), 16).getPath();
		// the media store's rows: DATA comes back as a blob ending in the string's NUL
		MatrixCursor media = new MatrixCursor(new String[] { MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATA });
		// The rows go in as a, other, b; the grid is expected to show 2 children, so the Download
		// file is left out and b ends up at index 1.
		for (String path : new String[] { a, other, b }) {
			media.addRow(new Object[] { new File(path).getName(), new File(path).length(), (path + "\0").getBytes("UTF-8") });
		}
		Media.rows = media;
		// The rows are set before the provider is created, so the activity's query during setup
		// gets this cursor.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoListActivity.class);
		intent.putExtra("photoList", new ArrayList<String>(Arrays.asList(a)));
		PhotoListActivity picker = Robolectric.buildActivity(PhotoListActivity.class, intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridView);
		waitFor(() -> grid.getChildCount() == 2);
		// a came in through the "photoList" extra, so its box starts checked.
		assertTrue(((CheckBox) grid.getChildAt(0).findViewById(R.id.checkBox)).isChecked());
		// Tapping b's image ticks it, then tapping a's image unticks it, which leaves only b.
		grid.getChildAt(1).findViewById(R.id.photoImg).performClick();
		grid.getChildAt(0).findViewById(R.id.photoImg).performClick();

		picker.findViewById(R.id.selectedBtn).performClick();
		assertTrue(picker.isFinishing());
		// Confirming still returns RESULT_CANCELED, so callers read the list from the result
		// intent, not from the code.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		assertEquals(Arrays.asList(b), shadowOf(picker).getResultIntent().getSerializableExtra("photoList"));
	}

	@Test
	public void atTheLimitATappedBoxStaysClearAndTheChoiceStands() throws Exception {
		File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		String a = jpeg(new File(root, "DCIM/Camera/a.jpg"), 12).getPath();
		String b = jpeg(new File(root, "DCIM/Camera/b.jpg"), 14).getPath();
		MatrixCursor media = new MatrixCursor(new String[] { MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATA });
		// Only two camera rows: a is already chosen and the limit is 1.
		for (String path : new String[] { a, b }) {
			media.addRow(new Object[] { new File(path).getName(), new File(path).length(), (path + "\0").getBytes("UTF-8") });
		}
		Media.rows = media;
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoListActivity.class);
		intent.putExtra("photoList", new ArrayList<String>(Arrays.asList(a)));
		intent.putExtra("max_count", 1);
		PhotoListActivity picker = Robolectric.buildActivity(PhotoListActivity.class, intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridView);
		waitFor(() -> grid.getChildCount() == 2);
		assertNull(ShadowToast.getTextOfLatestToast()); // showing the earlier choice is no attempt to exceed the limit
		CheckBox second = (CheckBox) grid.getChildAt(1).findViewById(R.id.checkBox);
		// The box itself is clicked, not the image; the toast names the limit of 1 and the box is
		// cleared again.
		second.performClick();
		assertEquals("您一次最多只可以选择1张图片", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isChecked());

		picker.findViewById(R.id.selectedBtn).performClick();
		// The refused tick leaves the choice as it was: just a.
		assertEquals(Arrays.asList(a), shadowOf(picker).getResultIntent().getSerializableExtra("photoList"));
	}

	/** The phone's media store (another app) with the rows the test gives it. */
	public static class Media extends ContentProvider {
		/**
		 * Shared by every instance and set by each test before the provider is created; query
		 * returns this same object on every call.
		 */
		static Cursor rows;

		public boolean onCreate() {
			// Returning true reports the provider as ready to serve queries.
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Uri, projection, selection and order are all ignored, so leaving out the non-camera
			// file shown above is done by the app, not here.
			return rows;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Writes change nothing: insert returns null, and delete and update report zero rows.
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
