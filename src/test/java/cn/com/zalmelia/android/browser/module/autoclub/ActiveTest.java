/*
 * Drives the club activity screens through ClubHost helpers against StubServer tables. The first
 * test opens the activity list from the club page, then one activity's detail with its
 * participants. It taps sign-up while logged out (LoginActivity starts), logs in and submits the
 * form. It checks the join count, the new participant, the hidden button and the plate stored in
 * "signups". The second test copies extra rows into "activities" to make a second page, loads it,
 * then logs in and checks the list holds page one only.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import static cn.com.zalmelia.android.browser.module.autoclub.ClubHost.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.autoclub.active.ActiveDetailActivity;
import cn.com.zalmelia.android.browser.module.autoclub.active.ActiveListActivity;
import cn.com.zalmelia.android.browser.module.autoclub.active.JoinActiveActivity;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import cn.com.zalmelia.android.browser.module.personal.setting.LoginActivity;
import stubs.server.StubServer;

/** A club's activities, one activity with its participants, signing up (login first). */
@RunWith(RobolectricTestRunner.class)
public class ActiveTest {

	@Test
	public void listDetailLoginThenSignUp() throws Exception {
		AutoClubMainTabActivity main = start();
		ClubInfoAndNewsActivity page = openMyClub(main, "广州奥迪A4L车友会");
		click(page, R.id.tab_active_txt_layout);
		ActiveListActivity list = next(page, ActiveListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.activelsit_listview);
		waitFor(() -> shows(rows, "白云山自驾游"));
		assertShows(rows, "年度聚餐");
		clickRow(rows, "白云山自驾游");
		ActiveDetailActivity detail = next(list, ActiveDetailActivity.class);
		View grid = detail.findViewById(R.id.gridview);
		waitFor(() -> shows(grid, "老王"));
		assertEquals("地点：白云山南门", text(detail, R.id.textview_place));
		assertEquals("费用：50元/人", text(detail, R.id.textview_money));
		// The count starts at 1; signing up with "2" people must raise it to 3, which the wait
		// below looks for.
		assertEquals("1", text(detail, R.id.textview_join_num));

		// The first tap, with no user logged in, must start LoginActivity; only after login does
		// the same button open the sign-up form.
		click(detail, R.id.top_banner_right_bt);
		started(detail, LoginActivity.class);
		login(detail, "alice", "alice123");
		click(detail, R.id.top_banner_right_bt);
		JoinActiveActivity join = next(detail, JoinActiveActivity.class);
		((EditText) join.findViewById(R.id.joinactive_name_et)).setText("阿丽");
		((EditText) join.findViewById(R.id.joinactive_phone_et)).setText("13800000001");
		((EditText) join.findViewById(R.id.joinactive_joinnum_et)).setText("2");
		((EditText) join.findViewById(R.id.joinactive_licence_et)).setText("粤A12345");
		click(join, R.id.top_banner_right_bt);
		waitFor(() -> join.isFinishing() && "3".equals(text(detail, R.id.textview_join_num)));
		assertShows(grid, "阿丽");
		// After signing up the sign-up button is gone.
		assertEquals(View.GONE, detail.findViewById(R.id.top_banner_right_bt).getVisibility());
		List<Map<String, Object>> signups = StubServer.table("signups");
		assertEquals("粤A12345", signups.get(signups.size() - 1).get("lincensePlate"));
	}

	/** Two pages of activities are shown, then the user logs in: the list is page one again, with no activity twice. */
	@Test
	public void loginAfterSecondPageShowsEachActivityOnce() throws Exception {
		AutoClubMainTabActivity main = start();
		// Adds 21 copies of the first activity row with ids 101 to 121 and their own titles.
		for (int i = 1; i <= 21; i++) {
			Map<String, Object> a = new LinkedHashMap<String, Object>(StubServer.table("activities").get(0));
			a.put("activityId", 100 + i);
			a.put("title", "周末活动" + i);
			StubServer.table("activities").add(a);
		}
		ClubInfoAndNewsActivity page = openMyClub(main, "广州奥迪A4L车友会");
		click(page, R.id.tab_active_txt_layout);
		ActiveListActivity list = next(page, ActiveListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.activelsit_listview);
		// The ListView wraps its adapter because of header and footer views, so counts are read
		// from the wrapped adapter, which holds only activity rows.
		HeaderViewListAdapter shown = (HeaderViewListAdapter) rows.getAdapter();
		waitFor(() -> shown.getWrappedAdapter().getCount() == 20);
		loadMore(rows);
		// 23 rows after the second page means page one holds 20 and page two the remaining 3.
		waitFor(() -> shown.getWrappedAdapter().getCount() == 23);
		login(list, "alice", "alice123");
		// Waits for any change, then requires exactly 20, so a list that kept its 23 rows and
		// appended the reloaded page would fail.
		waitFor(() -> shown.getWrappedAdapter().getCount() != 23);
		assertEquals(20, shown.getWrappedAdapter().getCount());
	}
}
