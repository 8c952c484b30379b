/*
 * Exercises the forum login screen, the feedback screen and the about screen under Robolectric
 * against the stub server. Login screens are built from an intent naming where the login was
 * touched and the Posts being replied to. logIn fills the form, waits for the screen to finish and
 * returns the intent it forwarded to. Each test checks that intent for the reply screen, its send
 * type and its Posts.
 */
package cn.com.fentara.android.browser.module.zalmelia.setting;

import static cn.com.fentara.android.browser.FentaraHost.texts;
import static cn.com.fentara.android.browser.FentaraHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.fentara.android.browser.FentaraHost;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.zalmelia.bbs.post.ZalmeLiaPostActivity;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.module.bbs.PostActivity;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import stubs.server.StubServer;

/** Forum login (password; Sina through the sign-in stand-in), feedback, about. */
@RunWith(RobolectricTestRunner.class)
public class ForumSettingTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
		StubServer.reset();
	}

	@Test
	public void logsInToReplyToAPost() throws Exception {
		ZalmeLiaLoginActivity a = loginScreen(ZalmeLiaLoginFragment.TouchPos.FROM_REPLY_POSTS);
		// The form is the view of the fragment held in R.id.container.
		View form = a.getSupportFragmentManager().findFragmentById(R.id.container).getView();

		assertTrue(texts(form), texts(form).startsWith("返回|论坛登录|"));
		// The parent of the third-party button holds exactly the two third-party login buttons, in
		// this order.
		assertEquals("新浪微博登录|QQ登录|", texts((View) form.findViewById(R.id.sinaLoginBtn).getParent()));
		// The third-party button must leave the user logged out and the screen open.
		form.findViewById(R.id.sinaLoginBtn).performClick();
		assertFalse(AccountUtils.isLogin(a));
		assertFalse(a.isFinishing());

		Intent next = logIn(a);
		// The display name comes from the stub server's user row for the account.
		assertEquals("阿丽", AccountUtils.getLoginAccount(a).getDisplayName());
		assertEquals(ZalmeLiaPostActivity.class.getName(), next.getComponent().getClassName());
		// A reply to the topic forwards TYPE_REPLY_POSTS; the default of -1 makes a missing extra
		// fail.
		assertEquals(PostActivity.TYPE_REPLY_POSTS, next.getIntExtra("sendType", -1));
		assertEquals("9001", ((Posts) next.getSerializableExtra("posts")).getId());
	}

	@Test
	public void logsInToReplyToAFloor() throws Exception {
		ZalmeLiaLoginActivity a = loginScreen(ZalmeLiaLoginFragment.TouchPos.FROM_REPLY_FLOOER);
		ZalmeLiaPostActivity post = FentaraHost.follow(logIn(a));
		// The floor reply's title is prefilled with floor 5, taken from the floorNum extra.
		assertEquals("回复5楼", ((EditText) post.findViewById(R.id.titleEt)).getText().toString());
	}

	/** Turned (the screen made anew), the login screen shows one form, and it still forwards to the reply. */
	@Test
	public void aTurnedLoginScreenKeepsOneFormThatForwardsToTheReply() throws Exception {
		Posts posts = new Posts();
		posts.setId("9001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZalmeLiaLoginActivity.class)
				.putExtra("touchPos", ZalmeLiaLoginFragment.TouchPos.FROM_REPLY_POSTS).putExtra("posts", posts);
		// recreate rebuilds the screen as a turn would. A single child in the container shows the
		// form fragment was not added a second time.
		ZalmeLiaLoginActivity a = Robolectric.buildActivity(ZalmeLiaLoginActivity.class, intent).setup().recreate().get();
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.container)).getChildCount());
		assertEquals(ZalmeLiaPostActivity.class.getName(), logIn(a).getComponent().getClassName());
	}

	/** The login screen as a reply to topic 9001 (floor 5, reply 9101, for a floor reply) starts it. */
	static ZalmeLiaLoginActivity loginScreen(ZalmeLiaLoginFragment.TouchPos from) {
		Posts posts = new Posts();
		posts.setId("9001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZalmeLiaLoginActivity.class).putExtra("touchPos", from)
				.putExtra("posts", posts).putExtra("floorId", "9101").putExtra("floorNum", "5");
		return Robolectric.buildActivity(ZalmeLiaLoginActivity.class, intent).setup().get();
	}

	/** Logs in as alice on the form and returns the screen it forwards to. */
	static Intent logIn(ZalmeLiaLoginActivity a) throws Exception {
		View form = a.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		((EditText) form.findViewById(R.id.accoutEt)).setText("alice");
		((EditText) form.findViewById(R.id.pwdEt)).setText("alice123");
		form.findViewById(R.id.loginBtn).performClick();
		// The screen finishing marks the login as done, and the forwarded intent is then the next
		// started activity.
		waitFor("login", () -> a.isFinishing());
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void sendsFeedbackAndTheAboutFollowIsNotAuthorized() throws Exception {
		// The follow runs first: the feedback screen's own toasts may arrive late from its worker threads.
		ZalmeLiaAboutActivity about = Robolectric.buildActivity(ZalmeLiaAboutActivity.class).setup().get();
		assertEquals("返回|关于我们|关注我们的新浪微博|", texts(about.getWindow().getDecorView()));
		// The toast record is cleared, so a null latest toast can only mean the follow tap showed
		// none.
		ShadowToast.reset();
		about.findViewById(R.id.attentionMeBtn).performClick();
		waitFor("no follow", () -> true);
		assertNull(ShadowToast.getLatestToast());

		ZalmeLiaFeedbackActivity a = Robolectric.buildActivity(ZalmeLiaFeedbackActivity.class).setup().get();
		assertTrue(texts(a.getWindow().getDecorView()), texts(a.getWindow().getDecorView()).startsWith("返回|意见反馈|"));
		ListView list = (ListView) a.findViewById(R.id.listView);
		// An adapter with zero rows means the conversation has loaded and is empty.
		waitFor("conversation", () -> list.getAdapter() != null && list.getAdapter().getCount() == 0);
		((EditText) a.findViewById(R.id.content)).setText("希望增加夜间模式");
		a.findViewById(R.id.sendBtn).performClick();
		// A cleared input marks the send as done. The list then shows the message, and the last
		// row of the stub feedback table holds it.
		waitFor("sent", () -> ((EditText) a.findViewById(R.id.content)).getText().length() == 0);
		assertTrue(texts(list), texts(list).contains("希望增加夜间模式"));
		Map<String, Object> row = StubServer.table("feedback").get(StubServer.table("feedback").size() - 1);
		assertEquals("希望增加夜间模式", row.get("content"));
	}
}
