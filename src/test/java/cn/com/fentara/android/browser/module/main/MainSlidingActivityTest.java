/*
 * Builds MainSlidingActivity after FentaraScreens.setUp and checks its car library and product
 * tabs against server data. The brand and price tests look up lists by id, tap rows with
 * performItemClick and wait for the dependent list to fill. names flattens a list by building each
 * row afresh and returns empty text while the adapter is null, so it can be polled inside waitFor.
 * The product test checks that touching the search field shows the hot-word panel and that back
 * hides it without finishing the activity.
 */
package cn.com.fentara.android.browser.module.main;

import static cn.com.fentara.android.browser.module.FentaraScreens.texts;
import static cn.com.fentara.android.browser.module.FentaraScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarBrand;
import cn.com.fentara.android.browser.module.FentaraScreens;
import cn.com.fentara.android.browser.module.autolibrary.AutoLibraryMainFragment;
import cn.com.zalmelia.android.browser.RealTabHost;
import cn.com.zalmelia.android.common.widget.sectionlist.SlidingLayer;

/** The fentara main screen: its car library tab lists the brands and, per brand or price range, the series the server has. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = { RealTabHost.class, RealTabHost.Spec.class })
public class MainSlidingActivityTest {

	private MainSlidingActivity activity;

	@Before
	public void setUp() {
		FentaraScreens.setUp();
		// setup() leaves the activity resumed and visible with the car library tab selected.
		activity = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
	}

	@Test
	public void brandTapOpensTheLayerWithThatBrandsSeries() throws Exception {
		assertTrue(texts(activity.getWindow().getDecorView()).contains("车库"));
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(1); // to the product tab and back: the car library builds its page again
		tabs.setCurrentTab(0);
		// Runs the main looper's posted work so the rebuilt car library page exists before its
		// list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView brands = (ListView) activity.findViewById(R.id.car_brand_fragment_pinnedheaderlistview);
		ListAdapter adapter = brands.getAdapter();
		// The server's brand data gives 11 adapter entries.
		assertEquals(11, adapter.getCount());
		int vw = -1;
		// Every item is cast to CarBrand.CarBrandB. vw keeps the last position whose name matches,
		// and stays -1 if no brand matches.
		for (int i = 0; i < adapter.getCount(); i++) {
			if ("大众".equals(((CarBrand.CarBrandB) adapter.getItem(i)).getName())) {
				vw = i;
			}
		}
		// Position and id are both the brand's adapter position.
		brands.performItemClick(null, vw, vw);
		SlidingLayer layer = (SlidingLayer) activity.findViewById(R.id.car_brand_detail_layout);
		final ListView series = (ListView) activity.findViewById(R.id.car_brand_detail_fragment_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return series.getAdapter() != null && series.getAdapter().getCount() > 0;
			}
		});
		// The detail layer is asserted open only after its series list has filled.
		assertTrue(layer.isOpened());
		// while the layer is open the pages do not slide
		assertFalse(AutoLibraryMainFragment.CAR_VIEWPAGER.isCanSilde());
		assertTrue(names(series).contains("速腾"));
		assertTrue(names(series).contains("朗逸"));
		// A series from another brand must not appear in this brand's list.
		assertFalse(names(series).contains("奥迪A4L"));
	}

	@Test
	public void priceRangeTapListsTheSeriesInThatRange() throws Exception {
		final ListView series = (ListView) activity.findViewById(R.id.car_price_fragment_pinnedheaderlistview);
		// the first request asks for 10-15万
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the first price range's series have been listed.
				return names(series).contains("速腾");
			}
		});
		assertTrue(names(series).contains("思域"));
		assertFalse(names(series).contains("雅阁"));
		ListView ranges = (ListView) activity.findViewById(R.id.car_price_fragment_listview);
		// The label of row 5 is asserted before the tap, so a change in the order of ranges fails
		// here rather than in the series checks.
		int row = 5;
		assertEquals("20-30万", texts(ranges.getAdapter().getView(row, null, ranges)).get(0));
		ranges.performItemClick(null, row, row);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return names(series).contains("雅阁");
			}
		});
		// After the tap the list holds the 20-30万 series, and the first range's series are gone.
		assertTrue(names(series).contains("奥迪A4L"));
		assertFalse(names(series).contains("速腾"));
	}

	@Test
	public void productTabShowsHotWordsAndBackClosesThem() throws Exception {
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		assertTrue(tabs.getTabWidget().getChildTabViewAt(1).getWidth() > 0); // the bar is shared, so the tab can be tapped
		tabs.setCurrentTab(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				GridView hot = (GridView) activity.findViewById(R.id.online_product_hot_gridview);
				return hot != null && hot.getAdapter().getCount() > 0;
			}
		});
		GridView hot = (GridView) activity.findViewById(R.id.online_product_hot_gridview);
		// The hot words come from the server, so the first cell is checked only after the grid has
		// filled.
		assertTrue(texts(hot.getAdapter().getView(0, null, hot)).contains("iPhone"));
		View search = activity.findViewById(R.id.car_search_input_edit);
		// A touch down at (1, 1), not a click, is what opens the hot-word panel.
		search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		View hotLayout = activity.findViewById(R.id.online_product_search_content);
		assertEquals(View.VISIBLE, hotLayout.getVisibility());
		// the page's back listener goes through the host
		activity.onBackPressed();
		// Back hides the panel and leaves the activity running.
		assertEquals(View.GONE, hotLayout.getVisibility());
		assertFalse(activity.isFinishing());
	}

	private static String names(ListView list) {
		StringBuilder b = new StringBuilder();
		ListAdapter a = list.getAdapter();
		// The null check on the adapter lets this be polled before the list has an adapter, in
		// which case it returns an empty string.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			b.append(texts(a.getView(i, null, list))).append('\n');
		}
		return b.toString();
	}
}
