/*
 * Walks the online product library screens under Robolectric against the stub server. Each step
 * reads the intent a screen started and builds the next screen from it with the host's follow
 * helper. Rows are found by their joined texts, and the tests assert on row order, intent extras,
 * loaded WebView urls and rows the stub server stored. Some tests change stub tables, for example
 * by blanking a product's picture or adding ratings. The server is reset only once per class, so
 * later tests in the class can see those changes.
 */
package cn.com.fentara.android.browser.module.onlinelibrary;

import static cn.com.fentara.android.browser.FentaraHost.follow;
import static cn.com.fentara.android.browser.FentaraHost.texts;
import static cn.com.fentara.android.browser.FentaraHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.com.fentara.android.browser.FentaraHost;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.main.MainSlidingActivity;
import cn.com.zalmelia.android.browser.utils.ChannelUtils;
import stubs.server.StubServer;

/** The online product library from a category's brands to rating a product. */
@RunWith(RobolectricTestRunner.class)
public class ProductLibraryTest {

	/**
	 * Started and reset only once for the whole class, so table changes made by one test stay
	 * visible to the next.
	 */
	@BeforeClass
	public static void server() {
		StubServer.start();
		StubServer.reset();
	}

	/**
	 * Builds an explicit intent for the given screen class from the application context.
	 */
	static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/** Clicks the first row of the list (or grid) whose texts contain text. */
	static void click(AdapterView<?> list, String text) {
		// Only the children that are laid out are scanned, so a matching row scrolled out of view
		// is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				// The adapter position is the first visible position plus the child index. With
				// two rows scrolled off and a match at i = 2, position 4 is clicked, with id 0.
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
		// The failure message lists every text the list shows, so it tells what was there instead.
		throw new AssertionError(text + " not in " + texts(list));
	}

