/*
 * Drives the main tab activity into its forum tab and reaches a post list by two routes: the area
 * indicator's list, then the brand list followed by its series list. The lists fill
 * asynchronously, so every tap first waits for the text it needs. The second route reuses the same
 * main activity after the first post list was opened from it. Each opened list is then checked for
 * one of its posts.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import static cn.com.zalmelia.android.browser.module.bbs.ForumHost.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;

/** The forum tab's pages from the bundled forum tree: an area forum, then a car brand's series forum, each opening its post list. */
@RunWith(RobolectricTestRunner.class)
public class ForumTreeTest {

	@BeforeClass
	public static void server() {
		// Started once for the class, before any activity is built, so the post lists opened below
		// have something to load.
		startServer();
	}

	@Test
	public void areaForumAndBrandSeriesOpenTheirPostLists() throws Exception {
		final AutoClubMainTabActivity main = Robolectric.buildActivity(AutoClubMainTabActivity.class).setup().get();
		// Switches to the tab at index 1, whose content holds the indicator and the lists looked
		// up below.
		main.tabHost.setCurrentTab(1);
		waitForText(main, "地区");
		find(main.findViewById(R.id.bbs_main_indicator), "地区").performClick();
		waitForText(main, "北京车友会");
		tapRow((ListView) main.findViewById(R.id.bbs_other_totalandarea_pinneredheadlistview), "广州论坛");
		BBSPostListActivity area = follow(main, BBSPostListActivity.class);
		waitForText(area, "周末白云山自驾召集");

		find(main.findViewById(R.id.bbs_main_indicator), "车系").performClick();
		waitForText(main, "奥迪");
		tapRow((ListView) main.findViewById(R.id.bbs_carseries_brand_pinnedheaderlistview), "奥迪");
		final ListView series = (ListView) main.findViewById(R.id.bbs_carseries_serial_pinnedheaderlistview);
		// The series list fills only after a brand is tapped, so the wait requires both that it is
		// shown and that the row exists.
		waitFor(() -> series.isShown() && find(series, "奥迪A4L") != null);
		tapRow(series, "奥迪A4L");
		BBSPostListActivity a4l = follow(main, BBSPostListActivity.class);
		// The tapped series name must reach the post list's banner title.
		assertEquals("奥迪A4L", ((TextView) a4l.findViewById(R.id.post_list_topbanner_imageView_title)).getText());
		waitForText(a4l, "A4L首保经验分享");
	}
}
