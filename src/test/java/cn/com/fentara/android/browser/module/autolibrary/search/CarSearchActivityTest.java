/*
 * Reaches CarSearchActivity the way a user does, by tapping the car library search on
 * MainSlidingActivity, and checks that the recorded intent targets the search screen. Each test
 * builds the search screen from that intent, types into its field, sends Enter as a key down
 * followed by a key up, and then builds CarSearchResultActivity from the intent that Enter starts.
 * rows and all flatten a list into text by building each adapter row afresh, so off-screen rows
 * count too.
 */
package cn.com.fentara.android.browser.module.autolibrary.search;

import static cn.com.fentara.android.browser.module.FentaraScreens.texts;
import static cn.com.fentara.android.browser.module.FentaraScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.FentaraScreens;
import cn.com.fentara.android.browser.module.main.MainSlidingActivity;

/** The car library's search: typed text filters the brands, Enter opens the series of the matching brands from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarSearchActivityTest {

	/**
	 * Captured once in setUp so each test starts the search screen with exactly the intent the
	 * main screen sends.
	 */
	private Intent searchIntent;

	@Before
	public void setUp() {
		FentaraScreens.setUp();
		MainSlidingActivity main = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		main.findViewById(R.id.car_library_search).performClick();
		searchIntent = shadowOf(main).getNextStartedActivity();
		// Checked here so every test fails early if the search button stops starting the search
		// screen.
		assertEquals(CarSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
	}

	@Test
	public void typedBrandOpensItsSeries() throws Exception {
		CarSearchActivity search = Robolectric.buildActivity(CarSearchActivity.class, searchIntent).setup().get();
		EditText input = (EditText) search.findViewById(R.id.car_search_input_edit);
		ListView matches = (ListView) search.findViewById(R.id.car_search_listview);
		// The brand list is asserted right after setText with no wait, so filtering happens
		// synchronously on text change.
		input.setText("大");
		assertEquals("[大众]", rows(matches));
		// A single Latin letter also filters the brands, here to two matches in this order.
		input.setText("x");
		assertEquals("[现代, 雪佛兰]", rows(matches));
		// The text is set back to the one-brand query so that Enter searches exactly one brand.
		input.setText("大");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Intent resultIntent = shadowOf(search).getNextStartedActivity();
		assertEquals(CarSearchResultActivity.class.getName(), resultIntent.getComponent().getClassName());
		// The "ids" extra holds one id per matching brand. One match here gives one id.
		assertArrayEquals(new String[] { "6" }, resultIntent.getStringArrayExtra("ids"));

		CarSearchResultActivity result = Robolectric.buildActivity(CarSearchResultActivity.class, resultIntent).setup().get();
		final ListView series = (ListView) result.findViewById(R.id.car_search_result_activity_listview);
		// The series come from the server, so the test waits for the result list to fill.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return series.getAdapter() != null && series.getAdapter().getCount() > 0;
			}
		});
		String shown = all(series);
		assertTrue(shown, shown.contains("速腾"));
		assertTrue(shown, shown.contains("朗逸"));
		// A series from another brand must not appear, which shows the search is limited to the
		// matched ids.
		assertFalse(shown, shown.contains("雅阁"));
	}

	@Test
	public void aBrandWithNoSeriesSaysSo() throws Exception {
		CarSearchActivity search = Robolectric.buildActivity(CarSearchActivity.class, searchIntent).setup().get();
		EditText input = (EditText) search.findViewById(R.id.car_search_input_edit);
		// A brand for which the server has no series.
		input.setText("宝马");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		CarSearchResultActivity result = Robolectric.buildActivity(CarSearchResultActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		final ListView series = (ListView) result.findViewById(R.id.car_search_result_activity_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return series.getAdapter() != null && series.getAdapter().getCount() > 0;
			}
		});
		// The only row is a message quoting the typed text. The brackets come from the list form
		// of texts, and the trailing newline is the one all appends after each row.
		assertEquals("亲，暂时还没有关于\"宝马\"任何数据\n", all(series).replace("[", "").replace("]", ""));
		series.performItemClick(null, 0, 0);
		// Clicking the message row at position 0 starts nothing.
		assertNull(shadowOf(result).getNextStartedActivity()); // the message row opens no series
	}

	/**
	 * Takes only the first text of each row and joins the rows in list notation, for example "[A,
	 * B]".
	 */
	private static String rows(ListView list) {
		StringBuilder b = new StringBuilder("[");
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			b.append(i > 0 ? ", " : "").append(texts(a.getView(i, null, list)).get(0));
		}
		return b.append(']').toString();
	}

	/**
	 * Collects every text of each row, one line per row, for contains checks.
	 */
	private static String all(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			b.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return b.toString();
	}
}
