/*
 * Thread pool and memory cache are static, so every fetcher shares them, while view bindings,
 * pause flag, decode size and placeholder belong to one instance. load runs on the main thread: it
 * checks memory, records which key the view should show and queues a task. The task waits out any
 * pause, calls fetch, caches a non-null bitmap and posts back, where the result is applied only if
 * the view is still bound to that key.
 */
package cn.com.fentara.android.bitmap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.com.fentara.android.framework.cache.Cache;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.HttpClient;
import cn.com.fentara.common.android.utils.BitmapDecoder;

/**
 * 把图片 url 异步加载到 ImageView: 先查内存缓存(进程内共用), 再在工作线程经 SD 卡缓存(CacheManager, store 2)或网络取图,
 * 按设定的宽高缩小解码, 回主线程显示. 列表复用的 ImageView 只显示最后一次 loadImage 的图.
 */
public class ImageFetcher {
	/**
	 * 1,209,600, the seconds in fourteen days, passed to CacheParams as the disk-cache lifetime.
	 */
	private static final int DISK_EXPIRE = 14 * 24 * 60 * 60;
	/**
	 * Three threads serve all fetchers together, so at most three fetches run at once and the rest
	 * queue.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	/**
	 * Capacity is one eighth of the maximum heap in bytes, e.g. 32 MB for a 256 MB heap; sizeOf
	 * counts bitmap bytes so eviction follows memory use, not entry count.
	 */
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** ImageView 当前应显示的图的 key, 只在主线程读写 */
	private final Map<ImageView, String> bound = new WeakHashMap<ImageView, String>();
	/**
	 * Guards pauseWork; workers wait on it and only un-pausing wakes them.
	 */
	private final Object pauseLock = new Object();
	private boolean pauseWork = false;
	/**
	 * load copies the size into its task and cache key, so a later change leaves queued requests
	 * unaffected.
	 */
	private int imageWidth;
	private int imageHeight;
	private Bitmap loadingBitmap;

	ImageFetcher(Context context, int imageWidth, int imageHeight) {
		this.context = context.getApplicationContext();
		CacheManager.init(context, null);
		setImageSize(imageWidth, imageHeight);
	}

	public void setImageSize(int width, int height) {
		this.imageWidth = width;
		this.imageHeight = height;
	}

	/** 加载中显示的图 */
	public void setLoadingImage(int resId) {
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public void setLoadingImage(Bitmap bitmap) {
		loadingBitmap = bitmap;
	}

	/** 列表快速滑动时暂停取图, 停下后恢复 */
	public void setPauseWork(boolean pause) {
		synchronized (pauseLock) {
			pauseWork = pause;
			// Starting a pause only sets the flag; tasks already past waitIfPaused keep fetching.
			if (!pause) {
				pauseLock.notifyAll();
			}
		}
	}

	/** 清空内存缓存 */
	public void clearImgCache() {
		// The cache is static, so this drops images loaded by every fetcher, not just this one.
		MEMORY.evictAll();
	}

	public void loadImage(String url, ImageView imageView) {
		load(url, imageView, null, false);
	}

	/** 取图失败时回调 listener(主线程) */
	public void loadImage(String url, ImageView imageView, LoadImageFailureListener listener) {
		load(url, imageView, listener, false);
	}

	/** saveFlow 为 true(省流量)时只用已缓存的图, 不上网 */
	public void loadImage(String url, ImageView imageView, boolean saveFlow) {
		load(url, imageView, null, saveFlow);
	}

	private void load(final String url, final ImageView imageView, final LoadImageFailureListener listener, final boolean cacheOnly) {
		// Ignored input leaves the view's current image and any earlier binding as they are.
		if (url == null || url.length() == 0 || imageView == null) {
			return;
		}
		final int width = imageWidth;
		final int height = imageHeight;
		// Size is part of the key, so one url at two sizes is cached twice, e.g. url u at 200x150
		// becomes u#200x150.
		final String key = url + "#" + width + "x" + height;
		Bitmap cached = MEMORY.get(key);
		if (cached != null) {
			// Dropping the binding makes any task still running for this view discard its result
			// instead of replacing this image.
			bound.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		// A later call for the same view overwrites this entry, which is how a reused list row
		// ends up with only its newest image.
		bound.put(imageView, key);
		if (loadingBitmap != null) {
			imageView.setImageBitmap(loadingBitmap);
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				waitIfPaused();
				final Bitmap bitmap = fetch(url, width, height, cacheOnly);
				if (bitmap != null) {
					// LruCache rejects null values, so failures are not cached and are tried again
					// on the next load.
					MEMORY.put(key, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A missing or different binding means the view was reused or served from
						// memory meanwhile; the bitmap stays cached but neither view nor listener
						// is touched.
						if (!key.equals(bound.get(imageView))) {
							return;
						}
						bound.remove(imageView);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (listener != null) {
							listener.onFailure(url);
						}
					}
				});
			}
		});
	}

	private void waitIfPaused() {
		synchronized (pauseLock) {
			while (pauseWork) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					// On interrupt the task stops waiting and goes on to fetch although the pause
					// is still set.
					return;
				}
			}
		}
	}

	private static Bitmap fetch(String url, int width, int height, boolean cacheOnly) {
		InputStream in = null;
		try {
			// The download goes through disk store 2; its stream is used only if no cache file is
			// found afterwards.
			if (!cacheOnly) {
				in = HttpClient.getHttpClientInstance().downloadWithCache(url, new CacheParams(2, DISK_EXPIRE, false), null);
			}
			// A cache file, old or just written, wins and is decoded down to width x height; the
			// open stream is then only closed.
			Cache cache = CacheManager.getCacheFile(url);
			if (cache != null) {
				return BitmapDecoder.getBitmapByFilePath(cache.getFile().getPath(), width, height);
			}
			// This fallback decodes at full size with no scaling; in cache-only mode in is null,
			// so a cache miss yields null.
			return in == null ? null : BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public interface LoadImageFailureListener {
		void onFailure(String imageUri);
	}
}
