/*
 * Exercises the chief's management of club 1's members as alice, with an extra applicant row
 * copied into the stub's members table before login. members opens the member grid and waits for
 * it to fill. manage taps a member and one entry of the dialog that appears. member reads a row
 * back from the table for club 1. The asserted type values trace the posts: 0 for a plain member,
 * 1 for a vice and 2 for the chief, so a hand-over swaps 2 and 1 between the two users.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import static cn.com.zalmelia.android.browser.module.autoclub.ClubHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.autoclub.member.ClubMembersJudgeActivity;
import cn.com.zalmelia.android.browser.module.autoclub.member.ClubNormalMembersActivity;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import stubs.server.StubServer;

/** The chief sees members (chief first) and applicants, approves one and refuses one, sets and revokes a vice, removes a member, hands over. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

	@Test
	public void chiefJudgesApplicantsAndManagesMembers() throws Exception {
		AutoClubMainTabActivity main = chiefWithDaveApplying();
		ClubInfoAndNewsActivity page = openMyClub(main, "广州奥迪A4L车友会");
		ClubNormalMembersActivity members = members(page);
		List<String> shown = texts(members.findViewById(R.id.member_header_grid));
		// The chief is listed ahead of an ordinary member in the grid.
		assertTrue(shown.toString(), shown.indexOf("阿丽") < shown.indexOf("老王"));
		// There are two applicants: the seeded 小卡 and Dave, added by chiefWithDaveApplying.
		assertEquals("2", text(members, R.id.members_apply_count_tv));

		click(members, R.id.members_apply_layout);
		ClubMembersJudgeActivity judge = next(members, ClubMembersJudgeActivity.class);
		ListView applicants = (ListView) judge.findViewById(R.id.member_judge_listview);
		// The list has to be laid out before getChildAt returns rows.
		layout(applicants);
		assertEquals(2, applicants.getAdapter().getCount());
		assertTrue(texts(applicants).contains("小卡"));
		// Row 1 is Dave, as the info dialog's name shows; tapping a row opens the dialog with the
		// view and refuse entries.
		applicants.performItemClick(applicants.getChildAt(1), 1, 1);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.view_memberinfo));
		assertEquals("大卫", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_name)).getText().toString());
		click(applicants.getChildAt(0).findViewById(R.id.member_judge_item_pass_btn));
		waitFor(() -> applicants.getAdapter().getCount() == 1);
		assertEquals("member", member(10003).get("state"));
		// The list is laid out again after the adapter shrank to one row, so child 0 is now the
		// remaining applicant.
		layout(applicants);
		applicants.performItemClick(applicants.getChildAt(0), 0, 0);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.refuse_apply));
		waitFor(() -> applicants.getAdapter().getCount() == 0);
		// A refused application is deleted from the table, not just marked.
		assertNull(member(10004));
		back(judge, members);

		// The members screen is reopened after back so that the grid reloads from the server.
		members = members(page);
		manage(members, "老王", R.id.textview_set_vice_chairman);
		waitFor(() -> "1".equals(String.valueOf(member(10002).get("type"))));
		assertTrue(StubServer.overTls("/member/operation.do"));
		back(members);
		members = members(page);
		assertShows(members.findViewById(R.id.member_header_grid), members.getString(R.string.chief_vice_txt));
		manage(members, "老王", R.id.textview_remove_post);
		waitFor(() -> "0".equals(String.valueOf(member(10002).get("type"))));
		manage(members, "小卡", R.id.textview_remove_from_club);
		waitFor(() -> member(10003) == null);
		manage(members, "老王", R.id.textview_make_over_chair);
		waitFor(() -> "2".equals(String.valueOf(member(10002).get("type"))));
		assertEquals("1", String.valueOf(member(10001).get("type")));
	}

	/** The chief passes both applicants, the second before the first reply: both leave the list. */
	@Test
	public void chiefPassesTwoApplicantsAtOnce() throws Exception {
		AutoClubMainTabActivity main = chiefWithDaveApplying();
		ClubNormalMembersActivity members = members(openMyClub(main, "广州奥迪A4L车友会"));
		click(members, R.id.members_apply_layout);
		ClubMembersJudgeActivity judge = next(members, ClubMembersJudgeActivity.class);
		ListView applicants = (ListView) judge.findViewById(R.id.member_judge_listview);
		layout(applicants);
		assertEquals(2, applicants.getAdapter().getCount());
		// Both pass buttons are tapped back to back, before either reply comes in, so the second
		// row is still child 1 when it is tapped.
		applicants.getChildAt(0).findViewById(R.id.member_judge_item_pass_btn).performClick();
		applicants.getChildAt(1).findViewById(R.id.member_judge_item_pass_btn).performClick();
		waitFor(() -> "member".equals(member(10003).get("state")) && "member".equals(member(10004).get("state")));
		waitFor(() -> applicants.getAdapter().getCount() == 0);
	}

	/** Dave applies to alice's club beside 小卡; alice, its chief, is logged in. */
	static AutoClubMainTabActivity chiefWithDaveApplying() throws Exception {
		AutoClubMainTabActivity main = start();
		// A copy of the third members row keeps that row's club and state, so Dave joins the same
		// club as an applicant; the LinkedHashMap copy leaves the original row unchanged.
		Map<String, Object> dave = new LinkedHashMap<String, Object>(StubServer.table("members").get(2));
		dave.put("memberId", 9);
		dave.put("userId", 10004);
		dave.put("name", "大卫");
		StubServer.table("members").add(dave);
		login(main, "alice", "alice123");
		return main;
	}

	static ClubNormalMembersActivity members(ClubInfoAndNewsActivity page) throws Exception {
		click(page, R.id.tab_member_txt_layout);
		ClubNormalMembersActivity members = next(page, ClubNormalMembersActivity.class);
		waitFor(() -> shows(members.findViewById(R.id.member_header_grid), "老王"));
		return members;
	}

	/** Taps a member, then an entry of the chief's dialog. */
	static void manage(ClubNormalMembersActivity members, String name, int entry) {
		clickRow((GridView) members.findViewById(R.id.member_header_grid), name);
		click(ShadowDialog.getLatestDialog().findViewById(entry));
	}

	static Map<String, Object> member(long userId) {
		for (Map<String, Object> m : StubServer.table("members")) {
			// Only club 1 is searched; a missing row gives null, which the removal and refusal
			// checks wait for.
			if ("1".equals(String.valueOf(m.get("clubId"))) && String.valueOf(userId).equals(String.valueOf(m.get("userId")))) {
				return m;
			}
		}
		return null;
	}
}
