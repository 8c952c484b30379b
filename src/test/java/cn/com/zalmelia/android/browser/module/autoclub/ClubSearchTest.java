package cn.com.zalmelia.android.browser.module.autoclub;

import static cn.com.zalmelia.android.browser.module.autoclub.ClubHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import stubs.server.StubServer;

/** Searching clubs by name from the clubs tab, a second page on "more", a result opens its club page. */
@RunWith(RobolectricTestRunner.class)
public class ClubSearchTest {

	@Test
	public void searchPagesThroughResultsAndOpensOne() throws Exception {
		ClubSearchActivity search = searchWith21TestClubs();
		((EditText) search.findViewById(R.id.edittext_search)).setText("深圳测试");
		ListView list = (ListView) search.findViewById(R.id.club_search_result_list);
		waitFor(() -> list.getAdapter().getCount() > 20);
		assertEquals(20, rows(list));
		assertShows(list, "深圳测试车友会20");

		loadMore(list);
		waitFor(() -> rows(list) == 21);
		assertShows(list, "深圳测试车友会21");

		clickRow(list, "深圳测试车友会3");
		ClubInfoAndNewsActivity page = next(search, ClubInfoAndNewsActivity.class);
		assertEquals("深圳测试车友会3", text(page, R.id.top_banner_left_txt));
	}

	/** After a search whose results all came at once, a new keyword with more results pages on "more", also after a failed page. */
	@Test
	public void newSearchAfterCompleteOnePagesOnMore() throws Exception {
		ClubSearchActivity search = searchWith21TestClubs();
		EditText edit = (EditText) search.findViewById(R.id.edittext_search);
		ListView list = (ListView) search.findViewById(R.id.club_search_result_list);
		edit.setText("广州雅阁");
		waitFor(() -> shows(list, "广州雅阁俱乐部"));
		edit.setText("深圳测试");
		waitFor(() -> shows(list, "深圳测试车友会20"));
		StubServer.table("members").add(null); // the server fails while counting the members
		ShadowToast.reset();
		loadMore(list);
		waitFor(() -> toast() != null);
		StubServer.table("members").remove(null);
		loadMore(list);
		waitFor(() -> rows(list) == 21);
		assertShows(list, "深圳测试车友会21");
	}

	/** Adds 21 clubs named 深圳测试车友会1..21, one more than a page, and opens the search from the clubs tab. */
	static ClubSearchActivity searchWith21TestClubs() throws Exception {
		AutoClubMainTabActivity main = start();
		for (int i = 1; i <= 21; i++) {
			Map<String, Object> c = new LinkedHashMap<String, Object>(StubServer.table("clubs").get(4));
			c.put("clubId", 100 + i);
			c.put("name", "深圳测试车友会" + i);
			c.put("totalPetrol", 100 - i);
			StubServer.table("clubs").add(c);
		}
		click(main, R.id.newshome_search_edit);
		return next(main, ClubSearchActivity.class);
	}

	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
