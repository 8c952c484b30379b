/*
 * Runs the post screen on the stub server's topic 9001 through its web view. It reads the HTML
 * last passed to loadDataWithBaseURL, and taps links by calling the web view client's
 * shouldOverrideUrlLoading directly. The main test first adds ten replies so the thread spans two
 * pages. It then goes through page choice, the author-only switch, collecting and sharing,
 * refresh, two replies and two links. Later steps rely on what earlier ones leave behind, such as
 * the popup's page list and the floor reply. The reply and bobCollected helpers scan the server's
 * tables for user 10002 on topic 9001. The two shorter tests open the screen by intent with id
 * 9001.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import static cn.com.zalmelia.android.browser.module.bbs.ForumHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.common.ImageShowActivity;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.zalmelia.android.common.widget.refreshwebview.PullToPageWebView;
import stubs.server.StubServer;

/**
 * Reading a thread opened from its forum: the page popup, the only-the-author switch, collecting and
 * sharing it from the menu, refreshing from the bottom bar, replying to the post with an emoji and to a
 * floor with a photo, then the photo's big view and the forum link.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadTest {

	@BeforeClass
	public static void server() {
		startServer();
	}

	@Test
	public void pagesSwitchCollectRepliesAndLinks() throws Exception {
		for (int i = 0; i < 10; i++) { // ten more floors by carol: the thread has two pages
			Map<String, Object> r = new HashMap<String, Object>();
			// Reply ids run 100 to 109, and the last message, "顶9", marks the second page.
			r.put("replyId", 100 + i);
			r.put("topicId", 9001L);
			r.put("authorId", 10003L);
			r.put("message", "顶" + i);
			r.put("replyToId", 0L);
			r.put("createAt", System.currentTimeMillis());
			StubServer.table("replies").add(r);
		}
		login("bob", "bob456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBSPostListActivity.class);
		intent.putExtra("id", "1001");
		intent.putExtra("bbsName", "奥迪A4L论坛");
		BBSPostListActivity forum = Robolectric.buildActivity(BBSPostListActivity.class, intent).setup().get();
		waitForText(forum, "A4L首保经验分享");
		tapRow((PullToRefreshListView) forum.findViewById(R.id.post_list_listview), "A4L首保经验分享");
		final PostsActivity thread = follow(forum, PostsActivity.class);
		final TextView page = (TextView) thread.findViewById(R.id.page_num_txt);
		// Both must hold: the counter alone does not show that the page's HTML has arrived.
		waitFor(() -> page.getText().toString().equals("1/2") && html(thread).contains("感谢分享"));

		thread.findViewById(R.id.pageup_layout).performClick();
		// The page chooser is a popup window, reached through the application's latest popup
		// rather than the activity's views.
		ListView pages = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pageNumListView);
		waitFor(() -> pages.getChildCount() == 2);
		// Row index 1 is page 2.
		pages.performItemClick(pages.getChildAt(1), 1, 1);
		waitFor(() -> page.getText().toString().equals("2/2") && html(thread).contains("顶9"));

		((ViewGroup) thread.findViewById(R.id.switchBtnContainer)).getChildAt(0).performClick();
		waitFor(() -> !html(thread).contains("感谢分享") && html(thread).contains("首保在4S店做"));
		((ViewGroup) thread.findViewById(R.id.switchBtnContainer)).getChildAt(0).performClick();
		waitFor(() -> html(thread).contains("感谢分享"));

		thread.findViewById(R.id.menuBtn).performClick();
		// menu is taken once and used again after the second open below, so the test expects the
		// same content view to be shown again.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.information_article_collection_layout).performClick();
		// The label changes to "取消收藏" once the collect has been answered, after which the
		// favorites table must hold the topic.
		waitFor(() -> "取消收藏".equals(((TextView) menu.findViewById(R.id.information_article_collection_text)).getText().toString()));
		assertTrue(bobCollected(9001));
		thread.findViewById(R.id.menuBtn).performClick();
		assertTrue(menu.findViewById(R.id.information_article_share_layout).isShown());
		menu.findViewById(R.id.information_article_share_layout).performClick();
		assertFalse(ShadowLog.getLogsForTag("MFSns").isEmpty()); // the share stand-in was handed the thread
		thread.findViewById(R.id.refresh_layout).performClick(); // refresh sits in the bottom bar, not the menu
		waitFor(() -> !thread.findViewById(R.id.progressBar).isShown());

		// reply to the post: touching the box starts it, then text and an emoji
		EditText box = (EditText) thread.findViewById(R.id.bbs_posts_bottom_edittext);
		long t = SystemClock.uptimeMillis();
		// The touch down comes before the text, so the box is in reply mode when "同感" is entered.
		box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		box.setText("同感");
		// The caret at 2, the end of "同感", puts the emoji right after the text, which is what
		// reply() matches.
		box.setSelection(2);
		thread.findViewById(R.id.bbs_posts_bottom_express).performClick();
		GridView faces = (GridView) thread.findViewById(R.id.expressionGv);
		waitFor(() -> faces.getChildCount() > 0);
		// Index 1 picks the second emoji; the expected text is read from the same resource array.
		faces.performItemClick(faces.getChildAt(1), 1, 1);
		String face = thread.getResources().getStringArray(R.array.default_smiley_texts)[1];
		thread.findViewById(R.id.bbs_posts_bottom_sendtxt).performClick();
		waitFor(() -> reply("同感" + face) != null);

		// reply to floor 2 (reply 1) with a gallery photo
		replyToFloorWithPhoto(thread, "真漂亮", "c.jpg");
		// The hint shows the floor taken from the tapped reply link, floor 2.
		assertEquals("回复2楼:", box.getHint().toString());
		waitFor(() -> reply("真漂亮") != null);
		Map<String, Object> floorReply = reply("真漂亮");
		// replyToId 1 is the floorId of the link tapped in replyToFloorWithPhoto.
		assertEquals(1L, ((Number) floorReply.get("replyToId")).longValue());
		Matcher img = Pattern.compile("\\[img\\](.*?)\\[/img\\]").matcher((String) floorReply.get("message"));
		assertTrue(img.find());
		// 16 is the width of the photo written by replyToFloorWithPhoto, so this is the uploaded
		// gallery photo.
		assertEquals(16, widthAt(img.group(1)));

		// on the last page, the new floor's photo opens the big view; the forum link opens the forum
		thread.findViewById(R.id.pageup_layout).performClick();
		// pages is the list found in the first popup, used again after reopening it; index 1
		// returns to page 2, where the new floor appears.
		pages.performItemClick(pages.getChildAt(1), 1, 1);
		waitFor(() -> html(thread).contains("真漂亮"));
		tap(thread, link(thread, "pcaction://big-photo\\?data=[^\"]*"));
		Intent big = shadowOf(thread).getNextStartedActivity();
		assertEquals(ImageShowActivity.class.getName(), big.getComponent().getClassName());
		// img still holds the match from the floor reply, so the big view must get exactly that
		// image URL.
		assertEquals(Arrays.asList(img.group(1)), big.getStringArrayListExtra("images"));
		tap(thread, link(thread, "pcautobrowser://bbs-topics/\\d+"));
		Intent list = shadowOf(thread).getNextStartedActivity();
		assertEquals(BBSPostListActivity.class.getName(), list.getComponent().getClassName());
		// The forum link must open the post list of forum "1001", the forum the thread was opened
		// from.
		assertEquals("1001", list.getStringExtra("id"));
	}

	@Test
	public void aLinkNamingReplyWithoutAFloorOpensAsALink() throws Exception {
		PostsActivity thread = Robolectric.buildActivity(PostsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PostsActivity.class).putExtra("id", "9001")).setup().get();
		waitFor(() -> html(thread).contains("感谢分享"));
		// A plain link whose path contains "reply" but carries no floor id.
		tap(thread, "http://www.forum.example/help/reply.html");
		assertEquals("http://www.forum.example/help/reply.html", shadowOf(web(thread)).getLastLoadedUrl());
		// The reply cover stays hidden, so the link is treated as a page to load, not as a floor
		// reply.
		assertFalse(thread.findViewById(R.id.reply_floor_cover_layer).isShown());
	}

	/** A pull down that the finger drags back above where it started shows no header. */
	@Test
	public void aPullDownDraggedBackAboveItsStartShowsNoHeader() throws Exception {
		PostsActivity thread = Robolectric.buildActivity(PostsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PostsActivity.class).putExtra("id", "9001")).setup().get();
		waitFor(() -> html(thread).contains("感谢分享"));
		View pull = thread.findViewById(R.id.webview);
		// The touch slop comes from the view configuration, so the moves count as drags whatever
		// the density.
		int start = 300, slop = ViewConfiguration.get(thread).getScaledTouchSlop();
		// Down at 300, moves down by 2 and then 4 slops, then a move to -300, far above the start.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, start }, { MotionEvent.ACTION_MOVE, start + 2 * slop },
				{ MotionEvent.ACTION_MOVE, start + 4 * slop }, { MotionEvent.ACTION_MOVE, -start } }) {
			long t = SystemClock.uptimeMillis();
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, step[1], 0));
		}
		// A scroll of 0 means no header was left pulled into view.
		assertEquals(0, pull.getScrollY());
	}

	/** Replies to floor 2 with a 16 px wide gallery photo: the keyboard opens and closes once, then the photo board. */
	static void replyToFloorWithPhoto(PostsActivity thread, String text, String photoName) throws Exception {
		// The pattern matches the &amp; as it appears in the HTML; replace turns it back into the
		// URL the client would receive.
		tap(thread, link(thread, "pcautobrowser://reply\\?floorId=1&amp;floorNum=2").replace("&amp;", "&"));
		View root = thread.findViewById(R.id.root_layout);
		// A 300 px shrink followed by a 300 px grow plays the keyboard opening and closing before
		// the photo board is opened.
		root.layout(0, 0, root.getWidth(), root.getHeight() - 300);
		root.layout(0, 0, root.getWidth(), root.getHeight() + 300);
		thread.findViewById(R.id.bbs_posts_bottom_addphoto_layout).performClick();
		thread.findViewById(R.id.choose_add_album).performClick();
		Intent pick = shadowOf(thread).getNextStartedActivityForResult().intent;
		File photo = jpeg(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), photoName), 16);
		// The album pick is answered with RESULT_CANCELED plus the list, as the picker itself
		// returns.
		shadowOf(thread).receiveResult(pick, Activity.RESULT_CANCELED,
				new Intent().putExtra("photoList", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		((EditText) thread.findViewById(R.id.bbs_posts_bottom_edittext)).setText(text);
		thread.findViewById(R.id.bbs_posts_bottom_sendtxt).performClick();
	}

	static WebView web(PostsActivity thread) {
		// The pull wrapper holds the WebView that every HTML read and link tap goes through.
		return ((PullToPageWebView) thread.findViewById(R.id.webview)).getLoadableView();
	}

	static String html(PostsActivity thread) {
		// Returns an empty string until some data has been loaded, so contains checks inside waits
		// stay false instead of throwing.
		return shadowOf(web(thread)).getLastLoadDataWithBaseURL() == null ? ""
				: shadowOf(web(thread)).getLastLoadDataWithBaseURL().data;
	}

	/** The first link in the shown page whose href matches. */
	static String link(PostsActivity thread, String href) {
		// The href argument is inserted as a regex, and group 1 is the whole matched href; the
		// test fails, naming the pattern, if no link matches.
		Matcher m = Pattern.compile("href=\"(" + href + ")\"").matcher(html(thread));
		assertTrue(href, m.find());
		return m.group(1);
	}

	/** A tap on a link of the page: the WebView asks the screen's client first. */
	static void tap(PostsActivity thread, String url) {
		// Only the client's decision is exercised; its return value is ignored, so nothing loads
		// unless the client itself starts a load.
		shadowOf(web(thread)).getWebViewClient().shouldOverrideUrlLoading(web(thread), url);
	}

	static boolean bobCollected(long topicId) {
		// userId and targetId are compared as strings, so Long and Integer values in the table
		// both match.
		for (Map<String, Object> f : StubServer.table("favorites")) {
			if ("topic".equals(f.get("kind")) && String.valueOf(f.get("userId")).equals("10002")
					&& String.valueOf(f.get("targetId")).equals(String.valueOf(topicId))) {
				return true;
			}
		}
		return false;
	}

	static Map<String, Object> reply(String start) {
		// Returns the first reply by user 10002 on topic 9001 whose message starts with the given
		// text, or null; the waits poll it until the sent reply appears.
		for (Map<String, Object> r : StubServer.table("replies")) {
			if (String.valueOf(r.get("authorId")).equals("10002") && String.valueOf(r.get("message")).startsWith(start)
					&& String.valueOf(r.get("topicId")).equals("9001")) {
				return r;
			}
		}
		return null;
	}
}
