/*
 * Downloads one image URL on a two-thread pool, optionally through the SD-card cache. It then
 * decodes and shows the image on the main thread and reports to the listener there. Both public
 * methods go through load; BuildParams carries the cache, refresh, fade and listener options.
 */
package cn.com.fentara.android.framework.http.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.com.fentara.android.framework.cache.CacheManager;

/**
 * 单张图片的异步加载(头像, 广告图): 在工作线程下载(可走 SD 卡缓存), 在主线程显示并回调 DownloadImgListener.
 */
public class AsynLoadImageUtils {
	/** 图片缓存 14 天 */
	private static final int IMAGE_EXPIRE = 14 * 24 * 60 * 60;
	private static AsynLoadImageUtils instance;

	/**
	 * Two workers, so at most two images download at once and the rest wait in the queue.
	 */
	private final ExecutorService threadPool = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized AsynLoadImageUtils getInstance() {
		if (instance == null) {
			instance = new AsynLoadImageUtils();
		}
		return instance;
	}

	/** 下载 url 并显示到 imageView(可为 null); params 为 null 时用默认参数(走缓存) */
	public void loadImage(Context context, String url, ImageView imageView, BuildParams params) {
		// Default params use the cache with IMAGE_EXPIRE, 14 × 86400 = 1,209,600 seconds, with no
		// forced refresh and a fade-in.
		load(context, url, imageView, params == null ? new BuildParams() : params, true);
	}

	/** 下载 url, 图片只交给 listener 处理(由其填充 imageView) */
	public void loadAndFillBigImg(Context context, ImageView imageView, String url, DownloadImgListener listener) {
		load(context, url, imageView, new BuildParams().setDownloadImgListener(listener), false);
	}

	private void load(Context context, final String url, final ImageView imageView, final BuildParams params, final boolean show) {
		// A null or empty URL is dropped silently; the listener gets neither callback.
		if (url == null || url.length() == 0) {
			return;
		}
		if (context != null) {
			// Makes sure cache directories exist before the worker writes to store 2; a null
			// context skips this.
			CacheManager.init(context, null);
		}
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// With the cache off, null is passed, which makes downloadWithCache stream
					// straight from the network.
					CacheParams cacheParams = params.cache ? new CacheParams(2, IMAGE_EXPIRE, params.refresh) : null;
					// readAll drains and closes the stream, so data is a complete array before it
					// moves to the main thread. downloadWithCache also takes any headers queued
					// with HttpClient.addHeader.
					final byte[] data = HttpClient.readAll(HttpClient.getHttpClientInstance().downloadWithCache(url, cacheParams, null));
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (show && imageView != null) {
								Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
								// Bytes that don't decode leave the view unchanged, yet the
								// listener below still gets success.
								if (bitmap != null) {
									imageView.setImageBitmap(bitmap);
									if (params.fadeOut) {
										AlphaAnimation fade = new AlphaAnimation(0f, 1f);
										fade.setDuration(300);
										imageView.startAnimation(fade);
									}
								}
							}
							if (params.listener != null) {
								// Each callback gets a new stream over the same bytes.
								params.listener.success(url, new ByteArrayInputStream(data));
							}
						}
					});
				} catch (final Exception e) {
					// Any failure, including a non-2xx status raised as HttpResponseException,
					// reaches failure on the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (params.listener != null) {
								params.listener.failure(e, url);
							}
						}
					});
				}
			}
		});
	}

	public static class BuildParams {
		private boolean cache = true;
		private boolean refresh = false;
		private boolean fadeOut = true;
		private DownloadImgListener listener;

		public BuildParams setCache(boolean cache) {
			this.cache = cache;
			return this;
		}

		public BuildParams setRefresh(boolean refresh) {
			this.refresh = refresh;
			return this;
		}

		/** 显示时是否淡入 */
		public BuildParams setFadeOut(boolean fadeOut) {
			this.fadeOut = fadeOut;
			return this;
		}

		public BuildParams setDownloadImgListener(DownloadImgListener listener) {
			this.listener = listener;
			return this;
		}
	}

	/** 下载结果, 在主线程回调 */
	public interface DownloadImgListener {
		void success(String url, InputStream data);

		void failure(Throwable error, String url);
	}
}
