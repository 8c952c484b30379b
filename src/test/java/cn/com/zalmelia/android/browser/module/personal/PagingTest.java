package cn.com.zalmelia.android.browser.module.personal;

import static cn.com.zalmelia.android.browser.module.autoclub.ClubHost.layout;
import static cn.com.zalmelia.android.browser.module.autoclub.ClubHost.loadMore;
import static cn.com.zalmelia.android.browser.module.personal.PersonalHost.*;

import android.content.Intent;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.zalmelia.android.browser.AppHost;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import cn.com.zalmelia.android.browser.module.personal.myfriends.MyFriendsActivity;
import cn.com.zalmelia.android.browser.module.personal.myleavemessage.LeaveWordActivity;
import cn.com.zalmelia.android.browser.module.personal.myprivatemessage.MyPrivateMsgActivity;
import cn.com.zalmelia.android.browser.module.personal.othersforum.OtherPostMainActivity;
import cn.com.zalmelia.android.browser.module.personal.systemmessage.SystemMessageActivity;
import stubs.server.StubServer;

/** "More" at the end of a personal list brings the next page (of 25 or 45 new rows, the oldest only there), not the first again. */
@RunWith(RobolectricTestRunner.class)
public class PagingTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	public void reset() {
		StubServer.reset();
	}

	/** Adds n rows, newest first; row i has the id 100 + i, the text "<text> i" and is i minutes old. */
	static void seed(int n, String table, String idKey, String timeKey, String textKey, String text, Object... kv) {
		for (int i = 1; i <= n; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			for (int k = 0; k < kv.length; k += 2) {
				row.put((String) kv[k], kv[k + 1]);
			}
			row.put(idKey, 100 + i);
			row.put(textKey, text + " " + i);
			row.put(timeKey, System.currentTimeMillis() - i * 60000L);
			StubServer.table(table).add(row);
		}
	}

	/** Waits for the first page, taps "more", and waits for the oldest row, which only the second page holds. */
	static void moreShowsTheSecondPage(final ListView list, final String oldest) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				layout(list);
				return AppHost.texts(list).size() > 10;
			}
		});
		answered();
		loadMore(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				layout(list);
				return String.join("|", AppHost.texts(list)).contains(oldest);
			}
		});
	}

	/**
	 * Waits until every request the app has sent is answered and its answer handled. My friends asks for its
	 * first page twice with one "more" flag: a first page that comes after the tap is taken as more rows, and
	 * then "more" is hidden one page too early.
	 */
	static void answered() throws Exception {
		Field pool = AsyncHttpClient.class.getDeclaredField("threadPool");
		pool.setAccessible(true);
		final ThreadPoolExecutor requests = (ThreadPoolExecutor) pool.get(AsyncHttpClient.getHttpClientInstance());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return requests.getActiveCount() == 0;
			}
		});
		idle();
	}

	@Test
	public void privateMessages() throws Exception {
		seed(25, "messages", "id", "createTime", "content", "私信", "senderId", 10002, "receiverId", 10001, "status", 0);
		login("alice", "alice123");
		AutoClubMainTabActivity main = personalTab();
		click(main, R.id.rlayout_private_message_note);
		ActivityController<MyPrivateMsgActivity> box = Robolectric.buildActivity(MyPrivateMsgActivity.class, nextIntent(main)).setup();
		ListView list = (ListView) box.get().findViewById(R.id.attention_listview);
		moreShowsTheSecondPage(list, "私信 25");
		comesBackAtTheFirstPage(box, list, "私信 1", "私信 25");
	}

	@Test
	public void systemNotices() throws Exception {
		seed(25, "notices", "id", "createTime", "content", "通知", "userId", 10001, "typeId", 2004, "typeName", "车友会通知", "read", true);
		login("alice", "alice123");
		AutoClubMainTabActivity main = personalTab();
		click(main, R.id.rlayout_system_note);
		SystemMessageActivity notices = next(main, SystemMessageActivity.class);
		moreShowsTheSecondPage((ListView) notices.findViewById(R.id.system_msg_listview), "通知 25");
	}

	@Test
	public void anotherUsersPosts() throws Exception {
		seed(25, "topics", "topicId", "createAt", "title", "帖子", "forumId", 1001, "authorId", 10002, "lastpostAt", 0L, "flag", "",
				"image", "", "view", 1, "ups", 0, "downs", 0, "message", "内容");
		host();
		OtherPostMainActivity posts = Robolectric.buildActivity(OtherPostMainActivity.class,
				new Intent().putExtra("id", "10002")).setup().get();
		moreShowsTheSecondPage((ListView) posts.findViewById(R.id.listView_post), "帖子 25");
	}

	@Test
	public void leaveWords() throws Exception {
		seed(25, "words", "msgId", "createAt", "msg", "留言", "clubId", 1, "userId", 10003, "replyId", 0);
		login("bob", "bob456");
		loadJoinedClubs();
		AutoClubMainTabActivity main = personalTab();
		click(main, R.id.rlayout_my_leave_message);
		ActivityController<LeaveWordActivity> words = Robolectric.buildActivity(LeaveWordActivity.class, nextIntent(main)).setup();
		ListView list = (ListView) words.get().findViewById(R.id.listview);
		moreShowsTheSecondPage(list, "留言 25");
		comesBackAtTheFirstPage(words, list, "留言 1", "留言 25");
	}

	@Test
	public void myFriends() throws Exception {
		seed(45, "users", "userId", "createAt", "nickname", "好友", "image", "");
		for (Map<String, Object> friend : rows("users", "image", "")) {
			Map<String, Object> focus = new HashMap<String, Object>();
			focus.put("accountId", 10001);
			focus.put("friendId", friend.get("userId"));
			StubServer.table("focus").add(focus);
		}
		login("alice", "alice123");
		AutoClubMainTabActivity main = personalTab();
		click(main, R.id.rlayout_my_friends);
		MyFriendsActivity friends = next(main, MyFriendsActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.attention_listview);
		moreShowsTheSecondPage(list, "好友 39");
		moreShowsTheSecondPage(list, "好友 45"); // and the third
	}

	/** Leaves the screen and comes back: the list shows its first page again, not the page "more" brought last. */
	static void comesBackAtTheFirstPage(ActivityController<?> screen, final ListView list, final String newest, final String oldest)
			throws Exception {
		answered();
		screen.pause().stop().restart().start().resume();
		idle();
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					layout(list);
					return AppHost.texts(list).contains(newest) && !AppHost.texts(list).contains(oldest);
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("not the first page: " + AppHost.texts(list));
		}
	}
}
