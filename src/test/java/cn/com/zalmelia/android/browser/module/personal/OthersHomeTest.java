/*
 * Drives another user's home page and the screens it opens. Following is toggled off and on,
 * checked in the focus table and over TLS. The page sends a message intent and opens that user's
 * activities, posts, friends and leave words, and a reply to a leave word must be stored. A second
 * test checks that a user in one club keeps that club for a reply after the add tab opens club
 * search. A third checks that a follow the server refuses shows its toast and leaves the button
 * label unchanged. Screens are built directly with a "userId" extra.
 */
package cn.com.zalmelia.android.browser.module.personal;

import static cn.com.zalmelia.android.browser.module.personal.PersonalHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.zalmelia.android.browser.AppHost;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.autoclub.ExactSeekActivity;
import cn.com.zalmelia.android.browser.module.personal.myprivatemessage.ReplyMsgActivity;
import cn.com.zalmelia.android.browser.module.personal.otherleavemessage.OtherLeaveWordActivity;
import cn.com.zalmelia.android.browser.module.personal.othersactive.OthersActivity;
import cn.com.zalmelia.android.browser.module.personal.othersforum.OtherPostMainActivity;
import cn.com.zalmelia.android.browser.module.personal.othersfriends.OtherFriendMainActivity;
import stubs.server.StubServer;

/** Another user's home page, as alice opens bob's from a club member list. */
@RunWith(RobolectricTestRunner.class)
public class OthersHomeTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
		StubServer.reset();
	}

	@Test
	public void infoFollowAndTheirActivitiesPostsFriendsAndLeaveWords() throws Exception {
		login("alice", "alice123");
		// Opened for user 10002; waiting for the unfollow label confirms the logged-in user
		// follows that user at the start.
		final OthersHomeActivity home = Robolectric.buildActivity(OthersHomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OthersHomeActivity.class).putExtra("userId", "10002")).setup().get();
		waitText(home, "老王");
		waitText(home, "取消关注");
		// The first click unfollows: no focus row for 10002 may remain and the label turns to
		// follow.
		click(home, R.id.attention_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows("focus", "friendId", 10002).isEmpty();
			}
		});
		assertEquals("加关注", ((TextView) home.findViewById(R.id.attention_btn)).getText().toString());
		// The second click follows again and must leave exactly one row, not a duplicate.
		click(home, R.id.attention_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows("focus", "friendId", 10002).size() == 1;
			}
		});
		// Requires the follow request to have gone to this path over TLS.
		assertTrue(StubServer.overTls("/bip/intf/focus.jsp"));

		click(home, R.id.send_msg_btn);
		// The user id travels inside the "bundle" extra, not as a top-level extra.
		assertEquals("10002", nextIntent(home).getBundleExtra("bundle").getString("userId"));

		// Each sub-screen is waited on through a text its list must load.
		click(home, R.id.rlayout_others_active);
		waitText(next(home, OthersActivity.class), "白云山自驾游");
		click(home, R.id.rlayout_others_forum);
		waitText(next(home, OtherPostMainActivity.class), "新车提车作业，附图");

		click(home, R.id.rlayout_others_friends);
		OtherFriendMainActivity friends = next(home, OtherFriendMainActivity.class);
		// both pages of the pager hold an attention_listview, and 阿丽 is on both (老王 follows her, and she him):
		// wait for the rows of the list that is tapped
		final AbsListView follows = (AbsListView) friends.findViewById(R.id.attention_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.texts(follows).contains("阿丽");
			}
		});
		// Row 1 of the tapped list must open that user's home.
		clickRow(follows, 1);
		OthersHomeActivity friendHome = next(friends, OthersHomeActivity.class);
		waitText(friendHome, "阿丽");

		// The original home activity still takes clicks after the screens it opened.
		click(home, R.id.rlayout_others_leave_message);
		final OtherLeaveWordActivity words = next(home, OtherLeaveWordActivity.class);
		waitText(words, "这周活动几点集合？");
		// The first reply button in the tree is used; idle runs the posted UI change before the
		// bottom bar's visibility is read.
		words.findViewById(R.id.leave_word_item_reply_btn).performClick();
		idle();
		assertEquals(View.VISIBLE, words.findViewById(R.id.other_leaveword_bottom_layout).getVisibility());
		((EditText) words.findViewById(R.id.other_leaveword_bottom_edit)).setText("收到，谢谢");
		click(words, R.id.other_leaveword_bottom_send);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !rows("words", "msg", "收到，谢谢").isEmpty();
			}
		});
		Map<String, Object> reply = rows("words", "msg", "收到，谢谢").get(0);
		// Accepts a replyId of 1 or 3, read as a string, and the author must be user 10001.
		assertTrue(String.valueOf(reply.get("replyId")).matches("[13]"));
		assertEquals("10001", String.valueOf(reply.get("userId")));
	}

	/** Alice is in one club: tapping her leave words' add tab opens the club search and keeps her club for a reply. */
	@Test
	public void replyToTheLeaveWordsOfAUserInOneClubAfterTheAddTab() throws Exception {
		login("bob", "bob456");
		final OtherLeaveWordActivity words = Robolectric.buildActivity(OtherLeaveWordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OtherLeaveWordActivity.class).putExtra("userId", "10001")).setup().get();
		waitText(words, "这周活动几点集合？");
		// Only the intent to the club search is checked; the leave-words screen stays usable for
		// the reply below.
		click(words, R.id.autoclub_right);
		assertEquals(ExactSeekActivity.class.getName(), nextIntent(words).getComponent().getClassName());
		words.findViewById(R.id.leave_word_item_reply_btn).performClick();
		idle();
		((EditText) words.findViewById(R.id.other_leaveword_bottom_edit)).setText("八点南门见");
		click(words, R.id.other_leaveword_bottom_send);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !rows("words", "msg", "八点南门见").isEmpty();
			}
		});
		// The reply must carry club id 1, the club kept for this user.
		assertEquals("1", String.valueOf(rows("words", "msg", "八点南门见").get(0).get("clubId")));
	}

	@Test
	public void aFollowTheServerRefusesLeavesTheButtonAsItWas() throws Exception {
		login("alice", "alice123");
		// Opens the logged-in user's own home, id 10001, so the follow below is one the server
		// refuses.
		final OthersHomeActivity own = Robolectric.buildActivity(OthersHomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OthersHomeActivity.class).putExtra("userId", "10001")).setup().get();
		waitText(own, "阿丽");
		waitText(own, "加关注");
		click(own, R.id.attention_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "不能关注该用户".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After the refusal the label must still offer to follow.
		assertEquals("加关注", ((TextView) own.findViewById(R.id.attention_btn)).getText().toString());
	}
}
