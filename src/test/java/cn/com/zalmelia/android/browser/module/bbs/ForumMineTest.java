package cn.com.zalmelia.android.browser.module.bbs;

import static cn.com.zalmelia.android.browser.module.bbs.ForumHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;

/** The forum tab's "mine" page: editor picks from the server; a visited forum shows under 最近浏览 (whose "more" opens the forum list screen), a collected one under 收藏论坛. */
@RunWith(RobolectricTestRunner.class)
public class ForumMineTest {

	@BeforeClass
	public static void server() {
		startServer();
	}

	@Test
	public void aVisitedPickShowsInHistoryAndCollectionsAndTheFullList() throws Exception {
		final AutoClubMainTabActivity main = Robolectric.buildActivity(AutoClubMainTabActivity.class).setup().get();
		// a tap on the forum tab (Robolectric's TabHost keeps the indicators outside the TabWidget)
		main.tabHost.setCurrentTab(1);
		waitForText(main, "周末白云山自驾召集");
		ListView history = (ListView) main.findViewById(R.id.bbs_mine_history_listview);
		assertTrue(!history.isShown());

		ListView picks = (ListView) main.findViewById(R.id.bbs_mine_recom_listview);
		assertEquals("广州论坛", ((android.widget.TextView) picks.getChildAt(1).findViewById(R.id.bbs_forums_item_title)).getText());
		picks.performItemClick(picks.getChildAt(1), 1, 1);
		BBSPostListActivity forum = follow(main, BBSPostListActivity.class);
		waitForText(forum, "周末白云山自驾召集");
		assertEquals("广州论坛", ((android.widget.TextView) forum.findViewById(R.id.post_list_topbanner_imageView_title)).getText());

		waitFor(() -> history.isShown() && texts(history).contains("广州论坛"));
		// logged out, the star collects the forum on the phone: it shows under 收藏论坛
		forum.findViewById(R.id.post_list_topbanner_imageView_collect).performClick();
		ListView collected = (ListView) main.findViewById(R.id.bbs_mine_collect_listview);
		waitFor(() -> collected.isShown() && texts(collected).contains("广州论坛"));
		history.getChildAt(history.getChildCount() - 1).performClick();
		BBSForumListActivity list = follow(main, BBSForumListActivity.class);
		assertEquals("最近浏览", ((android.widget.TextView) list.findViewById(R.id.top_banner_center_title)).getText());
		waitForText(list, "广州论坛");
	}
}
