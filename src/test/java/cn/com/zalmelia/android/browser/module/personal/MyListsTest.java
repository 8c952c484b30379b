/*
 * Covers the personal tab's list screens against the stub server. My forum has three pager pages.
 * Collections are tested for opening an item, deleting in edit mode with a confirmation, keeping
 * edit mode after recreation, and dropping forums removed on the server when the screen resumes.
 * Friends and fans, and the leave words of joined clubs, are also checked. Each test logs in via
 * PersonalHost and either goes through the personal tab or builds the screen with an
 * ActivityController. Server effects are checked by polling table rows with waitFor.
 */
package cn.com.zalmelia.android.browser.module.personal;

import static cn.com.zalmelia.android.browser.module.personal.PersonalHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.bbs.BBSPostListActivity;
import cn.com.zalmelia.android.browser.module.bbs.PostsActivity;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import cn.com.zalmelia.android.browser.module.personal.mycollection.MyCollectionActivity;
import cn.com.zalmelia.android.browser.module.personal.myforum.MyPostActivity;
import cn.com.zalmelia.android.browser.module.personal.myfriends.MyFriendsActivity;
import cn.com.zalmelia.android.browser.module.personal.myleavemessage.LeaveWordActivity;
import cn.com.zalmelia.android.browser.module.personal.myprivatemessage.ReplyMsgActivity;
import stubs.server.StubServer;

