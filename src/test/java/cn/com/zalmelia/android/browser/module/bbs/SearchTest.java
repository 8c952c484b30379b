/*
 * Opens the search screen from the forum tab's search entry, types a keyword and checks both
 * result pages, forums and posts. Tapping a forum result starts the post list with that forum's
 * id. Tapping a post result opens the thread, whose title is taken from its loaded page with
 * ThreadTest.html. The second test taps the loading row under the post results and expects no
 * screen to start and the results to stay shown.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import static cn.com.zalmelia.android.browser.module.bbs.ForumHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;

/** Search from the forum tab: forums from the bundled tree and posts from the server, each result opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@BeforeClass
	public static void server() {
		startServer();
	}

	@Test
	public void findsForumsAndPostsAndOpensThem() throws Exception {
		AutoClubMainTabActivity main = Robolectric.buildActivity(AutoClubMainTabActivity.class).setup().get();
		main.tabHost.setCurrentTab(1);
		waitForText(main, "搜索版块或帖子");
		find(main.findViewById(R.id.bbs_main_viewpager), "搜索版块或帖子").performClick();
		final BBSSearchActivity search = follow(main, BBSSearchActivity.class);
		assertTrue(search.findViewById(R.id.edittext_search).isShown());
		((EditText) search.findViewById(R.id.edittext_search)).setText("自驾");
		waitForText(search, "自驾游");
		tapItem(search.findViewById(R.id.viewpager), "自驾游");
		Intent forum = shadowOf(search).getNextStartedActivity();
		assertEquals(BBSPostListActivity.class.getName(), forum.getComponent().getClassName());
		// The forum result must pass its id, "3001", in the "id" extra.
		assertEquals("3001", forum.getStringExtra("id"));

		find(search.findViewById(R.id.indicator), "搜帖子").performClick();
		waitForText(search, "川藏线自驾攻略");
		waitForText(search, "周末白云山自驾召集");
		tapItem(search.findViewById(R.id.viewpager), "川藏线自驾攻略");
		PostsActivity thread = follow(search, PostsActivity.class);
		// "1/1" means the thread loaded and fits on a single page.
		waitFor(() -> "1/1".equals(((android.widget.TextView) thread.findViewById(R.id.page_num_txt)).getText().toString()));
		// The regex keeps the text of the first h1, with (?s) letting the dots span line breaks.
		assertEquals("川藏线自驾攻略", ThreadTest.html(thread).replaceAll("(?s).*<h1>(.*?)</h1>.*", "$1"));
	}

	@Test
	public void theLoadingRowUnderThePostsOpensNothing() throws Exception {
		BBSSearchActivity search = Robolectric.buildActivity(BBSSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.edittext_search)).setText("自驾");
		find(search.findViewById(R.id.indicator), "搜帖子").performClick();
		waitForText(search, "川藏线自驾攻略");
		View row = find(search.findViewById(R.id.viewpager), "川藏线自驾攻略");
		// Climbs from the matched text view to the child directly under a ListView, so the list
		// holding the post results is found without its id.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		tapItem((ListView) row.getParent(), "正在加载...");
		// No activity started and the results still shown mean a tap on the loading row is
		// ignored.
		assertNull(shadowOf(search).getNextStartedActivity());
		assertTrue(find(search.findViewById(R.id.viewpager), "川藏线自驾攻略").isShown());
	}
}
