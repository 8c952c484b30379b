package cn.com.zalmelia.android.browser.module.autoclub;

import static cn.com.zalmelia.android.browser.module.autoclub.ClubHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import cn.com.zalmelia.android.browser.utils.AccountUtils;

/** Job 1: the clubs tab follows login (the user's one club, with the add-another tip) and logout (the city's clubs again). */
@RunWith(RobolectricTestRunner.class)
public class ClubsTabTest {

	@Test
	public void myClubsAfterLoginCityClubsAfterLogout() throws Exception {
		AutoClubMainTabActivity main = start();
		View list = main.findViewById(R.id.newshome_listview);
		waitFor(() -> shows(list, "广州雅阁俱乐部"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.newshome_intrested_txt).getVisibility());

		login(main, "alice", "alice123");
		waitFor(() -> !shows(list, "广州雅阁俱乐部"));
		assertTrue(shows(list, "广州奥迪A4L车友会"));
		assertTrue(row((ListView) list, "广州奥迪A4L车友会").findViewById(R.id.newshome_item_active).getWidth() > 0);
		assertEquals(View.GONE, main.findViewById(R.id.newshome_intrested_txt).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.newshome_add_another_tip).getVisibility());

		AccountUtils.loginOut(main);
		waitFor(() -> shows(list, "广州雅阁俱乐部"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.newshome_intrested_txt).getVisibility());
	}
}
