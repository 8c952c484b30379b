/*
 * Drives CarSerialActivity under Robolectric with the same nested tab bundle that the brand, price
 * and search lists build, then checks each tab and the screens it starts. setUp clears the
 * process-wide comparison selection and publishes the bundle both through
 * MainTabActivity.setParams and as intent extras, so each test starts from a fully set-up
 * activity. Tests that leave the screen read the next started intent from the activity's shadow
 * and build the target activity from that intent, which chains the series, model and compare
 * pages. The recreate and new-process tests show the screen still builds its lists when the static
 * copy of the bundle is gone.
 */
package cn.com.fentara.android.browser.module.autolibrary.carserial;

import static cn.com.fentara.android.browser.module.FentaraScreens.texts;
import static cn.com.fentara.android.browser.module.FentaraScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarVsSelect;
import cn.com.fentara.android.browser.module.FentaraScreens;
import cn.com.fentara.android.browser.module.autolibrary.carmodel.CarModelActivity;
import cn.com.fentara.android.browser.module.autolibrary.vs.CarVSActivity;
import cn.com.zalmelia.android.browser.RealTabHost;

/** The car series screen as the brand, price and search lists start it: its dealer tab shows its banner, its article tab lists the server's series articles, a summary row opens the model page, two added models the compare page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = { RealTabHost.class, RealTabHost.Spec.class })
public class CarSerialActivityTest {

	// Kept as a field because articlePagesStillOpenAfterTheScreenIsRecreated calls recreate on it
	// and must then replace activity with the new instance.
	private ActivityController<CarSerialActivity> controller;
	private CarSerialActivity activity;

	// FentaraScreens.setUp runs first because it supplies the Application used for the intent. The
	// comparison is reset before the activity is built because CarVsSelect holds its selection
	// statically across tests.
	@Before
	public void setUp() {
		Application app = FentaraScreens.setUp();
		resetComparison();
		// the bundle CarBrandDetailFragment, CarPriceFragment and CarSearchResultActivity put
		Bundle params = new Bundle();
		Bundle summary = new Bundle();
		// Each tab bundle maps a fragment name to a number. The outer keys "0", "1" and "2" are
		// tab positions, which the tests later select with setCurrentTab(1) for the dealer tab and
		// setCurrentTab(2) for the article tab.
		summary.putInt("CarSummaryFragment", 1);
		Bundle dealer = new Bundle();
		dealer.putInt("CarDealerFragment", 2);
		Bundle article = new Bundle();
		article.putInt("CarArticleFragment", 3);
		params.putBundle("0", summary);
		params.putBundle("1", dealer);
		params.putBundle("2", article);
		// The bundle is stored statically here and also copied into the intent below.
		// theScreenStartsAgainInANewProcess clears only the static copy.
		MainTabActivity.setParams(params);
		Intent intent = new Intent(app, CarSerialActivity.class).putExtras(params);
		// setup() takes the activity through create, start, resume and visible, so the tab bar is
		// laid out before the width check in the first test.
		controller = Robolectric.buildActivity(CarSerialActivity.class, intent).setup();
		activity = controller.get();
	}

	@Test
	public void dealerTabShowsItsBannerAndArticleTabListsTheSeriesArticles() throws Exception {
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		assertTrue(tabs.getTabWidget().getChildTabViewAt(1).getWidth() > 0); // the bar is shared, so the tab can be tapped
		tabs.setCurrentTab(1);
		// Blocks until the dealer tab's text appears anywhere in the window.
		FentaraScreens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(activity.getWindow().getDecorView()).contains("经销商");
			}
		});
		tabs.setCurrentTab(2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list is looked up on every call because the article fragment's view may not
				// exist until the tab switch has finished. Hence the null guards.
				ListView list = (ListView) activity.findViewById(R.id.car_article_fragment_in_fragment_listView);
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		ListView articles = (ListView) activity.findViewById(R.id.car_article_fragment_in_fragment_listView);
		StringBuilder shown = new StringBuilder();
		// Each row is built afresh with getView(i, null, ...), so rows that are off screen are
		// read as well.
		for (int i = 0; i < articles.getAdapter().getCount(); i++) {
			shown.append(texts(articles.getAdapter().getView(i, null, articles)));
		}
		// Passing the joined text as the message shows every article title if the assertion fails.
		assertTrue(shown.toString(), shown.toString().contains("速腾长测报告"));
		assertTrue(shown.toString(), shown.toString().contains("雅阁对比思域"));
	}

	@Test
	public void summaryRowOpensTheModelPage() {
		ListView models = (ListView) activity.findViewById(R.id.car_serials_summary_listview);
		// performItemClick positions count header views. With one header, for example, row is 2,
		// which is the second model of the wrapped adapter. The expected title and URL below
		// belong to that model.
		int row = models.getHeaderViewsCount() + 1;
		// The id is taken from the adapter, so the click listener receives the same position and
		// id that a real tap would give.
		models.performItemClick(null, row, models.getAdapter().getItemId(row));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CarModelActivity.class.getName(), intent.getComponent().getClassName());
		// Building the model page from the recorded intent checks that the extras put by the
		// series screen are enough to start it.
		CarModelActivity model = Robolectric.buildActivity(CarModelActivity.class, intent).setup().get();
		assertEquals("2013款2.0 TFSI进取型 1", ((TextView) model.findViewById(R.id.car_top_centre_text)).getText().toString());
		WebView page = (WebView) model.findViewById(R.id.car_model_activity_webview);
		assertEquals("http://mobile.example/v3/price/modelsv33/23097", shadowOf(page).getLastLoadedUrl());
	}
	@Test
	public void twoAddedModelsOpenTheComparePage() {
		ListView models = (ListView) activity.findViewById(R.id.car_serials_summary_listview);
		// The wrapped adapter is indexed without headers, so 0 and 3 below are the first and
		// fourth model rows.
		ListAdapter rows = ((HeaderViewListAdapter) models.getAdapter()).getWrappedAdapter();
		// The row view is built afresh, but clicking its add layout still adds that model to the
		// shared CarVsSelect selection, which the badge then counts.
		rows.getView(0, null, models).findViewById(R.id.car_summary_fragment_listview_add_layout).performClick();
		rows.getView(3, null, models).findViewById(R.id.car_summary_fragment_listview_add_layout).performClick();
		TextView badge = (TextView) activity.findViewById(R.id.car_serials_summary_listview_add_num);
		assertEquals("2", badge.getText().toString());
		badge.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CarVSActivity.class.getName(), intent.getComponent().getClassName());
		CarVSActivity vs = Robolectric.buildActivity(CarVSActivity.class, intent).setup().get();
		assertEquals("2013款2.0 TFSI进取型 0", ((TextView) vs.findViewById(R.id.car_vs_activity_headerview_name1)).getText().toString());
		assertEquals("2013款2.1 TFSI进取型 1", ((TextView) vs.findViewById(R.id.car_vs_activity_headerview_name2)).getText().toString());
		WebView page = (WebView) vs.findViewById(R.id.car_vs_activity_webview);
		// The compare URL carries both model ids, id1 for the model added first and id2 for the
		// second.
		assertEquals("http://api.example/v3/price/detailComparev33?id1=19106&id2=23601", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void articlePagesStillOpenAfterTheScreenIsRecreated() throws Exception {
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(2);
		// Runs the main looper's posted work so the article tab is fully built before the
		// recreate.
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate(); // e.g. the phone is turned
		// After recreate the controller holds a new activity. The old reference would point at the
		// destroyed one.
		activity = controller.get();
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		((ViewPager) activity.findViewById(R.id.car_article_fragmentg_viewpager)).setCurrentItem(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list is found through the page's own fragment because each pager page
				// inflates a list with the same id, and findViewById on the activity would return
				// whichever list it meets first.
				ListView list = articleList(1);
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
	}


	@Test
	public void aModelRemovedOnTheComparePageCanBeAddedAgainOnItsPage() throws Exception {
		ListView models = (ListView) activity.findViewById(R.id.car_serials_summary_listview);
		ListAdapter rows = ((HeaderViewListAdapter) models.getAdapter()).getWrappedAdapter();
		// Adds the same two models as twoAddedModelsOpenTheComparePage, so the compare page shows
		// two.
		rows.getView(0, null, models).findViewById(R.id.car_summary_fragment_listview_add_layout).performClick();
		rows.getView(3, null, models).findViewById(R.id.car_summary_fragment_listview_add_layout).performClick();
		// Header count as the position is the first model row, which is the model added first.
		int row = models.getHeaderViewsCount();
		models.performItemClick(null, row, models.getAdapter().getItemId(row));
		// The controller is kept so the model page can be paused and resumed after the compare
		// page finishes.
		ActivityController<CarModelActivity> modelPage = Robolectric.buildActivity(CarModelActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		CarModelActivity model = modelPage.get();
		TextView badge = (TextView) model.findViewById(R.id.car_model_activity_add_num);
		badge.performClick();
		CarVSActivity vs = Robolectric.buildActivity(CarVSActivity.class, shadowOf(model).getNextStartedActivity()).setup().get();
		vs.findViewById(R.id.car_vs_activity_headerview_vs).performClick();
		// The compare header's vs button opens a popup window, which is found through the
		// application shadow.
		View popup = shadowOf(vs.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.car_vs_popupwindow_edit).performClick();
		ListView chosen = (ListView) popup.findViewById(R.id.car_vs_popupwindow_listview);
		// The first chosen row is the model added first (wrapped row 0).
		assertEquals("2013款2.0 TFSI进取型 0", texts(chosen.getAdapter().getView(0, null, chosen)).get(0));
		// Clicking the row's action in edit mode removes that model from the shared selection,
		// leaving one.
		chosen.getAdapter().getView(0, null, chosen).findViewById(R.id.car_vs_popupwindow_listview_item_action).performClick();
		vs.finish();
		// The badge is read only after resume, once the model page has gone through its resume
		// callbacks following the removal on the compare page.
		modelPage.pause().resume(); // back on the model page
		assertEquals("1", badge.getText().toString());
		// The model removed on the compare page is this page's model, so adding it again raises
		// the count back to 2.
		model.findViewById(R.id.car_model_activity_add).performClick();
		assertEquals("2", badge.getText().toString());
	}


	@Test
	public void theScreenStartsAgainInANewProcess() {
		MainTabActivity.setParams(null); // a restarted process has lost the static params; the intent keeps them
		// The same intent is reused, so the tab bundle now reaches the new activity only through
		// its extras.
		CarSerialActivity again = Robolectric.buildActivity(CarSerialActivity.class, activity.getIntent()).setup().get();
		ListView models = (ListView) again.findViewById(R.id.car_serials_summary_listview);
		// More than one adapter entry shows that the summary list was filled from the intent's
		// extras.
		assertTrue(models.getAdapter().getCount() > 1);
	}

	/** The chosen models live in one shared CarVsSelect for the whole process; each test starts with none. */
	private static void resetComparison() {
		try {
			// "params" is the static field holding the selection. set(null, null) passes no
			// receiver because the field is static.
			java.lang.reflect.Field params = CarVsSelect.class.getDeclaredField("params");
			params.setAccessible(true);
			params.set(null, null);
		} catch (ReflectiveOperationException e) {
			// A failed reflective lookup becomes a test failure instead of running the test with
			// an earlier selection.
			throw new AssertionError(e);
		}
	}

	// Returns the article list of the pager page whose "position" argument equals page, or null if
	// that page has no fragment or view yet.
	private ListView articleList(int page) {
		Fragment articles = activity.getSupportFragmentManager().findFragmentByTag("CarArticleFragment");
		for (Fragment f : articles.getChildFragmentManager().getFragments()) {
			// Null entries are skipped, and so are fragments whose view is not yet created, so
			// callers can poll until the page exists.
			if (f != null && f.getArguments().getInt("position") == page && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.car_article_fragment_in_fragment_listView);
			}
		}
		// Null keeps the caller's waitFor loop waiting rather than failing.
		return null;
	}
}
