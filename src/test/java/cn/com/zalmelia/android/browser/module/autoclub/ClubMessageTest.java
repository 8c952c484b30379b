package cn.com.zalmelia.android.browser.module.autoclub;

import static cn.com.zalmelia.android.browser.module.autoclub.ClubHost.*;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import stubs.server.StubServer;

/** Job 8: the club's message board lists messages with their replies; a member leaves a message and replies to one. */
@RunWith(RobolectricTestRunner.class)
public class ClubMessageTest {

	@Test
	public void listLeaveAMessageAndReply() throws Exception {
		setUp();
		AutoClubMainTabActivity main = Robolectric.buildActivity(AutoClubMainTabActivity.class).setup().get();
		login(main, "alice", "alice123");
		ClubInfoAndNewsActivity page = openMyClub(main, "广州奥迪A4L车友会");
		click(page, R.id.latest_message_count_layout);
		ClubMessageActivity board = next(page, ClubMessageActivity.class);
		ListView list = (ListView) board.findViewById(R.id.listview);
		waitFor(() -> shows(list, "这周活动几点集合？"));
		assertShows(list, "阿丽：早上八点南门");
		assertShows(list, "想加入车友会，请审核");

		EditText edit = (EditText) board.findViewById(R.id.club_message_edit);
		edit.setText("周六见");
		click(board, R.id.club_message_send);
		waitFor(() -> shows(list, "周六见"));

		click(row(list, "想加入车友会，请审核").findViewById(R.id.clubmessage_item_reply_btn));
		assertEquals("回复 小卡", edit.getHint().toString());
		edit.setText("已通过");
		click(board, R.id.club_message_send);
		waitFor(() -> shows(list, "阿丽：已通过"));
		List<Map<String, Object>> words = StubServer.table("words");
		assertEquals("3", String.valueOf(words.get(words.size() - 1).get("replyId")));
		assertEquals("0", String.valueOf(words.get(words.size() - 2).get("replyId")));
	}
}
