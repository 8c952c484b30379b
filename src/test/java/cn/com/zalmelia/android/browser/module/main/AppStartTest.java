/*
 * Covers the launcher's two paths through AppHost. On a first launch the guide comes up. Its
 * four-page pager hides the dot indicator on the last page, and the end button visible there
 * finishes the guide and opens the main tabs. A second launch in the same test yields the main
 * tabs directly. RealTabHost shadows are registered so the tab host can be driven.
 */
package cn.com.zalmelia.android.browser.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.zalmelia.android.browser.AppHost;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.RealTabHost;
import cn.com.zalmelia.android.browser.module.guide.AppGuideActivity;
import stubs.server.StubServer;

/** Launcher: the guide on the first start (its last page opens the main tabs), the main tabs on a later start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.Spec.class })
public class AppStartTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
		StubServer.reset();
	}

	@Test
	public void firstStartShowsTheGuideWhoseLastPageOpensTheMainTabs() {
		Activity guide = AppHost.launch();
		assertTrue(guide instanceof AppGuideActivity);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.app_guide_activity_viewpager);
		View dots = guide.findViewById(R.id.app_guide_page_dot_layout);
		// The guide has four pages, indexed 0 to 3.
		assertEquals(4, pager.getAdapter().getCount());

		// Item 3 is the last page; idle runs the queued page-change work before the dot visibility
		// is read.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, dots.getVisibility());
		View end = null;
		// The pager keeps neighbouring pages as children, so the loop keeps the last child whose
		// end button is visible; if none is, end stays null and performClick throws.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View endButton = pager.getChildAt(i).findViewById(R.id.app_guide_end);
			end = endButton.getVisibility() == View.VISIBLE ? endButton : end;
		}
		end.performClick();

		assertTrue(guide.isFinishing());
		assertTrue(AppHost.next() instanceof AutoClubMainTabActivity);
	}

	@Test
	public void laterStartGoesStraightToTheMainTabs() {
		// The first call must still give the guide, which shows each test starts as a first start;
		// only the second call skips it.
		assertTrue(AppHost.launch() instanceof AppGuideActivity);
		assertTrue(AppHost.launch() instanceof AutoClubMainTabActivity);
	}
}
