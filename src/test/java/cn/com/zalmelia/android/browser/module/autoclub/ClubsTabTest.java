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
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import stubs.server.StubServer;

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

	/** After a pull refresh, a later load that fails with no club listed shows the error view, and its tap loads again. */
	@Test
	public void failedLoadAfterPullShowsRetry() throws Exception {
		AutoClubMainTabActivity main = start();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.newshome_listview);
		waitFor(() -> shows(list, "广州雅阁俱乐部"));
		list.refresh(); // the user's pull
		StubServer.table("members").removeIf(m -> "10001".equals(String.valueOf(m.get("userId")))); // alice in no club
		login(main, "alice", "alice123");
		waitFor(() -> !shows(list, "广州雅阁俱乐部"));
		View root = list;
		while (root.findViewById(R.id.exceptionView) == null) {
			root = (View) root.getParent();
		}
		View error = root.findViewById(R.id.exceptionView);
		StubServer.table("clubs").add(null); // the server fails while reading the clubs
		AccountUtils.loginOut(main);
		waitFor(() -> error.isShown());
		StubServer.table("clubs").remove(null);
		click(error);
		waitFor(() -> shows(list, "广州雅阁俱乐部"));
	}
}
