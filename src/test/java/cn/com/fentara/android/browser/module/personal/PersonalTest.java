/*
 * Checks the personal pages under Robolectric against the stub server. Fragment pages are hosted
 * in a bare FragmentActivity and logins go through the host helper. Each test asserts on the
 * intent a tap starts, including its Posts extra, or on rows the stub server holds. The avatar
 * test runs the pick, crop and upload chain step by step, feeding each started intent's result
 * back into the screen.
 */
package cn.com.fentara.android.browser.module.personal;

import static cn.com.fentara.android.browser.FentaraHost.texts;
import static cn.com.fentara.android.browser.FentaraHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.fentara.android.browser.FentaraHost;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.zalmelia.bbs.post.ZalmeLiaPostActivity;
import cn.com.fentara.android.browser.module.zalmelia.bbs.post.ZalmeLiaPostsActivity;
import cn.com.zalmelia.android.browser.cropphoto.CropImageActivity;
import cn.com.zalmelia.android.browser.model.Posts;
import stubs.server.StubServer;

/** The personal pages (my posts, favourites, a reply's posts, changing the avatar). */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
		StubServer.reset();
	}

	/** A fragment page as its host shows it: in the content of a screen. */
	static FragmentActivity host(Fragment f) {
		// The fragment is added to android.R.id.content and the pending transaction is executed at
		// once, so its view exists when host returns.
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		return a;
	}

	@Test
	public void myPostsListTheUsersTopicsAndOpenOne() throws Exception {
		FragmentActivity a = host(new PersonalHomepageSendPosts());
		FentaraHost.login(a, "alice", "alice123");
		// The fragment was resumed before login, so onResume is called again, and the user's posts
		// are only expected after this second call.
		a.getSupportFragmentManager().findFragmentById(android.R.id.content).onResume();
		ListView list = (ListView) a.findViewById(R.id.personal_homepage_replypost_listview);
		waitFor("my posts", () -> texts(list).contains("A4L首保经验分享"));
		// Only the user's own topics are listed, so a topic by someone else must be absent.
		assertTrue(texts(list), texts(list).contains("周末白云山自驾召集") && !texts(list).contains("川藏线"));
		// Tapping row 0 starts the topic screen with that row's Posts; id 9003 ties the row order
		// to the stub data.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ZalmeLiaPostsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("9003", ((Posts) next.getSerializableExtra("posts")).getId());
	}

	@Test
	public void favouritesMarkARowForDeletingAndAReplyOpensItsPosts() throws Exception {
		FragmentActivity a = host(new PersonalPostsFavorites());
		ListView list = (ListView) a.findViewById(R.id.personal_posts_favorites_listview);
		// populateItems lays out the adapter's rows, so getChildAt can return row 1 without a real
		// layout pass.
		shadowOf(list).populateItems();
		View row = list.getChildAt(1);
		// A long press on row 1 shows that row's cancel mark.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.personal_posts_favorites_cancle).getVisibility());

		// A Posts with only id 9001 set is enough for the reply screen's two links.
		Posts posts = new Posts();
		posts.setId("9001");
		PersonalHomepageSeeReplyPosts see = Robolectric.buildActivity(PersonalHomepageSeeReplyPosts.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonalHomepageSeeReplyPosts.class).putExtra("posts", posts)).setup().get();
		see.findViewById(R.id.personal_original_posts).performClick();
		Intent next = shadowOf(see).getNextStartedActivity();
		assertEquals(ZalmeLiaPostsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("9001", ((Posts) next.getSerializableExtra("posts")).getId());
		// The reply button opens the post screen in reply mode, which its send label shows.
		see.findViewById(R.id.personal_homepage_reply).performClick();
		ZalmeLiaPostActivity reply = FentaraHost.follow(shadowOf(see).getNextStartedActivity());
		assertEquals("回帖", ((TextView) reply.findViewById(R.id.sendTxt)).getText().toString());
	}

	@Test
	public void changesTheAvatarFromAPickedAndCroppedPhoto() throws Exception {
		PersonalModifyHead a = Robolectric.buildActivity(PersonalModifyHead.class).setup().get();
		FentaraHost.login(a, "bob", "bob456");
		a.findViewById(R.id.personal_modifyhead_button).performClick();
		((Button) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.personal_select_photo)).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// A 40 by 30 PNG is written to the cache directory and returned as the picked photo's file
		// uri.
		File photo = new File(a.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		// The pick result makes the screen start an intent with the crop action.
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("android.intent.action.CROP", crop.getAction());
		// The crop screen is built from a copy of the crop intent. Tapping its confirm button sets
		// the result that goes back to the avatar screen.
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, new Intent(crop)).setup().get();
		for (View v : cropper.getWindow().getDecorView().getTouchables()) {
			if (v instanceof Button && "确定".equals(((Button) v).getText().toString())) {
				v.performClick();
			}
		}
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

		// String.valueOf turns a missing image into "null", so any change after upload is
		// detected, including one from no image at all.
		String before = String.valueOf(bob().get("image"));
		a.findViewById(R.id.personal_modifyhead_complete).performClick();
		waitFor("avatar uploaded", () -> !before.equals(String.valueOf(bob().get("image"))));
	}

	/**
	 * Returns the stub users row for the avatar test's account, and fails the test if there is
	 * none.
	 */
	static Map<String, Object> bob() {
		for (Map<String, Object> u : StubServer.table("users")) {
			if ("bob".equals(u.get("userName"))) {
				return u;
			}
		}
		throw new AssertionError("no bob");
	}
}
