/*
 * Checks edge paths of the forum screens against the stub server, which is reset before each test.
 * They cover a send whose photo upload is refused, the post search while the night flag is set,
 * and a floor reply cancelled mid-send followed by one that succeeds. Screens are built directly
 * with Robolectric from the Intents they expect. Outcomes are read from toasts, dialogs and the
 * server's topic and reply rows.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import static cn.com.zalmelia.android.browser.module.bbs.ForumHost.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.common.config.Env;
import stubs.server.StubServer;

/** Branches the forum screens rest on: a refused photo upload, the post search in night mode, a cancelled floor reply. */
@RunWith(RobolectricTestRunner.class)
public class ForumBranchesTest {

	/**
	 * Runs before every test, so each test starts with a freshly reset server.
	 */
	@Before
	public void server() {
		startServer();
	}

	@Test
	public void aRefusedPhotoUploadEndsTheSendWithAFailure() throws Exception {
		login("alice", "alice123");
		Bundle bundle = new Bundle();
		bundle.putInt("sendType", PostActivity.TYPE_SNED_POSTS);
		bundle.putString("bbsId", "2001");
		PostActivity post = Robolectric.buildActivity(PostActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PostActivity.class).putExtra("bundle", bundle)).setup().get();
		((EditText) post.findViewById(R.id.titleEt)).setText("二手轮毂");
		((EditText) post.findViewById(R.id.contentEt)).setText("九成新");
		post.findViewById(R.id.choose_add_album).performClick();
		// A 12-pixel-wide JPEG is written to the app's external DCIM folder and handed back as the
		// picker's photoList, as if it had been chosen from the album.
		File photo = jpeg(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), "d.jpg"), 12);
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED,
				new Intent().putExtra("photoList", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		StubServer.reset(); // the server no longer knows the session: the upload is refused

		post.findViewById(R.id.sendBtnLayout).performClick();
		waitFor(() -> "发表失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the progress dialog is gone, the editor stays open for another try,
		// and no topic with the title reached the server.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(post.isFinishing());
		for (Map<String, Object> t : StubServer.table("topics")) {
			assertFalse("二手轮毂".equals(t.get("title")));
		}
	}

	@Test
	public void nightModePostSearchShowsItsRows() throws Exception {
		// Env.isNightMode is a static flag, so the finally block clears it for the tests that run
		// after this one.
		Env.isNightMode = true;
		try {
			BBSSearchActivity search = Robolectric.buildActivity(BBSSearchActivity.class).setup().get();
			((EditText) search.findViewById(R.id.edittext_search)).setText("自驾");
			find(search.findViewById(R.id.indicator), "搜帖子").performClick();
			waitForText(search, "川藏线自驾攻略");
			waitForText(search, "周末白云山自驾召集");
		} finally {
			Env.isNightMode = false;
		}
	}

	@Test
	public void aCancelledFloorReplyLeavesTheNextOneToBeSent() throws Exception {
		login("bob", "bob456");
		PostsActivity thread = Robolectric.buildActivity(PostsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PostsActivity.class).putExtra("id", "9001")).setup().get();
		waitFor(() -> ThreadTest.html(thread).contains("感谢分享"));
		ThreadTest.replyToFloorWithPhoto(thread, "第一次", "e.jpg");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog sending = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The negative button of the sending dialog cancels the first reply while it is still
		// being sent.
		sending.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !sending.isShowing());
		ThreadTest.replyToFloorWithPhoto(thread, "再试一次", "f.jpg");
		waitFor(() -> ThreadTest.reply("再试一次") != null);
		// The [img] tag in the stored message shows the second photo was uploaded and attached
		// after the cancelled attempt.
		assertTrue(String.valueOf(ThreadTest.reply("再试一次").get("message")).contains("[img]"));
	}
}
