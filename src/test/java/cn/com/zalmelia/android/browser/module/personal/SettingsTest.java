/*
 * Walks the settings screen reached from the personal tab and the screens it opens. For each
 * setting the test checks both the label on screen and the stored value in SettingSaveUtil or the
 * static Env fields. Because those fields outlive a test method, settings that change other tests
 * are set back before the test ends. The stub server is reset only once, before the class.
 */
package cn.com.zalmelia.android.browser.module.personal;

import static cn.com.zalmelia.android.browser.module.personal.PersonalHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import cn.com.zalmelia.android.browser.module.personal.setting.AboutActivity;
import cn.com.zalmelia.android.browser.module.personal.setting.BindFragmentActivity;
import cn.com.zalmelia.android.browser.module.personal.setting.FeedBackActivity;
import cn.com.zalmelia.android.browser.module.personal.setting.SettingFragmentActivity;
import cn.com.zalmelia.android.browser.utils.SettingSaveUtil;
import cn.com.zalmelia.android.common.config.Env;
import stubs.server.StubServer;

/** The settings screen of the personal tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
		StubServer.reset();
	}

	/**
	 * Opens the personal tab, taps its settings button and builds the settings screen that tap
	 * started.
	 */
	static SettingFragmentActivity settings() {
		AutoClubMainTabActivity main = personalTab();
		click(main, R.id.imagebutton_setting);
		return next(main, SettingFragmentActivity.class);
	}

	static String text(SettingFragmentActivity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	@Test
	public void fontImagesNightPushGestureAndCache() throws Exception {
		final SettingFragmentActivity s = settings();
		// Item 2 of the size dialog is the big size, shown as 大.
		click(s, R.id.relativeLayout_size);
		chooseInDialog(2);
		assertEquals("大", text(s, R.id.textView_size));
		assertEquals(SettingSaveUtil.TEXTSIZEBIG, SettingSaveUtil.getTextSizeState(s));
		// Item 0 of the picture dialog turns pictures off, which also sets Env.isSaveFlow.
		click(s, R.id.relativeLayout_wifi);
		chooseInDialog(0);
		assertEquals("无图", text(s, R.id.textView_wifi));
		assertTrue(Env.isSaveFlow);
		click(s, R.id.relativeLayout_wifi);
		chooseInDialog(1); // back to small pictures, for the tests after this one

		// Night mode is toggled twice so it ends off for later tests.
		click(s, R.id.frameLayout_night);
		assertTrue(Env.isNightMode);
		assertEquals(View.VISIBLE, s.findViewById(R.id.app_setting_night_open).getVisibility());
		click(s, R.id.frameLayout_night);
		assertFalse(Env.isNightMode);

		// The starting push and gesture states are unknown, so each is read first and the tap must
		// flip it.
		boolean push = SettingSaveUtil.getPushStatus(s);
		click(s, R.id.frameLayout_push);
		assertEquals(!push, SettingSaveUtil.getPushStatus(s));
		boolean gesture = SettingSaveUtil.getGestureStatus(s);
		click(s, R.id.frameLayout_gesture);
		assertEquals(!gesture, SettingSaveUtil.getGestureStatus(s));

		// The cache size is computed in the background; clearing before the label is filled could
		// leave the old value showing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(s, R.id.textView_cache).endsWith("M");
			}
		});
		click(s, R.id.relativeLayout_cache);
		// Clearing needs a confirmation, and the label then drops to 0.0M once the work ends.
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "0.0M".equals(text(s, R.id.textView_cache));
			}
		});
	}

	@Test
	public void bindIsNotAvailableAboutShowsTheVersionFeedbackGoesToSupportAndBack() throws Exception {
		SettingFragmentActivity s = settings();
		click(s, R.id.relativeLayout_bind);
		BindFragmentActivity bind = next(s, BindFragmentActivity.class);
		// Binding a third-party account only shows a toast and leaves the button reading 绑定.
		click(bind, R.id.textView_sina_bind);
		assertEquals("第三方帐号登录暂不可用", ShadowToast.getTextOfLatestToast());
		assertEquals("绑定", ((TextView) bind.findViewById(R.id.textView_sina_bind)).getText().toString());

		click(s, R.id.relativeLayout_about);
		// The about screen builds its version line from Env.versionName.
		assertTrue(texts(next(s, AboutActivity.class)).contains("版本号:V" + Env.versionName));

		click(s, R.id.relativeLayout_feedback);
		final FeedBackActivity feedback = next(s, FeedBackActivity.class);
		final ListView list = (ListView) feedback.findViewById(R.id.listView);
		// The list gets its adapter only once the feedback history has loaded, so typing before
		// that could race with the load.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		((EditText) feedback.findViewById(R.id.editText)).setText("夜间模式字太暗");
		click(feedback, R.id.textView_publish);
		// Publishing is asynchronous; the row on the stub server's feedback table shows the
		// request arrived.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !rows("feedback", "content", "夜间模式字太暗").isEmpty();
			}
		});
		// The user's own message is shown in the right-hand text view of a row.
		assertEquals("夜间模式字太暗", ((TextView) list.findViewById(R.id.textView_content_right)).getText().toString());

		// the support staff answer on the feedback server
		Map<String, Object> sent = rows("feedback", "content", "夜间模式字太暗").get(0);
		// The answer copies every field of the sent row, then changes the content, gives a
		// timestamp in seconds one second after now, and sets reply.
		Map<String, Object> answer = new java.util.LinkedHashMap<String, Object>(sent);
		answer.put("content", "已调亮，下个版本见");
		answer.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + 1));
		answer.put("reply", true);
		StubServer.table("feedback").add(answer);

		// Reopening feedback loads the history again, which now holds both the question and the
		// answer.
		click(s, R.id.relativeLayout_feedback);
		FeedBackActivity again = next(s, FeedBackActivity.class);
		waitText(again, "已调亮，下个版本见");
		assertTrue(texts(again).contains("夜间模式字太暗"));
	}
}
