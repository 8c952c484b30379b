/*
 * Exercises EmbedAd.embed on a page whose hidden ad_btxwz block sits between two paragraphs, with
 * StubServer started once for the class. Each test refreshes the online config and gives
 * CacheManager a new DBHelper. One test embeds with nothing cached and expects the page back
 * unchanged. The other caches ad JSON under the "ad-cms" URL, keyed by the slot's ad id. It
 * expects the block replaced by a centered link, getAdUrl returning its target, and the vc-uri
 * counter recorded by StubServer.
 */
package cn.com.zalmelia.android.browser.ad;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.fentara.android.browser.utils.UpdateOnlineCfg;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.db.DBHelper;
import cn.com.zalmelia.android.common.config.Config;
import stubs.server.StubServer;

/**
 * The article text ad: EmbedAd puts the cached ad of the "ad-article-title" slot in place of the
 * page's ad block and counts the view; with no cached ad the page stays as it is.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class EmbedAdTest {
	/**
	 * The whole div, including its display:none style and placeholder text, is what the second
	 * test expects to be swapped for the link.
	 */
	private static final String PAGE = "<p>正文</p><div class='ad_btxwz' style='display:none;'>广告位</div><p>结尾</p>";

	@BeforeClass
	public static void startServer() {
		StubServer.start();
		StubServer.reset();
	}

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		UpdateOnlineCfg.updateAppCfg(app);
		CacheManager.init(app, null);
		CacheManager.dbHelper = new DBHelper(app, 400, "FentaraZalmeLia.db", "", "");
	}

	@Test
	public void withoutACachedAdThePageIsUnchanged() {
		assertEquals(PAGE, new EmbedAd().embed("", "", PAGE, null));
	}

	@Test
	public void theCachedAdReplacesTheAdBlockAndItsViewIsCounted() throws Exception {
		String adId = Config.getAdId("ad-article-title");
		String counter = "http://mrobot.motorhub.example/intf/counter.jsp?channel=ad" + adId;
		// The JSON holds, under the slot's ad id, the ad (content, to-uri, vc-uri) and a rule with
		// delay 0 and age 5.
		CacheManager.putCache(Config.getUrl("ad-cms"), ("{\"" + adId + "\":{\"ad\":{\"content\":\"新车试驾\","
				+ "\"to-uri\":\"http://www.motorhub.example/forum/club/rule/\",\"vc-uri\":\"" + counter + "\"},"
				+ "\"rule\":{\"delay\":0,\"age\":5}}}").getBytes("UTF-8"), 1, 3600);

		EmbedAd ad = new EmbedAd();
		assertEquals("<p>正文</p><center><a href='http://www.motorhub.example/forum/club/rule/'>新车试驾</a></center><p>结尾</p>",
				ad.embed("", "", PAGE, null));
		assertEquals("http://www.motorhub.example/forum/club/rule/", ad.getAdUrl());
		assertEquals(1L, views("ad" + adId));
	}

	/**
	 * The counter hit may land after embed returns, so this polls the "counters" table up to 300
	 * times at 10 ms, about 3 seconds, and returns 0 if the channel never appears, which makes the
	 * assertion fail with 0.
	 */
	private static long views(String channel) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Map<String, Object> c : StubServer.table("counters")) {
				if (channel.equals(String.valueOf(c.get("channel")))) {
					return ((Number) c.get("count")).longValue();
				}
			}
			Thread.sleep(10);
		}
		return 0;
	}
}
