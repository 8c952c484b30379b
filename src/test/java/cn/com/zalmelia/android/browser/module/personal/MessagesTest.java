/*
 * Covers the three message screens reached from the personal tab. PersonalHost's static helpers
 * log in, click, wait for texts and read stub server table rows. For reply reminders, a row's
 * dialog offers three choices by index: view, reply (which must add a row to the replies table),
 * and open the thread. For private messages, an older message is seeded first; each inbox row
 * replies to its own sender, and a message sent with the captcha adds a messages row. System
 * notices must arrive over TLS and end up marked read on the server.
 */
package cn.com.zalmelia.android.browser.module.personal;

import static cn.com.zalmelia.android.browser.module.autoclub.ClubHost.row;
import static cn.com.zalmelia.android.browser.module.personal.PersonalHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.bbs.PostsActivity;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import cn.com.zalmelia.android.browser.module.personal.message.MyMessageCheckReplyActivity;
import cn.com.zalmelia.android.browser.module.personal.message.MyMessageReplyActivity;
import cn.com.zalmelia.android.browser.module.personal.message.PostReplyActivity;
import cn.com.zalmelia.android.browser.module.personal.myprivatemessage.MyPrivateMsgActivity;
import cn.com.zalmelia.android.browser.module.personal.myprivatemessage.ReplyMsgActivity;
import cn.com.zalmelia.android.browser.module.personal.systemmessage.SystemMessageActivity;
import stubs.server.StubServer;

/** The three message rows of the personal tab: reply reminders, private messages, system notices. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
		StubServer.reset();
	}

	@Test
	public void replyRemindersListViewReplyAndOpenTheThread() throws Exception {
		// Each test logs in before opening the personal tab, since these screens belong to a
		// logged-in user.
		login("alice", "alice123");
		AutoClubMainTabActivity main = personalTab();
		click(main, R.id.rlayout_post_reply);
		PostReplyActivity reminders = next(main, PostReplyActivity.class);
		waitText(reminders, "学习了");
		ListView list = (ListView) reminders.findViewById(R.id.listView_message);

		// The same row 1 is clicked before each dialog choice; choices 0, 1 and 2 each lead to a
		// different next screen or intent.
		clickRow(list, 1);
		chooseInDialog(0);
		MyMessageCheckReplyActivity check = next(reminders, MyMessageCheckReplyActivity.class);
		assertTrue(texts(check).contains("学习了"));

		clickRow(list, 1);
		chooseInDialog(1);
		MyMessageReplyActivity reply = next(reminders, MyMessageReplyActivity.class);
		((EditText) reply.findViewById(R.id.editText_content)).setText("谢谢支持");
		click(reply, R.id.submit);
		// The reply reaches the server some time after submit, so the test polls for the row
		// rather than reading it once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !rows("replies", "message", "谢谢支持").isEmpty();
			}
		});
		Map<String, Object> sent = rows("replies", "message", "谢谢支持").get(0);
		// String.valueOf on both values makes the check hold whether the server stores ids as
		// numbers or strings.
		assertEquals("9001", String.valueOf(sent.get("topicId")));
		assertEquals("10001", String.valueOf(sent.get("authorId")));

		clickRow(list, 1);
		chooseInDialog(2);
		// Only the intent is checked here; it must target PostsActivity with the same topic id the
		// reply was stored under, "9001".
		Intent thread = nextIntent(reminders);
		assertEquals(PostsActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("9001", thread.getStringExtra("id"));
	}

	@Test
	public void privateMessagesInboxSentAndSendingOneWithTheCaptcha() throws Exception {
		// Seeded into the messages table before login and before the screen opens, so the first
		// load can include it.
		Map<String, Object> older = new HashMap<String, Object>();
		older.put("id", 4);
		older.put("senderId", 10004);
		older.put("receiverId", 10001);
		older.put("content", "车友会见");
		// 86400000 ms is one day, so the message is dated five days before now.
		older.put("createTime", System.currentTimeMillis() - 5 * 86400000L);
		StubServer.table("messages").add(older);
		login("alice", "alice123");
		AutoClubMainTabActivity main = personalTab();
		click(main, R.id.rlayout_private_message_note);
		final MyPrivateMsgActivity box = next(main, MyPrivateMsgActivity.class);
		waitText(box, "周末一起去自驾吗？");
		waitText(box, "老王");
		waitText(box, "大卫");
		// ClubHost.row finds the list row containing the given text; the reply control inside that
		// row is clicked, not one in another row.
		row((ListView) box.findViewById(R.id.attention_listview), "大卫").findViewById(R.id.message_reply_layout).performClick();
		assertTrue(texts(next(box, ReplyMsgActivity.class)).contains("大卫")); // each row replies to its own sender

		// findViewById on the activity returns the first matching view in its tree; its reply
		// screen must name a different sender from the row tapped above.
		box.findViewById(R.id.message_reply_layout).performClick();
		final ReplyMsgActivity write = next(box, ReplyMsgActivity.class);
		assertTrue(texts(write).contains("老王"));
		// Typing and sending wait until the captcha image has a drawable, so its fetch has
		// finished first.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) write.findViewById(R.id.check_img)).getDrawable() != null;
			}
		});
		((EditText) write.findViewById(R.id.editText_content)).setText("周六见");
		((EditText) write.findViewById(R.id.check_edittext)).setText("x7k2");
		click(write, R.id.top_banner_right_bt);
		// The write screen finishing is the signal that the send completed; the row is read right
		// after.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return write.isFinishing();
			}
		});
		Map<String, Object> sent = rows("messages", "content", "周六见").get(0);
		assertEquals("10001", String.valueOf(sent.get("senderId")));
		assertEquals("10002", String.valueOf(sent.get("receiverId")));

		((ViewPager) box.findViewById(R.id.viewpager)).setCurrentItem(1);
		waitText(box, "好啊，周六早上出发");
	}

	@Test
	public void systemNoticesAreShownAndMarkedRead() throws Exception {
		login("alice", "alice123");
		AutoClubMainTabActivity main = personalTab();
		click(main, R.id.rlayout_system_note);
		SystemMessageActivity notices = next(main, SystemMessageActivity.class);
		waitText(notices, "小卡申请加入广州奥迪A4L车友会");
		// Requires the notice request to have gone to this path over TLS.
		assertTrue(StubServer.overTls("/intf/sysnotice.jsp"));
		assertTrue(texts(notices).contains("车友会通知"));
		// Waits until no notice row has read set to false, so opening the screen must have marked
		// every notice read.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows("notices", "read", false).isEmpty();
			}
		});
		assertNotNull(notices);
	}
}
