package cn.com.zalmelia.android.browser.module.autoclub;

import static cn.com.zalmelia.android.browser.module.autoclub.ClubHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import stubs.server.StubServer;

/** The clubs tab follows login (the user's one club, with the add-another tip) and logout (the city's clubs again). */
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

		String city = Env.cityId;
		Env.cityId = "110100"; // another city chosen: its clubs are asked for
		try {
			((PullToRefreshListView) list).refresh();
			waitFor(() -> shows(list, "北京雅阁车友会"));
			assertFalse(shows(list, "广州雅阁俱乐部"));
		} finally {
			Env.cityId = city;
		}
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

	/** A second finger that touches and lifts while the header is pulled past its height starts no refresh; the release does. */
	@Test
	public void aSecondFingerDuringThePullRefreshesOnlyAtTheRelease() throws Exception {
		AutoClubMainTabActivity main = start();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.newshome_listview);
		waitFor(() -> shows(list, "广州雅阁俱乐部"));
		TextView hint = (TextView) list.findViewById(R.id.widget_pull_refresh_header_hint);
		String ready = main.getString(R.string.widget_pull_refresh_ready);
		touch(list, MotionEvent.ACTION_DOWN, 1, 100);
		for (int y = 120; y <= 500; y += 20) {
			touch(list, MotionEvent.ACTION_MOVE, 1, y);
		}
		assertEquals(ready, hint.getText().toString());
		touch(list, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, 500);
		touch(list, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, 500);
		assertEquals(ready, hint.getText().toString());
		touch(list, MotionEvent.ACTION_UP, 1, 500);
		assertEquals(main.getString(R.string.widget_pull_refresh_loading), hint.getText().toString());
		waitFor(() -> main.getString(R.string.widget_pull_refresh_normal).equals(hint.getText().toString()));
	}

	/** A touch event with one finger per pointer, the first at height y. */
	private static void touch(View v, int action, int fingers, float y) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 50 + 100 * i;
			coords[i].y = y;
		}
		long t = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(t, t, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
		v.dispatchTouchEvent(event);
		event.recycle();
	}
}
