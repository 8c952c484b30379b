/*
 * Exercises the information screens against StubServer: the article page, its comment list and
 * voting, writing a reply, and category search. It also covers the series screen's article tab as
 * an entry point to articles. The server is started and reset once before the class, not before
 * each test, so server state written by one test (a vote, a posted comment) is still present for
 * later tests in the class. article builds the ArticleModel that the comment screens take as an
 * extra, and comment reads a stored comment back from the server's table to check what a screen
 * sent.
 */
package cn.com.fentara.android.browser.module.information;

import static cn.com.fentara.android.browser.FentaraHost.texts;
import static cn.com.fentara.android.browser.FentaraHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ArticleModel;
import cn.com.fentara.android.browser.module.autolibrary.carserial.CarSerialActivity;
import cn.com.fentara.android.browser.module.autolibrary.carserial.MainTabActivity;
import cn.com.fentara.android.browser.utils.ReadHistoryUtil;
import cn.com.zalmelia.android.browser.module.personal.setting.LoginActivity;
import cn.com.zalmelia.android.common.config.Config;
import stubs.server.StubServer;

/** An article, its comments, writing a reply, and article search by category. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	/**
	 * Runs once for the whole class. Tests share the server state from this point on.
	 */
	@BeforeClass
	public static void server() {
		StubServer.start();
		StubServer.reset();
	}

	/**
	 * Builds a model whose URL, original URL and topic URL all point at the same address derived
	 * from the id. For example, "1001" gives ".../cms/articles/1001".
	 */
	static ArticleModel article(String id) {
		ArticleModel m = new ArticleModel();
		m.setId(id);
		m.setTitle("文章" + id);
		m.setUrl("http://api.example/v3/cms/articles/" + id);
		m.setOrgUrl(m.getUrl());
		m.setTopicUrl(m.getUrl());
		return m;
	}

	/**
	 * Scans the comments table and returns the first row whose content equals the given text, or
	 * null when no row has that content.
	 */
	static Map<String, Object> comment(String content) {
		for (Map<String, Object> c : StubServer.table("comments")) {
			if (content.equals(c.get("content"))) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void readsAnArticleCollectsItAndOpensItsComments() throws Exception {
		// The article screen is started with only an "id" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformatioinArticleActivity.class).putExtra("id", "1001");
		InformatioinArticleActivity a = Robolectric.buildActivity(InformatioinArticleActivity.class, intent).setup().get();
		TextView count = (TextView) a.findViewById(R.id.information_message_nums);
		TextView page = (TextView) a.findViewById(R.id.information_article_page_text);
		// The comment count is filled asynchronously, so the page indicator is asserted only once
		// the count has arrived.
		waitFor("comment count", () -> count.getText().toString().equals("2"));
		assertEquals("1/2", page.getText().toString());
		// Opening an article records it in the read history, and it is the newest entry.
		assertEquals("1001", ReadHistoryUtil.getReadByTimeDec(ReadHistoryUtil.TYPE_ARTICLE).get(0).getReadId());
		a.findViewById(R.id.information_article_page_next_btn).performClick();
		waitFor("page 2", () -> page.getText().toString().equals("2/2"));

		ImageView collect = (ImageView) a.findViewById(R.id.information_article_collection_btn);
		// getCreatedFromResId identifies which drawable the collect icon currently shows, before
		// and after the tap.
		assertEquals(R.drawable.app_collection_no, shadowOf(collect.getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.information_article_collection_layout).performClick();
		assertEquals(R.drawable.app_collection_have, shadowOf(collect.getDrawable()).getCreatedFromResId());
		// A second article, 1002, still shows as not collected, so collecting is tracked per
		// article id.
		InformatioinArticleActivity other = Robolectric.buildActivity(InformatioinArticleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InformatioinArticleActivity.class).putExtra("id", "1002")).setup().get();
		ImageView otherCollect = (ImageView) other.findViewById(R.id.information_article_collection_btn);
		assertEquals(R.drawable.app_collection_no, shadowOf(otherCollect.getDrawable()).getCreatedFromResId());

		// Tapping the comment area starts the comment screen with the article's model as
		// "articleModel".
		a.findViewById(R.id.information_messsage_layout).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(InformatioinArticleCommentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", ((ArticleModel) next.getSerializableExtra("articleModel")).getId());
	}

	/** The series screen's article tab (its only starter in the program) opens the tapped article. */
	@Test
	public void theSeriesArticleTabOpensTheTappedArticle() throws Exception {
		// Builds the same nested bundle as the series screen's own test, with tab position keys
		// mapped to fragment names numbered 1 to 3.
		Bundle params = new Bundle();
		String[] tabs = { "CarSummaryFragment", "CarDealerFragment", "CarArticleFragment" };
		for (int i = 0; i < tabs.length; i++) {
			Bundle tab = new Bundle();
			tab.putInt(tabs[i], i + 1);
			params.putBundle(String.valueOf(i), tab);
		}
		// The bundle is published statically and also passed as extras, as the series screen's
		// starters do.
		MainTabActivity.setParams(params);
		CarSerialActivity serial = Robolectric.buildActivity(CarSerialActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CarSerialActivity.class).putExtras(params)).setup().get();
		((TabHost) serial.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// The view is checked for existence first because the article fragment is built only after
		// the tab switch.
		waitFor("articles", () -> serial.findViewById(R.id.car_article_fragment_in_fragment_listView) != null
				&& texts(serial.findViewById(R.id.car_article_fragment_in_fragment_listView)).contains("速腾长测报告"));
		ListView list = (ListView) serial.findViewById(R.id.car_article_fragment_in_fragment_listView);
		// Only laid-out children are searched. The first visible position plus the child index
		// gives the adapter position to click.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains("速腾长测报告")) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
			}
		}
		// The tapped article is started with its id, 1002, in the "id" extra.
		assertEquals("1002", shadowOf(serial).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void listsCommentsAndVotesForOne() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformatioinArticleCommentActivity.class)
				.putExtra("articleModel", article("1001"));
		InformatioinArticleCommentActivity a = Robolectric.buildActivity(InformatioinArticleCommentActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.information_article_comment_list);
		waitFor("comments", () -> texts(list).contains("同意楼上"));
		assertTrue(texts(list), texts(list).contains("最热评论"));

		// Position 1 is the comment whose stored support is 3. Tapping it shows the vote bar with
		// that count, and voting raises the server's record for that comment to 4.
		list.performItemClick(list.getChildAt(1), 1, 1);
		TextView support = (TextView) a.findViewById(R.id.information_article_comment_support_text);
		assertEquals("顶(3)", support.getText().toString());
		support.performClick();
		waitFor("vote", () -> ((Number) comment("外观不错").get("support")).intValue() == 4);

		// The bottom bar starts the comment writing screen.
		a.findViewById(R.id.imformation_comment_bottom_layout).performClick();
		assertEquals(InformatioinArticleCommentWriteActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** The load-more row under the comments is no comment: tapping it opens no vote bar and keeps the screen. */
	@Test
	public void tappingTheLoadMoreRowKeepsTheComments() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformatioinArticleCommentActivity.class)
				.putExtra("articleModel", article("1001"));
		InformatioinArticleCommentActivity a = Robolectric.buildActivity(InformatioinArticleCommentActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.information_article_comment_list);
		waitFor("comments", () -> texts(list).contains("同意楼上"));
		// The last position is the load-more row that follows the comments.
		list.performItemClick(null, list.getCount() - 1, 0);
		// The vote and reply bar stays hidden, so the load-more row was not treated as a comment.
		assertEquals(View.GONE, a.findViewById(R.id.imformation_comment_support_replay_layout).getVisibility());
		assertTrue(texts(list), texts(list).contains("外观不错"));
	}

	/** Opened from the article (no comment list seen, so no comment settings loaded yet). */
	@Test
	public void repliesToAFloor() throws Exception {
		// Config.commentInfor is static, so it is cleared here in case an earlier test in this
		// process has already loaded it.
		Config.commentInfor = null;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformatioinArticleCommentWriteActivity.class)
				.putExtra("articleModel", article("1002")).putExtra("replyFloor2", "1");
		InformatioinArticleCommentWriteActivity a = Robolectric.buildActivity(InformatioinArticleCommentWriteActivity.class, intent).setup().get();
		assertEquals("回复1楼", ((TextView) a.findViewById(R.id.app_page_tittle)).getText().toString());
		// The login row starts LoginActivity. The test does not log in and posts the reply anyway.
		a.findViewById(R.id.comment_login_layout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		((EditText) a.findViewById(R.id.information_write_comment_eidt)).setText("我也觉得");
		a.findViewById(R.id.information_article_comment_submit).performClick();
		// The writing screen finishes once the post has gone through, so the test waits for
		// isFinishing.
		waitFor("posted", () -> a.isFinishing());
		// The stored reply carries quoteId 3 for floor 1 of article 1002.
		assertEquals(3L, ((Number) comment("我也觉得").get("quoteId")).longValue());
		// Checks that the create request reached the server over TLS.
		assertTrue(StubServer.overTls("/action/comment/create_utf8.jsp"));
	}

	@Test
	public void searchesArticlesByCategory() throws Exception {
		InformationCategorySearchResultActivity a = Robolectric.buildActivity(InformationCategorySearchResultActivity.class).setup().get();
		EditText key = (EditText) a.findViewById(R.id.car_search_input_edit);
		// The field is focused before typing. Clicking car_search_back then fills the category
		// list, so on this screen that button runs the search.
		shadowOf(a).setCurrentFocus(key);
		key.setText("奥迪");
		a.findViewById(R.id.car_search_back).performClick();
		ListView list = (ListView) a.findViewById(R.id.information_search_listview);
		// The whole list text must equal this string exactly, which allows a single category row
		// and nothing else.
		waitFor("categories", () -> texts(list).equals("新闻|1|"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(InformationSearchResultActivity.class.getName(), next.getComponent().getClassName());
		// The tapped category's name is passed on as "categoryName".
		assertEquals("新闻", next.getStringExtra("categoryName"));
	}
}
