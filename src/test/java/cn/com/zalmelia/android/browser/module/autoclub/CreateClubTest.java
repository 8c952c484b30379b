/*
 * Drives one complete run through the club-creation screens with the ClubHost helpers, then checks
 * what the stub server stored. Each step's checks come up along the way: a club name that is
 * already taken, the second-step form, the SMS code limit and a login demanded at submit. The club
 * row the server keeps is then checked field by field. Going back home must close both screens
 * that were opened and show the new club in the main list.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import static cn.com.zalmelia.android.browser.module.autoclub.ClubHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import cn.com.zalmelia.android.browser.module.personal.setting.LoginActivity;
import cn.com.zalmelia.android.common.widget.wheel.WheelView;
import stubs.server.StubServer;

/** A logged-out user creating a club (logging in at the last step) from the filter screen in four steps; "back home" closes the filter and the clubs tab lists the new club. */
@RunWith(RobolectricTestRunner.class)
public class CreateClubTest {

	@Test
	public void fourStepsCreateTheClubAndBackHomeShowsIt() throws Exception {
		AutoClubMainTabActivity main = start();
		click(main, R.id.search_btn);
		ExactSeekActivity seek = next(main, ExactSeekActivity.class);
		click(seek, R.id.top_banner_right_bt);
		CreateClubActivity create = next(seek, CreateClubActivity.class);

		type(create, R.id.edittext_clubname, "广州奥迪A4L车友会");
		type(create, R.id.edittext_realmname, "gzbob");
		type(create, R.id.edittext_intro, "周末一起跑山");
		pickArea(create, R.id.textview_area_select);
		click(create, R.id.button_next_first_step);
		// The first name matches a club the stub server already holds, so the first step is
		// refused with the name-taken toast before the rename below is accepted.
		waitFor(() -> "该名称已被使用".equals(toast()));
		type(create, R.id.edittext_clubname, "广州老王车友会");
		click(create, R.id.button_next_first_step);
		waitFor(() -> create.findViewById(R.id.sv_second_step).isShown());

		type(create, R.id.edittext_creator_name, "王二");
		click(create, R.id.textview_gender_select);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.radiobutton_male));
		click(create, R.id.textview_birth_select);
		Dialog birth = ShadowDialog.getLatestDialog();
		// The birth date dialog is closed without a choice, yet the second step still passes, so a
		// birth date is not required to go on.
		birth.dismiss();
		idle();
		pickArea(create, R.id.textview_city_select);
		type(create, R.id.edittext_adress, "天河路2号");
		type(create, R.id.edittext_post_code, "510000");
		click(create, R.id.button_next_second_step);
		// The latest toast is the assertion message, so a refused second step reports which field
		// the form complained about.
		assertTrue(toast(), create.findViewById(R.id.rlayout_third_step).isShown());

		type(create, R.id.edittext_phone, "13900000009");
		click(create, R.id.textview_get_identify_code);
		waitFor(() -> !StubServer.table("smsCodes").isEmpty() && toast() != null && toast().startsWith("验证码已发送"));
		click(create, R.id.textview_get_identify_code); // a second code only after 60 s
		assertEquals("短信已发送，再次获取需要超过60秒", toast());
		// The code typed is the one the stub server recorded when it sent the SMS, read from the
		// first smsCodes row.
		type(create, R.id.edittext_identify_code, (String) StubServer.table("smsCodes").get(0).get("code"));
		click(create, R.id.checkbox_is_agree);
		click(create, R.id.button_submit);
		started(create, LoginActivity.class); // logged out: the last step asks for a login
		login(create, "bob", "bob456");
		click(create, R.id.button_submit);
		waitFor(() -> create.findViewById(R.id.llayout_fourth_step).isShown());
		// The newest club is the last row of the clubs table; its cityName 广州 is what pickArea
		// left in the second step's city field.
		Map<String, Object> club = StubServer.table("clubs").get(StubServer.table("clubs").size() - 1);
		assertEquals("广州老王车友会", club.get("name"));
		assertEquals("广州", club.get("cityName"));
		assertEquals("510000", club.get("addressPostcode"));
		assertTrue(StubServer.overTls("/club/createClub.do"));

		click(create, R.id.button_back_home);
		// Back home finishes the filter screen and the create screen together, returning straight
		// to the main tab.
		assertTrue(seek.isFinishing());
		assertTrue(create.isFinishing());
		waitFor(() -> shows(main.findViewById(R.id.newshome_listview), "广州老王车友会"));
	}

	static void type(CreateClubActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Turns the province wheel to 广东 (the second) and confirms; the city wheel then stands on 广州. */
	static void pickArea(CreateClubActivity a, int id) {
		click(a, id);
		View wheels = popup();
		((WheelView) wheels.findViewById(R.id.wheelview_province)).setCurrentItem(1);
		click(wheels);
	}
}
