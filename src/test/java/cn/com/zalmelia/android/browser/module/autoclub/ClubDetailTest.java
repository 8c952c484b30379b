/*
 * Drives the club details screen end to end against StubServer through the ClubHost helpers: the
 * chief logs in, opens the club page and then its details, edits two texts through dialogs and
 * swaps the logo via a gallery pick followed by a crop result. The test then saves and polls the
 * clubs table until each value lands. Next it checks that a second save, a cancelled pick and a
 * save after logout change nothing on the server. Finally a plain member opens the same details,
 * finds editing hidden and quits, which removes his members row.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import static cn.com.zalmelia.android.browser.module.autoclub.ClubHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import stubs.server.StubServer;

/** The club details: the chief edits logo (gallery, then crop), declaration and announcement; a member quits. */
@RunWith(RobolectricTestRunner.class)
public class ClubDetailTest {

	@Test
	public void chiefEditsLogoDeclarationAnnouncementAndMemberQuits() throws Exception {
		AutoClubMainTabActivity main = start();
		login(main, "alice", "alice123");
		// openMyClub waits until the club's row is listed on the clubs tab, taps it and builds the
		// started page.
		ClubInfoAndNewsActivity page = openMyClub(main, "广州奥迪A4L车友会");
		ClubDetailInfoActivity detail = openDetails(page);
		// These are the seeded texts of club 1, read before any edit.
		assertEquals("广州A4L车主的家", text(detail, R.id.clubdetail_declar_tv));
		assertEquals("本周六白云山自驾，欢迎报名", text(detail, R.id.clubdetail_anno_tv));

		edit(detail, R.id.clubdetail_declar_edit, "A4L车主一起玩");
		edit(detail, R.id.clubdetail_anno_edit, "下周聚餐");
		click(detail, R.id.clubdetail_logo_edit);
		// Item 1 of the logo dialog is the choice that starts an ACTION_PICK for a result, as the
		// next assertion checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// The pick result points at a real JPEG in the cache dir so the screen can read it;
		// answering it makes the screen start the crop step.
		shadowOf(detail).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(detail.getCacheDir(), "pick"))));
		ShadowActivity.IntentForResult crop = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals("android.intent.action.CROP", crop.intent.getAction());
		// The cropped file goes to the directory and base name that the crop intent asked for in
		// its "path" and "name" extras; jpeg adds ".jpg".
		File cropped = jpeg(new File(crop.intent.getStringExtra("path")), crop.intent.getStringExtra("name"));
		shadowOf(detail).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("crop_image_uri", Uri.fromFile(cropped)));

		click(detail, R.id.top_banner_right_bt);
		// Row 0 is the edited club; every wait below polls this one row map.
		Map<String, Object> club = StubServer.table("clubs").get(0);
		// The logo must become an http URL other than the seeded club1.png, which shows the upload
		// replaced it.
		waitFor(() -> club.get("logo").toString().startsWith("http://") && !club.get("logo").toString().endsWith("club1.png"));
		waitFor(() -> "下周聚餐".equals(club.get("announcement")));
		waitFor(() -> "A4L车主一起玩".equals(club.get("introduce")));
		// Save is clicked again on each poll until the screen answers that nothing is left to
		// send.
		waitFor(() -> { // every edit is saved: none is sent again
			click(detail, R.id.top_banner_right_bt);
			return "请先编辑内容".equals(toast());
		});
		assertFalse(ShadowToast.showedToast("修改成功"));
		// No success toast has appeared during any of these saves.
		click(detail, R.id.clubdetail_logo_edit); // the gallery opened and left with no pick: no logo to save
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// A cancelled result with no data leaves the screen with no logo to send.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		click(detail, R.id.top_banner_right_bt);
		assertEquals("请先编辑内容", toast());

		AccountUtils.loginOut(main); // logged out meanwhile: the save goes without an account and is refused
		edit(detail, R.id.clubdetail_declar_edit, "退出后再改");
		click(detail, R.id.top_banner_right_bt);
		// The introduction keeps the last value saved while logged in.
		assertEquals("A4L车主一起玩", club.get("introduce"));
		back(detail, page);
		// Lets the host run the services that logout and closing the screens asked for before the
		// next login.
		runServices();
		login(main, "bob", "bob456");
		ClubDetailInfoActivity bobs = openDetails(openMyClub(main, "广州奥迪A4L车友会"));
		// For a member who is not the chief, the declaration edit control is gone.
		assertEquals(View.GONE, bobs.findViewById(R.id.clubdetail_declar_edit).getVisibility());
		click(bobs, R.id.clubdetail_quit_btn);
		waitFor(() -> bobs.findViewById(R.id.clubdetail_confirm_btn).isShown());
		// No members row for club 1 and user 10002 remains once quitting is done.
		assertNull(find(StubServer.table("members"), 1, 10002));
	}

	/**
	 * Fails if tapping the info layout starts anything other than the details screen.
	 */
	static ClubDetailInfoActivity openDetails(Activity page) throws Exception {
		click(page, R.id.club_infonews_info_layout);
		return next(page, ClubDetailInfoActivity.class);
	}

	/** The edit dialog: type, then the "确定" button (the dialog's negative one). */
	static void edit(Activity a, int id, String text) {
		click(a, id);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_editText)).setText(text);
		// The label check keeps the test from pressing cancel should the dialog's buttons change
		// places.
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
	}

	/** A picture file as the gallery or the crop screen leaves it. */
	static File jpeg(File dir, String name) throws Exception {
		// The crop's target directory may not exist yet, so it is created first.
		dir.mkdirs();
		File f = new File(dir, name + ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		// A 40 by 30 bitmap compressed at quality 90 gives a small JPEG that decodes.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	static Map<String, Object> find(java.util.List<Map<String, Object>> rows, long clubId, long userId) {
		for (Map<String, Object> m : rows) {
			// Ids are compared as strings, so a stored Integer, Long or String all match, e.g.
			// clubId 1 matches "1"; a missing field becomes "null" and never matches.
			if (String.valueOf(clubId).equals(String.valueOf(m.get("clubId"))) && String.valueOf(userId).equals(String.valueOf(m.get("userId")))) {
				return m;
			}
		}
		// null means no row links that club and user.
		return null;
	}
}
