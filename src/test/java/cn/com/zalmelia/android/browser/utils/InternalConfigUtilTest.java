/*
 * Serves one fixed JSON body from a local HttpServer, lets InternalConfigUtil download it into the
 * app's files directory, and reads it back as JSON. download() deletes the file and waits until it
 * reappears, so every call proves a fresh write. Later calls run with the server stopped to see
 * what the cache alone gives. Each test starts its own server in setUp and stops it in tearDown.
 */
package cn.com.zalmelia.android.browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.db.DBHelper;

/** Remote config download (InternalConfigUtil) over the framework HTTP client and its SQLite-indexed cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InternalConfigUtilTest {
	private static final String BODY = "{\"city\":\"广州\",\"version\":2}";

	private Application app;
	private HttpServer server;
	private String url;
	private File local;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// as AutoClubApp.onCreate does
		CacheManager.dbHelper = new DBHelper(app, 400, "FentaraZalmeLia.db", "", "");
		// Port 0 lets the system choose a free loopback port, which is read back into url.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/area.config", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] body = BODY.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/area.config";
		local = new File(app.getFilesDir(), "area.config");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Idles the main looper and sleeps 10 ms per round, for up to 500 rounds, then fails with
	 * "timed out" if the condition is still false.
	 */
	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.call());
	}

	private void download() throws Exception {
		// Deleting first means the file's appearance proves this very download wrote it.
		local.delete();
		InternalConfigUtil.loadDataSaveToLocal(app, url, "area.config");
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return local.exists();
			}
		});
	}

	@Test
	public void savesTheDownloadAndFallsBackToTheCacheWhenTheServerIsGone() throws Exception {
		download();
		assertEquals("广州", InternalConfigUtil.getJsonObjectByFile(app, "area.config").getString("city"));

		// With nothing listening, the file still appears with version 2, so the saved response
		// comes from the cache.
		server.stop(0);
		download();
		assertEquals(2, InternalConfigUtil.getJsonObjectByFileNoAsset(app, "area.config").getInt("version"));
	}

	@Test
	public void clearAllCacheDropsTheCachedCopy() throws Exception {
		download();
		server.stop(0);
		final Message[] cleared = new Message[1];
		CacheUtil.clearAllCache(app, null, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The message is copied because the looper recycles the original once
				// handleMessage returns.
				cleared[0] = Message.obtain(msg);
			}
		});
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cleared[0] != null;
			}
		});
		assertEquals(0, cleared[0].what);

		download();
		// After the cache is cleared and with the server gone, the download still creates the
		// file, but with nothing in it.
		assertEquals(0, local.length());
	}
}
