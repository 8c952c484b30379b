/*
 * Logs in, opens a forum's post list by intent and follows its write button into the post screen.
 * There it fills the title and the text, puts the first emoji at the caret, and adds photos
 * through the album and camera results. The test plays the other apps itself: it answers the
 * picker, camera and crop requests with receiveResult and writes the JPEG files those apps would
 * write. After moving and deleting cells in the photo grid it sends the post. It then reads the
 * stub server's topics table to check the author, the forum, how the message starts and the order
 * of the image widths.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import static cn.com.zalmelia.android.browser.module.bbs.ForumHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.common.PhotoListActivity;
import stubs.server.StubServer;

/** Writing a new post from a forum's list: title, text with an emoji, two gallery photos and a camera photo (cropped), one moved and one deleted; the server gets the topic with the photos in the grid's order. */
@RunWith(RobolectricTestRunner.class)
public class NewPostTest {

	@BeforeClass
	public static void server() {
		startServer();
	}

	@Test
	public void aPostWithEmojiAndPhotosReachesTheForum() throws Exception {
		// The author id checked at the end, 10001, is the one expected for this login.
		login("alice", "alice123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBSPostListActivity.class);
		intent.putExtra("id", "2001");
		intent.putExtra("bbsName", "广州论坛");
		BBSPostListActivity forum = Robolectric.buildActivity(BBSPostListActivity.class, intent).setup().get();
		forum.findViewById(R.id.post_list_topbanner_imageView_book).performClick();
		PostActivity post = follow(forum, PostActivity.class);

		((EditText) post.findViewById(R.id.titleEt)).setText("洗车打蜡");
		EditText content = (EditText) post.findViewById(R.id.contentEt);
		content.setText("效果不错");
		// The caret sits at 4, the end of the four-character text, so the emoji lands after it and
		// the message starts with the text and then the face.
		content.setSelection(4);
		post.findViewById(R.id.bbs_post_bottom_express).performClick();
		GridView faces = (GridView) post.findViewById(R.id.expressionGv);
		waitFor(() -> faces.getChildCount() > 0);
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		// The expected emoji text is read from the same resource array the grid uses, index 0
		// matching the clicked cell.
		String face = post.getResources().getStringArray(R.array.default_smiley_texts)[0];

		// the keyboard opens on the title and closes again: the photo board takes its height
		View root = post.findViewById(R.id.bbs_post_root);
		// The order matters: a 300 px shrink followed by a 300 px grow.
		root.layout(0, 0, root.getWidth(), root.getHeight() - 300);
		root.layout(0, 0, root.getWidth(), root.getHeight() + 300);
		post.findViewById(R.id.bbs_post_bottom_addphoto).performClick();
		assertTrue(post.findViewById(R.id.choose_add_album).isShown());

		post.findViewById(R.id.choose_add_album).performClick();
		Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(PhotoListActivity.class.getName(), pick.getComponent().getClassName());
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
		// The second argument to jpeg is the width, 10 for a and 20 for b, so the uploaded images
		// can be told apart by width at the end.
		ArrayList<String> chosen = new ArrayList<String>(Arrays.asList(jpeg(new File(dir, "a.jpg"), 10).getPath(),
				jpeg(new File(dir, "b.jpg"), 20).getPath()));
		// The pick is answered with RESULT_CANCELED but still carries the list; the picker itself
		// returns that code, so the post screen must read the list regardless.
		shadowOf(post).receiveResult(pick, Activity.RESULT_CANCELED, new Intent().putExtra("photoList", chosen));

		post.findViewById(R.id.add_by_camera).performClick();
		Intent camera = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's target file comes from the intent's EXTRA_OUTPUT, and a 30 px shot is
		// written there before the result is delivered.
		File shot = jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 30);
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals("android.intent.action.CROP", crop.getAction());
		// The crop request names its target through the "path" and "name" extras; the equality
		// below shows it overwrites the camera's own file.
		File cropped = jpeg(new File(crop.getStringExtra("path"), crop.getStringExtra("name") + ".jpg"), 30);
		assertEquals(shot, cropped);
		shadowOf(post).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop_image_uri", Uri.fromFile(cropped)));

		// the grid shows a, b, shot: drag the shot onto the first cell, then delete b
		final GridView grid = (GridView) post.findViewById(R.id.photo_gv);
		waitFor(() -> grid.getChildCount() == 3);
		// Long-pressing cell 2 (the shot) starts the drag; the move and up events one pixel inside
		// the first cell drop it there.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
		View first = grid.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		grid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, first.getLeft() + 1, first.getTop() + 1, 0));
		grid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, first.getLeft() + 1, first.getTop() + 1, 0));
		// After the drop the grid still has three cells, now in the order shot, a, b.
		waitFor(() -> grid.getChildCount() == 3);
		// Index 2 now holds b (20 px), so deleting it leaves the shot and then a.
		grid.getChildAt(2).findViewById(R.id.add_photo_board_item_del).performClick();
		waitFor(() -> grid.getChildCount() == 2);

		post.findViewById(R.id.sendBtnLayout).performClick();
		waitFor(() -> post.isFinishing());
		Map<String, Object> topic = null;
		// If several rows share the title the last one wins; if none does, topic stays null and
		// the next line fails.
		for (Map<String, Object> row : StubServer.table("topics")) {
			if ("洗车打蜡".equals(row.get("title"))) {
				topic = row;
			}
		}
		assertEquals(10001L, ((Number) topic.get("authorId")).longValue());
		assertEquals(2001L, ((Number) topic.get("forumId")).longValue());
		String message = (String) topic.get("message");
		// The message itself is the failure text, so a mismatch shows what was sent.
		assertTrue(message, message.startsWith("效果不错" + face + "\n"));
		List<Integer> widths = new ArrayList<Integer>();
		Matcher img = Pattern.compile("\\[img\\](.*?)\\[/img\\]").matcher(message);
		while (img.find()) {
			widths.add(widthAt(img.group(1)));
		}
		// The widths follow the order of the [img] tags: 30 (shot) before 10 (a), which shows the
		// grid order was sent and b was removed.
		assertEquals(Arrays.asList(30, 10), widths);
	}
}
