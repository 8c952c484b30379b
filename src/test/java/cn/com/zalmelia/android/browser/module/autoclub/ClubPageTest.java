/*
 * Tests a member's club page against StubServer through the ClubHost helpers. openWithTwoPages
 * adds 20 topics so the posts need a second page, logs alice in and opens her club. The first test
 * checks the header and the paging, then taps post parts and reads the intents they start without
 * building those screens. It then checks in, which disables the button and keeps it disabled when
 * the page is reopened. The second test makes the server fail on reading topics by adding a null
 * row, then removes it and shows that the next "more" still loads the page.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import static cn.com.zalmelia.android.browser.module.autoclub.ClubHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.bbs.BBSPostListActivity;
import cn.com.zalmelia.android.browser.module.bbs.PostsActivity;
import cn.com.zalmelia.android.browser.module.common.ImageShowActivity;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import cn.com.zalmelia.android.browser.module.personal.OthersHomeActivity;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import stubs.server.StubServer;

/** A member's club page: header, member posts with a second page, a post / forum / author / picture opens, check in once a day, share. */
@RunWith(RobolectricTestRunner.class)
public class ClubPageTest {

	@Test
	public void headerPostsOpeningsCheckInAndShare() throws Exception {
		AutoClubMainTabActivity main = start();
		ClubInfoAndNewsActivity page = openWithTwoPages(main);
		ListView posts = (ListView) page.findViewById(R.id.clubsinfo_news_listview);
		assertEquals("广州奥迪A4L车友会", text(page, R.id.top_banner_left_txt));
		assertEquals("广东 广州", text(page, R.id.club_infonews_area_tv));
		// The member count as the header shows it for the seeded club.
		assertEquals("2", text(page, R.id.tab_member_count_tv));
		layout(posts);
		// The header's count is read only after the list has been laid out.
		assertEquals("(23)", text(page, R.id.club_member_msgcount_tv));
		// Topic 20 is the oldest one added (50 days back), and it is not among the first page's
		// rows.
		assertFalse(shows(posts, "练车日记20"));
		loadMore(posts);
		waitFor(() -> shows(posts, "练车日记20"));

		clickRow(posts, "A4L首保经验分享");
		// started reads the next started intent and checks its target, so PostsActivity is never
		// built.
		assertEquals("9001", started(page, PostsActivity.class).getStringExtra("id"));
		click(row(posts, "A4L首保经验分享").findViewById(R.id.club_infonews_item_post_location));
		assertEquals("1001", started(page, BBSPostListActivity.class).getStringExtra("id"));
		click(row(posts, "新车提车作业，附图").findViewById(R.id.club_infonews_item_post_author));
		assertEquals("10002", started(page, OthersHomeActivity.class).getStringExtra("userId"));
		click(row(posts, "新车提车作业，附图").findViewById(R.id.club_infonews_item_img1));
		Intent photo = started(page, ImageShowActivity.class);
		// The photo screen gets the post's picture URLs in an "images" list.
		assertEquals(Arrays.asList("http://upc.motorhub.example/img/t9002.jpg"), photo.getStringArrayListExtra("images"));

		click(page, R.id.top_banner_right_sign_btn);
		// The button becomes disabled once the check-in answer arrives.
		waitFor(() -> !page.findViewById(R.id.top_banner_right_sign_btn).isEnabled());
		// The check-in toast uses a custom view whose petrol field reads "5L".
		assertEquals("5L", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_signup_petrol)).getText().toString());
		assertEquals(3, StubServer.table("checkins").size());
		ToastUtils.show(page, "再见"); // a later message shows as text, not in the check-in toast's view
		View shown = ShadowToast.getLatestToast().getView();
		// A later plain toast has either no view or one without the petrol field.
		assertTrue(shown == null || shown.findViewById(R.id.toast_signup_petrol) == null);
		back(page);
		ClubInfoAndNewsActivity again = openMyClub(main, "广州奥迪A4L车友会");
		// A reopened page keeps the check-in disabled for the rest of the day.
		assertFalse(again.findViewById(R.id.top_banner_right_sign_btn).isEnabled());

		// Share must be shown, since click asserts it, and its tap must not throw.
		click(again, R.id.top_banner_right_share_btn);
	}

	/** A second page that fails to load comes on the next "more" (the page number steps back). */
	@Test
	public void failedSecondPageLoadsOnNextMore() throws Exception {
		AutoClubMainTabActivity main = start();
		ClubInfoAndNewsActivity page = openWithTwoPages(main);
		ListView posts = (ListView) page.findViewById(R.id.clubsinfo_news_listview);
		StubServer.table("topics").add(null); // the server fails while reading the topics
		// Clearing the toasts makes the wait below see only the failure message.
		ShadowToast.reset();
		loadMore(posts);
		waitFor(() -> toast() != null);
		// remove(null) takes out the added null row, so the topics read normally again.
		StubServer.table("topics").remove(null);
		// The second "more" asks for the same page again, so topic 20 appears.
		loadMore(posts);
		waitFor(() -> shows(posts, "练车日记20"));
	}

	/** Alice's club with 20 more member posts, so its posts take two pages; returns the page once the first posts show. */
	static ClubInfoAndNewsActivity openWithTwoPages(AutoClubMainTabActivity main) throws Exception {
		for (int i = 1; i <= 20; i++) {
			// Each copy of topic row 0 keeps its other fields, and the copy leaves row 0 itself
			// unchanged.
			Map<String, Object> t = new LinkedHashMap<String, Object>(StubServer.table("topics").get(0));
			t.put("topicId", 9500 + i);
			t.put("title", "练车日记" + i);
			t.put("authorId", 10002);
			// createAt runs from 31 days back for i = 1 to 50 days back for i = 20.
			t.put("createAt", System.currentTimeMillis() - 86400000L * (30 + i));
			StubServer.table("topics").add(t);
		}
		login(main, "alice", "alice123");
		ClubInfoAndNewsActivity page = openMyClub(main, "广州奥迪A4L车友会");
		// Waiting for a seeded post ensures the first page has loaded before any "more".
		waitFor(() -> shows(page.findViewById(R.id.clubsinfo_news_listview), "A4L首保经验分享"));
		return page;
	}
}
