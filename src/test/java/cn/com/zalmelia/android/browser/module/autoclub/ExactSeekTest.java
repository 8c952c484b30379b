/*
 * Runs the clubs tab's exact search screen against the stub server. The area popup narrows the
 * list to one city and the car series popup narrows it further. Each change is waited for, because
 * the list refills only when the server answers. The last part checks that the two tappable zones
 * of a result row open different screens.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import static cn.com.zalmelia.android.browser.module.autoclub.ClubHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;

/** The clubs tab's filter by city, then by car series; a result opens its club page and its message board. */
@RunWith(RobolectricTestRunner.class)
public class ExactSeekTest {

	@Test
	public void filterByCityAndSeriesThenOpenClubAndMessages() throws Exception {
		AutoClubMainTabActivity main = start();
		click(main, R.id.search_btn);
		ExactSeekActivity seek = next(main, ExactSeekActivity.class);
		ListView results = (ListView) seek.findViewById(R.id.exactseek_listview);

		click(seek, R.id.area_toggle_layout);
		View area = popup();
		clickRow((ListView) area.findViewById(R.id.bbs_carseries_brand_pinnedheaderlistview), "广东");
		clickRow((ListView) area.findViewById(R.id.bbs_carseries_serial_pinnedheaderlistview), "广州");
		waitFor(() -> shows(results, "广州雅阁俱乐部"));
		assertShows(results, "广州速腾车友会");
		// A 北京 club in the server's data must drop out once 广州 is chosen.
		assertFalse(texts(results).contains("北京雅阁车友会"));

		click(seek, R.id.carser_toggle_layout);
		View series = popup();
		View audi = row((ListView) series.findViewById(R.id.bbs_carseries_brand_pinnedheaderlistview), "奥迪");
		ImageView logo = (ImageView) audi.findViewById(R.id.car_brand_listview_image);
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 8); // the server's 8x8 logo
		clickRow((ListView) series.findViewById(R.id.bbs_carseries_brand_pinnedheaderlistview), "奥迪");
		clickRow((ListView) series.findViewById(R.id.bbs_carseries_serial_pinnedheaderlistview), "奥迪A4L");
		// Waiting for a club of another series to vanish shows that the series filter has been
		// applied, not just the earlier area filter.
		waitFor(() -> !shows(results, "广州雅阁俱乐部"));
		assertShows(results, "广州奥迪A4L车友会");
		// Both toggle labels keep their choices, so the area filter survives the series change.
		assertEquals("广州", text(seek, R.id.textview_area));
		assertEquals("奥迪A4L", text(seek, R.id.textview_car_series));

		click(row(results, "广州奥迪A4L车友会").findViewById(R.id.newshome_item_toplayout));
		ClubInfoAndNewsActivity page = next(seek, ClubInfoAndNewsActivity.class);
		assertEquals("广州奥迪A4L车友会", text(page, R.id.top_banner_left_txt));
		click(page, R.id.top_banner_left_iv);
		// After coming back from the club page, the list is waited for again before its row is
		// reused.
		waitFor(() -> shows(results, "广州奥迪A4L车友会"));
		click(row(results, "广州奥迪A4L车友会").findViewById(R.id.newshome_item_bottom_layout));
		ClubMessageActivity board = next(seek, ClubMessageActivity.class);
		assertEquals("广州奥迪A4L车友会", text(board, R.id.top_banner_center_title));
	}
}
