/*
 * Drives the collect service against the stub server: each test logs a seeded user in, calls
 * collect, check, list or cancel methods, then reads the server's favorites table directly to see
 * what was stored. Every callback appends to one results list, whether it comes from the shared
 * listener, the login result or a Handler. next() waits for exactly one new entry, so each call is
 * awaited before the next one is made. The server is started and reset only once for the class, so
 * each test uses its own user to keep its rows apart.
 */
package cn.com.zalmelia.android.browser.service.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.db.DBHelper;
import cn.com.zalmelia.android.browser.databases.AutoClubDBProvider;
import cn.com.zalmelia.android.browser.databases.DBTable;
import cn.com.zalmelia.android.browser.databases.FavorateManager;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.model.PostResult;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.module.personal.mycollection.MyFavorateService;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsynUtils;
import stubs.server.StubServer;

/** A logged-in user's forum and post collections on the server, as the forum, thread and "my collections" screens use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectService4NetworkTest {

	private Application app;
	private final List<Object> results = new ArrayList<Object>();

	/**
	 * One listener serves all collect calls: a collect id is stored as an Integer, success as
	 * "ok", failure as "failed" and a post list as the PostResult itself, so tests compare next()
	 * with these.
	 */
	private final CollectListener listener = new CollectListener() {
		@Override
		public void getCollectedId(int collectId) {
			results.add(collectId);
		}

		@Override
		public void onSuccess(String result) {
			results.add("ok");
		}

		@Override
		public void onFailure() {
			results.add("failed");
		}

		@Override
		public void getPostsList(PostResult result) {
			results.add(result);
		}
	};

	@BeforeClass
	public static void startServer() {
		StubServer.start();
		StubServer.reset();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		CacheManager.dbHelper = new DBHelper(app, 400, "FentaraZalmeLia.db", "", "");
	}

	/**
	 * Runs queued main-looper work and sleeps 10 ms per round, for up to 500 rounds (about 5 s),
	 * until the list grows. It then asserts exactly one new entry, so two arriving at once also
	 * fail, and returns that entry, e.g. results.get(2) when two results were already there.
	 */
	private Object next() throws InterruptedException {
		int n = results.size();
		for (int i = 0; i < 500 && results.size() == n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(n + 1, results.size());
		return results.get(n);
	}

	private void login(String user, String password) throws InterruptedException {
		AccountUtils.login(Robolectric.buildActivity(Activity.class).setup().get(), user, password, new AccountUtils.LoginResult() {
			@Override
			public void onSuccess(Account account) {
				results.add(account);
			}

			@Override
			public void onFailure(int code, String message) {
				results.add(message);
			}
		});
		assertTrue(next() instanceof Account);
	}

	/**
	 * Compares userId as text, so a numeric id in the table matches "10003"; kind is "forum" or
	 * "topic" in these tests.
	 */
	private static List<Map<String, Object>> favorites(String userId, String kind) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : StubServer.table("favorites")) {
			if (userId.equals(String.valueOf(f.get("userId"))) && kind.equals(f.get("kind"))) {
				out.add(f);
			}
		}
		return out;
	}

	@Test
	public void collectedForumIsCheckedListedAndCancelled() throws Exception {
		login("carol", "carol789");
		CollectService4Network.collectBBS(app, "2001", listener);
		assertEquals("ok", next());
		assertEquals(1, favorites("10003", "forum").size());
		// This row id is the collect id that the check, list and cancel calls below must agree on.
		int collectId = ((Number) favorites("10003", "forum").get(0).get("id")).intValue();

		CollectService4Network.isBBSCollected(app, "2001", "", listener);
		assertEquals(collectId, next());

		// "my collections" reads the forum list from the server, then deletes what is selected there
		MyFavorateService.sGetFavorateList(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.add(msg.obj);
			}
		}, app);
		// The handler receives the raw JSON string as msg.obj, and getForumListFromJson turns it
		// into forums carrying pid and the collect id as text.
		ArrayList<Forum> forums = MyFavorateService.getForumListFromJson((String) next());
		assertEquals(1, forums.size());
		assertEquals("2001", forums.get(0).getPid());
		assertEquals(String.valueOf(collectId), forums.get(0).getCollectId());

		// cancelBBS takes a LinkedList, so the parsed list is copied into one.
		CollectService4Network.cancelBBS(app, new LinkedList<Forum>(forums), listener);
		assertEquals("ok", next());
		assertEquals(0, favorites("10003", "forum").size());
		CollectService4Network.isCollected(app, "2001", "", listener);
		assertEquals(-1, next());
	}

	@Test
	public void collectedPostIsListedWithItsCollectIdAndCancelledByIt() throws Exception {
		login("dave", "dave000");
		CollectService4Network.collectPosts(app, "9002", listener);
		assertEquals("ok", next());

		CollectService4Network.getCollectByPosts(app, -1, -1, listener);
		List<Posts> posts = ((PostResult) next()).getPostList();
		assertEquals(1, posts.size());
		assertEquals("9002", posts.get(0).getId());
		assertEquals("新车提车作业，附图", posts.get(0).getTitle());
		// The listed post's collect id is the favorite row's id as text, and cancelPosts takes
		// exactly that string.
		assertEquals(String.valueOf(favorites("10004", "topic").get(0).get("id")), posts.get(0).getCollectId());

		CollectService4Network.cancelPosts(app, posts.get(0).getCollectId(), listener);
		assertEquals("ok", next());
		assertEquals(0, favorites("10004", "topic").size());
	}

	@Test
	public void collectionsKeptWhileLoggedOutAreUploadedAfterLogin() throws Exception {
		// FavorateManager keeps logged-out collections through this content provider, so it must
		// be registered first.
		Robolectric.setupContentProvider(AutoClubDBProvider.class, DBTable.AUTHORITY);
		FavorateManager local = FavorateManager.getInstance(app);
		Forum forum = new Forum();
		forum.setPid("3001");
		forum.setPname("自驾游");
		assertTrue(local.addFavorateBbs(forum));
		Posts post = new Posts();
		post.setId("9003");
		post.setTitle("周末白云山自驾召集");
		assertTrue(local.addFavoratePost(post));

		login("bob", "bob456");
		// asyData2Net reports nothing back, so the loop polls the server table for up to about 5 s
		// rather than idling the looper. It waits only for the topic row, so the forum row must
		// already be there by then.
		AsynUtils.getInstance(app).asyData2Net();
		for (int i = 0; i < 500 && favorites("10002", "topic").isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertEquals("3001", String.valueOf(favorites("10002", "forum").get(0).get("targetId")));
		assertEquals("9003", String.valueOf(favorites("10002", "topic").get(0).get("targetId")));
	}
}
