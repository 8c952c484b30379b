/*
 * Tests the club message board on its own, with no main tabs. It logs bob in directly through
 * AccountUtils on a bare Activity, then builds ClubMessageActivity with an AutoClub extra for club
 * 1. AppHost.until polls the board's texts because the server's answers arrive on worker threads.
 * The test posts a message, replies to the first row and checks the words table links the reply to
 * that message.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.zalmelia.android.browser.AppHost;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import stubs.server.StubServer;

/** The club message board: the club's messages with their replies; a new message and a reply go to the server and show. */
@RunWith(RobolectricTestRunner.class)
public class ClubMessageActivityTest {

	/**
	 * The stub server is seeded once for the class, so the single test starts from reset data.
	 */
	@BeforeClass
	public static void server() {
		StubServer.start();
		StubServer.reset();
	}

	/**
	 * A fresh condition that reads the list's texts again on each poll.
	 */
	private Callable<Boolean> shows(final Activity board, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.texts(board.findViewById(R.id.listview)).contains(text);
			}
		};
	}

	@Test
	public void boardShowsTheMessagesAndTakesNewOnesAndReplies() throws Exception {
		// A one-element array lets the anonymous callback set the flag.
		final boolean[] loggedIn = { false };
		AccountUtils.login(Robolectric.buildActivity(Activity.class).get(), "bob", "bob456", new AccountUtils.LoginResult() {
			public void onSuccess(Account account) {
				loggedIn[0] = true;
			}

			// A failed login leaves the flag false, so the wait below times out and the assertion
			// fails.
			public void onFailure(int code, String message) {
			}
		});
		assertTrue(AppHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return loggedIn[0];
			}
		}));
		AutoClub club = new AutoClub();
		club.setClubId(1);
		club.setClubName("广州奥迪A4L车友会");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClubMessageActivity.class);
		// Only the id and name are set; the board loads club 1's messages from them.
		intent.putExtra("club_bean", club);
		Activity board = Robolectric.buildActivity(ClubMessageActivity.class, intent).setup().get();
		assertTrue(AppHost.until(shows(board, "这周活动几点集合？")));
		// The reply shows as the replier's name, a full-width colon, then its text, and it is
		// searched in the whole window.
		assertTrue(AppHost.texts(board.getWindow().getDecorView()).contains("阿丽：早上八点南门"));

		EditText edit = (EditText) board.findViewById(R.id.club_message_edit);
		edit.setText("周六见");
		board.findViewById(R.id.club_message_send).performClick();
		assertTrue(AppHost.until(shows(board, "周六见")));

		// findViewById returns the first reply button in view order.
		board.findViewById(R.id.clubmessage_item_reply_btn).performClick();
		edit.setText("收到");
		board.findViewById(R.id.club_message_send).performClick();
		assertTrue(AppHost.until(shows(board, "老王：收到")));
		// the reply answers the newest message, the first row
		Object newest = null, answered = null;
		// For each text the last matching row wins; the reply's replyId must equal the new
		// message's msgId.
		for (Map<String, Object> word : StubServer.table("words")) {
			newest = "周六见".equals(word.get("msg")) ? word.get("msgId") : newest;
			answered = "收到".equals(word.get("msg")) ? word.get("replyId") : answered;
		}
		// The ids are compared as strings, so values stored as different number types still match.
		assertEquals(String.valueOf(newest), String.valueOf(answered));
	}
}
