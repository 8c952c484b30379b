/*
 * Opens a forum's post list as a logged-in user and checks the three titles of the first load. It
 * then uses the slider and two filter tabs to change which posts show and in what order. Clicking
 * the collect star twice adds and then removes a forum favorite, checked in the stub server's
 * favorites table for user 10002. The titles helper reads only the rows on screen, so every check
 * waits for the list to redraw.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import static cn.com.zalmelia.android.browser.module.bbs.ForumHost.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.zalmelia.android.browser.R;
import stubs.server.StubServer;

/** A forum's post list: its three filters, and a logged-in user collecting then uncollecting the forum on the server. */
@RunWith(RobolectricTestRunner.class)
public class PostListTest {

	@BeforeClass
	public static void server() {
		startServer();
	}

	@Test
	public void filtersReorderTheListAndTheStarCollectsTheForum() throws Exception {
		login("bob", "bob456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBSPostListActivity.class);
		intent.putExtra("id", "1001");
		intent.putExtra("bbsName", "奥迪A4L论坛");
		final BBSPostListActivity list = Robolectric.buildActivity(BBSPostListActivity.class, intent).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.post_list_listview);
		// The list fills asynchronously; waiting for three titles avoids comparing a half-loaded
		// list.
		waitFor(() -> titles(rows).size() == 3);
		assertEquals(Arrays.asList("A4L保养费用多少", "A4L首保经验分享", "新车提车作业，附图"), titles(rows));

		// The slider control is opened before each filter tab is tapped.
		list.findViewById(R.id.post_list_slider_controller).performClick();
		list.findViewById(R.id.post_list_textview_filter3).performClick();
		waitFor(() -> titles(rows).equals(Arrays.asList("A4L首保经验分享")));
		list.findViewById(R.id.post_list_slider_controller).performClick();
		list.findViewById(R.id.post_list_textview_filter2).performClick();
		// Filter 2 shows the same three posts in another order, while filter 3 showed only one.
		waitFor(() -> titles(rows).equals(Arrays.asList("A4L保养费用多少", "新车提车作业，附图", "A4L首保经验分享")));

		list.findViewById(R.id.post_list_topbanner_imageView_collect).performClick();
		// the spinner shows until the server has answered the collect and then its collect id
		waitFor(() -> bobsForums().size() == 1 && !list.findViewById(R.id.loadprogress).isShown());
		// This second click comes only after the spinner is gone, so it acts on a finished collect
		// and removes it.
		list.findViewById(R.id.post_list_topbanner_imageView_collect).performClick();
		waitFor(() -> bobsForums().isEmpty());
	}

	/**
	 * Collects the title text of each visible child that has a title view; children without one,
	 * such as headers or footers, are skipped.
	 */
	static List<String> titles(ListView rows) {
		List<String> out = new java.util.ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			android.view.View t = rows.getChildAt(i).findViewById(R.id.information_item_title);
			if (t != null) {
				out.add(((android.widget.TextView) t).getText().toString());
			}
		}
		return out;
	}

	/**
	 * userId is compared through String.valueOf, so numeric and string values both match "10002".
	 */
	static List<Object> bobsForums() {
		List<Object> out = new java.util.ArrayList<Object>();
		for (Map<String, Object> f : StubServer.table("favorites")) {
			if (String.valueOf(f.get("userId")).equals("10002") && "forum".equals(f.get("kind"))) {
				out.add(f.get("targetId"));
			}
		}
		return out;
	}
}
