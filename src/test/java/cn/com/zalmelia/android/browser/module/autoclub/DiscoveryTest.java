/*
 * Walks the discovery tab: the local-city club list, its empty state with a create button, the
 * certified ranking and the scan result screen. Data comes from the stub server's tables, and one
 * table is edited mid-run so the same screen reopens against different data. The scan screen is
 * built straight from an Intent carrying the scanResult extra instead of through the camera. Each
 * opened page is checked through the extras of the Intent it was started with.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import static cn.com.zalmelia.android.browser.module.autoclub.ClubHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.RealTabHost;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.browser.model.MJsonObject;
import cn.com.zalmelia.android.browser.model.PullScreenWebView;
import cn.com.zalmelia.android.browser.module.bbs.PostsActivity;
import cn.com.zalmelia.android.browser.module.discovery.CaptureActivity;
import cn.com.zalmelia.android.browser.module.discovery.LocalCityClubActivity;
import cn.com.zalmelia.android.browser.module.discovery.RankingActivity;
import cn.com.zalmelia.android.browser.module.discovery.ScanResultActivity;
import cn.com.zalmelia.android.browser.module.discovery.VipFragment;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import cn.com.zalmelia.android.common.activity.PullScreenWebViewActivity;
import stubs.server.StubServer;

/** The discovery tab: the city's clubs (create one where there are none), the certified ranking opens the tapped club, a scanned link opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.Spec.class })
public class DiscoveryTest {

	@Test
	public void localClubsRankingAndScanResult() throws Exception {
		AutoClubMainTabActivity main = start();
		// The third tab is the discovery tab; clicking its indicator through getTabWidget relies
		// on the RealTabHost shadows set in @Config.
		main.tabHost.getTabWidget().getChildAt(2).performClick();
		idle();

		click(main, R.id.relativelayout_city_club);
		LocalCityClubActivity local = next(main, LocalCityClubActivity.class);
		ListView clubs = (ListView) local.findViewById(R.id.listview);
		waitFor(() -> shows(clubs, "广州雅阁俱乐部"));
		// Only the current city's clubs are listed, so the 北京 club must be absent.
		assertFalse(shows(clubs, "北京雅阁车友会"));
		assertEquals("当前城市的车友会", text(local, R.id.textview_tag));
		click(row(clubs, "广州雅阁俱乐部").findViewById(R.id.newshome_item_toplayout));
		assertEquals("广州雅阁俱乐部", club(started(local, ClubInfoAndNewsActivity.class)));
		back(local);

		// Changing the city code in the stub's ipCity row makes the next visit load a city with no
		// clubs, which brings up the nodata layout and its create button.
		StubServer.table("ipCity").get(0).put("cityCode", "440300");
		click(main, R.id.relativelayout_city_club);
		LocalCityClubActivity none = next(main, LocalCityClubActivity.class);
		waitFor(() -> none.findViewById(R.id.nodata_layout).isShown());
		click(none, R.id.button_create_club);
		// The create screen is told by fromType 1 that it came from the local-city list; the
		// default of -1 makes a missing extra fail the check.
		assertEquals(1, next(none, CreateClubActivity.class).getIntent().getIntExtra("fromType", -1));
		back(none);

		click(main, R.id.relativelayout_ranking);
		RankingActivity ranking = next(main, RankingActivity.class);
		clickText(ranking.findViewById(R.id.indicator), "认证");
		ListView vip = null;
		// Picks out the VipFragment's list among the ranking's fragments; vip stays null if no
		// fragment is a VipFragment.
		for (Fragment f : ranking.getSupportFragmentManager().getFragments()) {
			vip = f instanceof VipFragment ? (ListView) f.getView().findViewById(R.id.listView) : vip;
		}
		// The copy is needed because vip is reassigned in the loop, and the lambdas below may only
		// capture effectively final locals.
		ListView certified = vip;
		waitFor(() -> shows(certified, "北京奥迪Q5车友会"));
		clickRow(certified, "北京奥迪Q5车友会");
		assertEquals("北京奥迪Q5车友会", club(started(ranking, ClubInfoAndNewsActivity.class)));
		back(ranking);

		click(main, R.id.relativelayout_scan);
		started(main, CaptureActivity.class);
		String link = "http://club.example/gza4l";
		ScanResultActivity scan = Robolectric.buildActivity(ScanResultActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class).putExtra("scanResult", link)).setup().get();
		click(scan, R.id.textview_result);
		Intent page = started(scan, PullScreenWebViewActivity.class);
		// The scanned link reaches the web page unchanged, as the adUrl of the adParam extra.
		assertEquals(link, ((PullScreenWebView.PullScreenParam) page.getSerializableExtra("adParam")).getAdUrl());
	}

	/** A scanned link whose parameter has an empty value, or whose orient comes before a '#', still opens its page. */
	@Test
	public void scannedLinksWithOddParametersOpen() throws Exception {
		ScanResultActivity post = scanned("pcautoclub://bbs-topic/123?from=");
		assertEquals("", ((MJsonObject) started(post, PostsActivity.class).getParcelableExtra("jsonobject")).getValue("from"));
		ScanResultActivity page = scanned("http://club.example/gza4l?orient=1#top");
		assertEquals(1, ((PullScreenWebView.PullScreenParam) started(page, PullScreenWebViewActivity.class).getSerializableExtra("adParam")).getOrient());
	}

	// Builds the scan result screen with the link as its scanResult extra and taps the result
	// text, leaving the started Intent for the caller to read.
	static ScanResultActivity scanned(String link) {
		ScanResultActivity scan = Robolectric.buildActivity(ScanResultActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class).putExtra("scanResult", link)).setup().get();
		click(scan, R.id.textview_result);
		return scan;
	}

	static String club(Intent i) {
		return ((AutoClub) i.getSerializableExtra("club")).getClubName();
	}
}
