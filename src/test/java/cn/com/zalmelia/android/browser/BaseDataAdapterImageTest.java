/*
 * Checks that a BaseDataAdapter row loads its picture through the adapter's ImageFetcher, using a
 * local HTTP server created fresh for each test. The server serves a 40x20 PNG at /logo.png and
 * counts requests. LogoAdapter builds a single RecyclingImageView row and lets the fetcher fill
 * it, and row() polls the main looper until a BitmapDrawable appears. The test loads the row twice
 * with one fetcher, clearing the image cache in between. It checks the bitmap size both times and
 * that only one request reached the server.
 */
package cn.com.zalmelia.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.db.DBHelper;

/** A list row of a BaseDataAdapter loads its picture through the adapter's ImageFetcher, as the club/forum adapters do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseDataAdapterImageTest {
	/**
	 * Atomic because the handler increments it on the server's thread while the test reads it on
	 * the main thread.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	private Application app;
	private HttpServer server;
	private String url;

	/** the rows of NewsHomeListAdapter, CarClubListAdapter, ... : mImageFetcher.loadImage(url, imageView) */
	static class LogoAdapter extends BaseDataAdapter<String> {
		LogoAdapter(Application app, String url, ImageFetcher fetcher) {
			super(app, Arrays.asList(url));
			setImageFetcher(fetcher);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView logo = new RecyclingImageView(mContext);
			mImageFetcher.loadImage(getData(position), logo);
			return logo;
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		CacheManager.dbHelper = new DBHelper(app, 400, "FentaraZalmeLia.db", "", "");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An empty 40x20 RGB image encoded as PNG; these dimensions are what the width and height
		// assertions expect.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system pick a free port, and backlog 0 takes the system default; the URL
		// is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/logo.png", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				hits.incrementAndGet();
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				// The length is given up front, so the body goes out with a fixed Content-Length
				// rather than chunked.
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Polls at most 500 times with 10 ms sleeps, about 5 seconds, idling the main looper each time
	 * so results the fetcher posts back get applied to the view.
	 */
	private ImageView row(ImageFetcher fetcher) throws Exception {
		ImageView logo = (ImageView) new LogoAdapter(app, url, fetcher).getView(0, null, null);
		for (int i = 0; i < 500 && !(logo.getDrawable() instanceof BitmapDrawable); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no picture", logo.getDrawable() instanceof BitmapDrawable);
		return logo;
	}

	@Test
	public void rowShowsTheDownloadedPictureAndLaterRowsUseTheDiskCache() throws Exception {
		// The requested size 40x20 matches the served image.
		ImageFetcher fetcher = ImageFetcherUtils.instanceImageFecher(app, null, new ImageFetcherUtils.BuildParams().setImgSize(40, 20));
		assertEquals(40, ((BitmapDrawable) row(fetcher).getDrawable()).getBitmap().getWidth());
		assertEquals(1, hits.get());

		// After clearImgCache the second row still gets its picture, and the hit count staying at
		// 1 shows that it was not downloaded again.
		fetcher.clearImgCache();
		assertEquals(20, ((BitmapDrawable) row(fetcher).getDrawable()).getBitmap().getHeight());
		assertEquals(1, hits.get());
	}
}