/** The personal tab's own lists: my forum, my collections, my friends, my leave-words. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
		StubServer.reset();
	}

	@Test
	public void myForumShowsMyTopicsMyRepliesAndMyPicks() throws Exception {
		login("alice", "alice123");
		AutoClubMainTabActivity main = personalTab();
		click(main, R.id.rlayout_myforum);
		MyPostActivity forum = next(main, MyPostActivity.class);
		waitText(forum, "周末白云山自驾召集");
		// The row at position 1 must open topic 9003.
		clickRow((AbsListView) forum.findViewById(R.id.listView_post), 1);
		Intent thread = nextIntent(forum);
		assertEquals(PostsActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("9003", thread.getStringExtra("id"));

		ViewPager pager = (ViewPager) forum.findViewById(R.id.viewpager);
		// Each page loads its own list after the switch, so each switch has its own waitText.
		pager.setCurrentItem(1);
		waitText(forum, "川藏线自驾攻略");
		pager.setCurrentItem(2);
		waitText(forum, "A4L首保经验分享");
	}

	@Test
	public void collectionsFromTheServerOpenAndAreDeleted() throws Exception {
		login("alice", "alice123");
		AutoClubMainTabActivity main = personalTab();
		click(main, R.id.rlayout_my_collection);
		final MyCollectionActivity favs = next(main, MyCollectionActivity.class);
		waitText(favs, "奥迪A4L论坛");
		AbsListView forums = (AbsListView) favs.findViewById(R.id.favorate_listview);
		// Position 0 is the collected forum; it must open the board list with id "1001".
		clickRow(forums, 0);
		Intent board = nextIntent(favs);
		assertEquals(BBSPostListActivity.class.getName(), board.getComponent().getClassName());
		assertEquals("1001", board.getStringExtra("id"));

		// The right banner button enters edit mode; then the first row checkbox found under the
		// list is tapped.
		click(favs, R.id.top_banner_right_bt);
		forums.findViewById(R.id.relativeLayout_checkbox).performClick();
		TextView delete = (TextView) favs.findViewById(R.id.textView_result);
		// The delete label counts checked rows, so one tap gives 1.
		assertEquals("删除(1)", delete.getText().toString());
		delete.performClick();
		// Confirming deletes; the wait needs both the server table and the screen to have lost the
		// forum.
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows("favorites", "kind", "forum").isEmpty() && !texts(favs).contains("奥迪A4L论坛");
			}
		});

		((ViewPager) favs.findViewById(R.id.viewpager)).setCurrentItem(1);
		waitText(favs, "川藏线自驾攻略");
	}

	@Test
	public void editStillWorksAfterTheCollectionsScreenIsRecreated() throws Exception {
		login("alice", "alice123");
		// Built directly rather than from the tab; recreate destroys and rebuilds the activity, so
		// the second get returns a new instance that must load again.
		ActivityController<MyCollectionActivity> screen = Robolectric.buildActivity(MyCollectionActivity.class).setup();
		waitText(screen.get(), "川藏线自驾攻略");
		screen.recreate();
		MyCollectionActivity favs = screen.get();
		waitText(favs, "川藏线自驾攻略");
		click(favs, R.id.top_banner_right_bt);
		// On the rebuilt instance the edit toggle must still switch the button label and show the
		// delete bar.
		assertEquals("完成", ((TextView) favs.findViewById(R.id.top_banner_right_bt)).getText().toString());
		assertEquals(View.VISIBLE, favs.findViewById(R.id.textView_result).getVisibility());
	}

	/** Forums taken out of the collection elsewhere leave the list when the screen comes back. */
	@Test
	public void forumsRemovedElsewhereLeaveTheListOnReturn() throws Exception {
		// Reset before and, in finally, after, because this test removes rows from the shared
		// server table that the other tests expect seeded.
		StubServer.reset();
		try {
			login("alice", "alice123");
			ActivityController<MyCollectionActivity> screen = Robolectric.buildActivity(MyCollectionActivity.class).setup();
			final MyCollectionActivity favs = screen.get();
			waitText(favs, "奥迪A4L论坛");
			// Removes every forum favourite straight from the server table; pause then resume must
			// make the screen drop it.
			StubServer.table("favorites").removeIf(f -> "forum".equals(f.get("kind")));
			screen.pause().resume();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !texts(favs).contains("奥迪A4L论坛");
				}
			});
		} finally {
			StubServer.reset();
		}
	}

	@Test
	public void friendsAndFansSendAMessageAndOpenTheirHome() throws Exception {
		login("alice", "alice123");
		AutoClubMainTabActivity main = personalTab();
		click(main, R.id.rlayout_my_friends);
		MyFriendsActivity friends = next(main, MyFriendsActivity.class);
		waitText(friends, "老王");

		// The first send-message control in the tree must open a message screen naming that user.
		friends.findViewById(R.id.attention_send_msg).performClick();
		ReplyMsgActivity write = next(friends, ReplyMsgActivity.class);
		assertTrue(texts(write).contains("老王"));

		// Row 1 opens that user's home page.
		clickRow((AbsListView) friends.findViewById(R.id.attention_listview), 1);
		OthersHomeActivity home = next(friends, OthersHomeActivity.class);
		waitText(home, "老王");

		((ViewPager) friends.findViewById(R.id.viewpager)).setCurrentItem(1);
		waitText(friends, "小卡");
	}

	@Test
	public void leaveWordsOfMyClubsWithTheirReplies() throws Exception {
		login("bob", "bob456");
		// Called after login and before the leave-words screen is opened.
		loadJoinedClubs();
		AutoClubMainTabActivity main = personalTab();
		click(main, R.id.rlayout_my_leave_message);
		final LeaveWordActivity words = next(main, LeaveWordActivity.class);
		waitText(words, "这周活动几点集合？");
		assertTrue(texts(words).contains("广州奥迪A4L车友会"));
		assertTrue(texts(words).contains("广州速腾车友会"));
		waitText(words, "阿丽：早上八点南门");
		// a row that had no picture, reused for one with a picture, shows it
		ListView list = (ListView) words.findViewById(R.id.listview);
		// The list's adapter is wrapped in a HeaderViewListAdapter; unwrapping it makes positions
		// index data rows directly.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Row 1 is built fresh and passed as the convertView for row 0, so row 0's binding must
		// set the picture area visible again.
		View reused = rows.getView(0, rows.getView(1, null, list), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.img_layout).getVisibility());
		// After this tap the leave word shown before must disappear from the screen.
		click(words, R.id.autoclub_right);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !texts(words).contains("这周活动几点集合？");
			}
		});
	}
}
