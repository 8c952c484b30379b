/*
 * Covers applying to a club as the logged-in alice, through the club page's join button and
 * through the details screen's confirm button, plus a gender dialog closed without a choice. find
 * goes through the search screen and keeps that screen in a static field, so a later back can
 * close it together with the club page. apply fills and sends the join form, and application reads
 * the stored row back from the stub's members table.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import static cn.com.zalmelia.android.browser.module.autoclub.ClubHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import stubs.server.StubServer;

/** Applying to join a club from its page and from its details screen. */
@RunWith(RobolectricTestRunner.class)
public class JoinClubTest {

	@Test
	public void applyFromClubPageAndFromDetails() throws Exception {
		AutoClubMainTabActivity main = start();
		login(main, "alice", "alice123");

		ClubInfoAndNewsActivity page = find(main, "广州速腾车友会");
		View bar = page.findViewById(R.id.top_bannder_root_bg);
		layout(bar);
		assertTrue(page.findViewById(R.id.top_banner_right_share_btn).getLeft() >= 0);
		// Climbs from the top banner until a view paints a ColorDrawable whose alpha is not zero,
		// because the banner itself may be see-through. The title must then differ from that
		// colour by more than 0.5 in luminance; for example, white text (1.0) on a bar of 0.3
		// gives 0.7.
		while (!(bar.getBackground() instanceof ColorDrawable) || bar.getBackground().getAlpha() == 0) {
			bar = (View) bar.getParent();
		}
		int titleColor = ((TextView) page.findViewById(R.id.top_banner_center_title)).getCurrentTextColor();
		assertTrue(Math.abs(Color.luminance(titleColor) - Color.luminance(((ColorDrawable) bar.getBackground()).getColor())) > 0.5);
		click(page, R.id.top_banner_right_join_btn);
		apply(next(page, JoinClubActivity.class));
		// Club 2 is the one found by name above; the female choice is stored as gender 1.
		assertEquals("apply", application(2).get("state"));
		assertEquals("1", application(2).get("gender"));

		back(page, search);
		ClubInfoAndNewsActivity other = find(main, "广州雅阁俱乐部");
		click(other, R.id.club_infonews_info_layout);
		ClubDetailInfoActivity detail = next(other, ClubDetailInfoActivity.class);
		click(detail, R.id.clubdetail_confirm_btn);
		apply(next(detail, JoinClubActivity.class));
		assertEquals("奥迪", application(3).get("brandName"));
	}

	/** Closing the gender dialog without a choice leaves the gender unchosen: the form asks for it. */
	@Test
	public void genderDialogClosedWithoutChoiceAsksForGender() throws Exception {
		AutoClubMainTabActivity main = start();
		login(main, "alice", "alice123");
		ClubInfoAndNewsActivity page = find(main, "广州速腾车友会");
		click(page, R.id.top_banner_right_join_btn);
		JoinClubActivity join = next(page, JoinClubActivity.class);
		((EditText) join.findViewById(R.id.joinclub_name_et)).setText("阿丽");
		String unchosen = text(join, R.id.joinclub_gender_et);
		click(join, R.id.joinclub_gender_et);
		ShadowDialog.getLatestDialog().cancel(); // the back key
		idle();
		assertEquals(unchosen, text(join, R.id.joinclub_gender_et));
		click(join, R.id.joinclub_btn);
		assertEquals("请选择性别", toast());
	}

	/**
	 * Set by each find call and read by back(page, search); it is shared by all tests in this
	 * class.
	 */
	static ClubSearchActivity search;

	static ClubInfoAndNewsActivity find(Activity main, String name) throws Exception {
		click(main, R.id.newshome_search_edit);
		search = next(main, ClubSearchActivity.class);
		((EditText) search.findViewById(R.id.edittext_search)).setText(name);
		ListView list = (ListView) search.findViewById(R.id.club_search_result_list);
		waitFor(() -> shows(list, name));
		clickRow(list, name);
		return next(search, ClubInfoAndNewsActivity.class);
	}

	static void apply(JoinClubActivity join) throws Exception {
		((EditText) join.findViewById(R.id.joinclub_name_et)).setText("阿丽");
		click(join, R.id.joinclub_gender_et);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.radiobutton_female));
		click(join, R.id.joinclub_area_et);
		// The area and car popups are confirmed as they open, without turning a wheel; the car
		// field then reads 奥迪 奥迪A4L.
		click(popup());
		((EditText) join.findViewById(R.id.joinclub_phone_et)).setText("13800000001");
		click(join, R.id.joinclub_car_et);
		click(popup());
		assertEquals("奥迪 奥迪A4L", text(join, R.id.joinclub_car_et));
		click(join, R.id.joinclub_btn);
		waitFor(() -> join.isFinishing());
		assertEquals("申请已提交，请等待审核", toast());
	}

	static Map<String, Object> application(long clubId) {
		for (Map<String, Object> m : StubServer.table("members")) {
			// String.valueOf on both sides matches ids whether the stub stored them as numbers or
			// strings, and turns a missing key into "null" instead of throwing; 10001 is the
			// logged-in alice's user id.
			if (String.valueOf(clubId).equals(String.valueOf(m.get("clubId"))) && "10001".equals(String.valueOf(m.get("userId")))) {
				return m;
			}
		}
		throw new AssertionError("no application to club " + clubId);
	}
}