	/**
	 * Depth-first search: it returns the view itself when it matches, otherwise the first match
	 * among its descendants in child order, or null. A view that is not a ViewGroup ends the
	 * search at itself.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void categoryBrandsAndAProductListThatSortsAndOpensTheProduct() throws Exception {
		MainSlidingActivity main = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		waitFor("categories", () -> texts(main.findViewById(R.id.product_category_grid_view)).contains("笔记本"));
		click((GridView) main.findViewById(R.id.product_category_grid_view), "笔记本");
		// The grid click starts the submenu screen, and follow builds it from that intent.
		Activity menu = follow(shadowOf(main).getNextStartedActivity());
		click((ListView) menu.findViewById(R.id.product_item_menu_list), "笔记本电脑");
		Activity brands = follow(shadowOf(menu).getNextStartedActivity());
		View list = brands.findViewById(R.id.expandableListView);
		waitFor("brands", () -> texts(list).contains("推荐品牌") && texts(list).contains("联想"));
		// The brand grid is nested inside the expandable list, so the first GridView under it is
		// searched.
		click(find(list, GridView.class), "联想");
		// The table is changed after the brand click but before the product list screen is built
		// from its intent. That way the list it loads holds one product with an empty picture
		// field.
		for (Map<String, Object> product : StubServer.table("products")) {
			if ("小新 Pro 14".equals(product.get("shortName"))) {
				product.put("idxPic", ""); // a product with no picture
			}
		}
		OnlineProductListViewActivity products = follow(shadowOf(brands).getNextStartedActivity());

		ListView rows = (ListView) products.findViewById(R.id.product_sort_listview);
		// texts joins row texts with a trailing '|', so startsWith checks which product is in the
		// first row.
		waitFor("products", () -> texts(rows).startsWith("ThinkPad X1|"));
		// The chosen brand's products appear, and a product of another brand does not.
		assertTrue(texts(rows), texts(rows).contains("小新 Pro 14") && !texts(rows).contains("MacBook"));
		products.findViewById(R.id.online_product_sort_list_hint).performClick();
		// The sort hint opens a popup window whose content view holds the list of sort choices.
		ListView sorts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.online_product_sort_list);
		// Position 2 is the price-ascending choice, whose label the header then shows; a null view
		// is enough for the list's item click listener.
		sorts.performItemClick(null, 2, 2);
		assertEquals("按价低", ((TextView) products.findViewById(R.id.product_selectMachine)).getText().toString());
		waitFor("cheapest first", () -> texts(rows).startsWith("小新 Pro 14|"));
		ImageView first = (ImageView) rows.getChildAt(0).findViewById(R.id.image); // the row that showed ThinkPad X1's picture
		// A product with an empty picture field must set the reused image view to the default
		// thumbnail resource rather than keep the earlier product's picture.
		assertEquals(R.drawable.app_thumb_default_80_60, shadowOf(first.getDrawable()).getCreatedFromResId());

		click(rows, "ThinkPad X1");
		// The detail screen is checked only through its intent, which carries product id 501 as a
		// string extra.
		Intent detail = shadowOf(products).getNextStartedActivity();
		assertEquals(OnlineProductDetailMainActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("501", detail.getStringExtra("id"));
		// The back button finishes the list screen.
		products.findViewById(R.id.app_page_back).performClick();
		assertTrue(products.isFinishing());
	}

	@Test
	public void searchesByTypeAndFiltersByParameters() throws Exception {
		// The search screen starts from the keyword extra and lists the product types that match.
		OnlineProductSearchResultActivity search = Robolectric.buildActivity(OnlineProductSearchResultActivity.class,
				intent(OnlineProductSearchResultActivity.class).putExtra("keyword", "Think")).setup().get();
		ListView types = (ListView) search.findViewById(R.id.online_product_brand_classify_search_result_act_listview);
		waitFor("types", () -> texts(types).contains("笔记本"));
		click(types, "笔记本");
		Activity found = follow(shadowOf(search).getNextStartedActivity());
		ListView rows = (ListView) found.findViewById(R.id.product_sort_listview);
		waitFor("search hits", () -> texts(rows).startsWith("ThinkPad X1|"));

		// The parameter filter screen is built directly for type id 20904.
		OnlineProductSelectActivity select = Robolectric.buildActivity(OnlineProductSelectActivity.class,
				intent(OnlineProductSelectActivity.class).putExtra("typeId", "20904")).setup().get();
		// The left list holds the criteria. Picking one fills the right grid with its values, and
		// the search button then opens results filtered by the picked value.
		ListView left = (ListView) select.findViewById(R.id.online_product_left_codition);
		waitFor("criteria", () -> texts(left).contains("品牌"));
		click(left, "品牌");
		GridView values = (GridView) select.findViewById(R.id.online_product_content);
		waitFor("brands", () -> texts(values).contains("苹果"));
		click(values, "苹果");
		select.findViewById(R.id.product_search_btn).performClick();
		Activity filtered = follow(shadowOf(select).getNextStartedActivity());
		ListView hits = (ListView) filtered.findViewById(R.id.product_sort_listview);
		waitFor("filtered", () -> texts(hits).startsWith("MacBook Air 13|"));
		assertTrue(texts(hits), !texts(hits).contains("ThinkPad"));
	}

	@Test
	public void productDetailComparesAndTakesARating() throws Exception {
		Intent start = intent(OnlineProductDetailMainActivity.class).putExtra("id", "501").putExtra("typeId", "20904")
				.putExtra("productName", "ThinkPad X1").putExtra("imgUrl", "http://upc.motorhub.example/img/pd501.jpg");
		OnlineProductDetailMainActivity detail = Robolectric.buildActivity(OnlineProductDetailMainActivity.class, start).setup().get();
		// Every tab label must appear, in this order, in the indicator.
		assertTrue(texts(detail.findViewById(R.id.product_indicator)).contains("概述|参数|报价|资讯|点评"));
		// pager is read straight off the detail screen. Child 0 is the summary page, whose WebView
		// loads the product abstract url for id 501.
		WebView summary = (WebView) detail.pager.getChildAt(0).findViewById(R.id.onlineproduct_detail_summary);
		assertEquals("http://api.catalog.example/v3/product/abstact/501?ver=33", shadowOf(summary).getLastLoadedUrl());
		// Index 3 is the articles tab; its list arrives from the server, so it is polled.
		detail.pager.setCurrentItem(3);
		waitFor("articles tab", () -> texts(detail.pager).contains("ThinkPad X1 评测"));

		// The right title button opens the comparison screen with this product on the left.
		detail.findViewById(R.id.app_right_btn_layout).performClick();
		OnlineProductVSActivity vs = follow(shadowOf(detail).getNextStartedActivity());
		assertEquals("ThinkPad X1", ((TextView) vs.findViewById(R.id.product_vs_left_text)).getText().toString());

		OnlineCommentScoreActivity loggedOut = Robolectric.buildActivity(OnlineCommentScoreActivity.class,
				intent(OnlineCommentScoreActivity.class).putExtra("productId", "501")).setup().get();
		loggedOut.findViewById(R.id.product_detail_comment_send).performClick(); // goes as the anonymous post does
		// A send with no rating shows the empty-rating toast.
		assertEquals("评分不能为空!", ShadowToast.getTextOfLatestToast());
		// Login goes through an existing screen, and a fresh rating screen is then built so it is
		// created with the account present.
		FentaraHost.login(vs, "alice", "alice123");
		OnlineCommentScoreActivity score = Robolectric.buildActivity(OnlineCommentScoreActivity.class,
				intent(OnlineCommentScoreActivity.class).putExtra("productId", "501")).setup().get();
		((RatingBar) score.findViewById(R.id.product_detail_comment_num)).setRating(4);
		((EditText) score.findViewById(R.id.product_detail_comment_input_title)).setText("轻");
		((EditText) score.findViewById(R.id.product_detail_comment_input_summarize)).setText("出差方便");
		score.findViewById(R.id.product_detail_comment_send).performClick();
		// Two rows are expected after this post, so the test counts on exactly one row being there
		// already, and row 1 is taken as the new one.
		waitFor("rating saved", () -> StubServer.table("productComments").size() == 2);
		Map<String, Object> row = StubServer.table("productComments").get(1);
		// Number.longValue accepts whichever numeric type the stub stored the score as.
		assertEquals(4L, ((Number) row.get("score")).longValue());
		assertEquals("出差方便", row.get("content"));
	}

	@Test
	public void galleryAndUltrabookSearch() throws Exception {
		OnlineProductDetailMainActivity detail = Robolectric.buildActivity(OnlineProductDetailMainActivity.class,
				intent(OnlineProductDetailMainActivity.class).putExtra("id", "501").putExtra("productName", "ThinkPad X1")).setup().get();
		WebView summary = (WebView) detail.pager.getChildAt(0).findViewById(R.id.onlineproduct_detail_summary);
		// The summary url is fetched directly from the stub server so the album link inside the
		// page can be read.
		String page = new String(new URL(shadowOf(summary).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// The group captures the whole pcaction album href, up to its closing quote.
		Matcher album = Pattern.compile("href=\"(pcaction://pconline-product-album/[^\"]+)\"").matcher(page);
		assertTrue(page, album.find());
		shadowOf(summary).getWebViewClient().shouldOverrideUrlLoading(summary, album.group(1)); // the tap on the album link
		ImageListDisplayActivity gallery = follow(shadowOf(detail).getNextStartedActivity());
		GridView grid = (GridView) gallery.findViewById(R.id.image_list_display_gridView);
		// Three thumbnails are expected. The adapter may only be set after loading, so a null
		// adapter keeps the poll going.
		waitFor("thumbnails", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

		// The ultrabook screen takes an alias extra. Entering text and tapping enter opens the
		// product list of that search.
		UltrabookIdentifyActivity ub = Robolectric.buildActivity(UltrabookIdentifyActivity.class,
				intent(UltrabookIdentifyActivity.class).putExtra("alias", "ultrabook")).setup().get();
		((EditText) ub.findViewById(R.id.product_ultrabook_text_input)).setText("Mac");
		ub.findViewById(R.id.product_ultrabook_enter_button).performClick();
		Activity found = follow(shadowOf(ub).getNextStartedActivity());
		ListView rows = (ListView) found.findViewById(R.id.product_sort_listview);
		waitFor("ultrabooks", () -> texts(rows).startsWith("MacBook Air 13|"));
	}

	/** The quote page's city pick reaches the quote page even after the pages beside it were built. */
	@Test
	public void theQuotePageReloadsWithTheCityPickedOnIt() throws Exception {
		OnlineProductDetailMainActivity detail = Robolectric.buildActivity(OnlineProductDetailMainActivity.class,
				intent(OnlineProductDetailMainActivity.class).putExtra("id", "501").putExtra("typeId", "20904")
						.putExtra("productName", "ThinkPad X1")).setup().get();
		detail.pager.setCurrentItem(3); // the pages beside 资讯 (报价 and 点评) are built
		shadowOf(Looper.getMainLooper()).idle();
		View quote = null;
		// The pager's children are not kept in page order, so each child is checked for a visible
		// quote bottom bar. With no break, the last visible one found is kept.
		for (int i = 0; i < detail.pager.getChildCount(); i++) {
			View quoteBottom = detail.pager.getChildAt(i).findViewById(R.id.onlineproduct_detail_quote_bottom);
			if (quoteBottom != null && quoteBottom.getVisibility() == View.VISIBLE) {
				quote = detail.pager.getChildAt(i);
			}
		}
		assertTrue("quote page built", quote != null);
		quote.findViewById(R.id.onlineproduct_detail_quote_market_layout).performClick();
		Intent pick = shadowOf(detail).getNextStartedActivity();
		// The city is stored through ChannelUtils before the OK result comes back with an empty
		// intent. The quote page therefore has to read the choice from that store, since the
		// result carries none.
		ChannelUtils.setSelectedCity(detail, ChannelUtils.PRODUCT_SELECT_CITY, "440100", "广州", "", "广东");
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent());
		WebView web = (WebView) quote.findViewById(R.id.onlineproduct_detail_summary);
		// The reload url carries areaId 440100 from the stored city, and the market label shows
		// the city's name.
		assertEquals("http://api.catalog.example/v3/product/price/501?ver=33&areaId=440100", shadowOf(web).getLastLoadedUrl());
		assertEquals("广州", ((TextView) quote.findViewById(R.id.onlineproduct_detail_quote_market)).getText().toString());
	}

	/** A logged-in user who picks anonymous keeps that choice when the page comes back, and the post goes without the account. */
	@Test
	public void anAnonymousRatingStaysAnonymousAfterThePageResumes() throws Exception {
		// A plain activity is only needed as the context for login.
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		FentaraHost.login(any, "alice", "alice123");
		ActivityController<OnlineCommentScoreActivity> c = Robolectric.buildActivity(OnlineCommentScoreActivity.class,
				intent(OnlineCommentScoreActivity.class).putExtra("productId", "501")).setup();
		OnlineCommentScoreActivity score = c.get();
		score.findViewById(R.id.product_detail_comments_login_layout).performClick(); // named -> anonymous
		// The pause and resume are the point of this test: the anonymous choice must outlive
		// onResume.
		c.pause().resume();
		// After the resume, the username field still shows the anonymous display name rather than
		// the account.
		assertEquals("示例Android客户端网友", ((TextView) score.findViewById(R.id.product_detail_comment_username)).getText().toString());
		int before = StubServer.table("productComments").size();
		((RatingBar) score.findViewById(R.id.product_detail_comment_num)).setRating(3);
		((EditText) score.findViewById(R.id.product_detail_comment_input_title)).setText("匿名");
		((EditText) score.findViewById(R.id.product_detail_comment_input_summarize)).setText("不署名");
		score.findViewById(R.id.product_detail_comment_send).performClick();
		// Any toast shows that the server has replied.
		waitFor("reply", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(before, StubServer.table("productComments").size()); // nothing stored under alice's name
	}
}
