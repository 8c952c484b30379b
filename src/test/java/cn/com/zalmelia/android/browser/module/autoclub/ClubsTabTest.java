package cn.com.zalmelia.android.browser.module.autoclub;

import static cn.com.zalmelia.android.browser.module.autoclub.ClubHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import cn.com.zalmelia.android.browser.utils.AccountUtils;

/** Job 1: the clubs tab lists the city's clubs logged out, the user's clubs logged in, and follows login and logout. */
@RunWith(RobolectricTestRunner.class)
public class ClubsTabTest {

	@Test
	public void cityClubsThenMyClubsAfterLoginThenCityClubsAfterLogout() throws Exception {
		setUp();
		AutoClubMainTabActivity main = Robolectric.buildActivity(AutoClubMainTabActivity.class).setup().get();
		waitFor(() -> texts(main, R.id.newshome_listview).contains("广州雅阁俱乐部"));
		assertTrue(texts(main, R.id.newshome_listview).contains("广州奥迪A4L车友会"));
		assertFalse(texts(main, R.id.newshome_listview).contains("北京雅阁车友会"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.newshome_intrested_txt).getVisibility());

		login(main, "alice", "alice123");
		waitFor(() -> !texts(main, R.id.newshome_listview).contains("广州雅阁俱乐部"));
		assertTrue(texts(main, R.id.newshome_listview).contains("广州奥迪A4L车友会"));
		assertEquals(View.GONE, main.findViewById(R.id.newshome_intrested_txt).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.newshome_add_another_tip).getVisibility());

		AccountUtils.loginOut(main);
		runServices();
		waitFor(() -> texts(main, R.id.newshome_listview).contains("广州雅阁俱乐部"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.newshome_intrested_txt).getVisibility());
	}
}
