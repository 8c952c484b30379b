/*
 * Loads bitmaps off the main thread and delivers them through a callback on the calling thread's
 * looper. A single worker runs one request at a time. It checks a size-bounded memory cache first,
 * then a soft-reference cache filled by that cache's removals, then a file in the avatar cache
 * directory. Failing those, it decodes the address as a local image path, rotates it by its EXIF
 * orientation and saves a JPEG copy to that directory. futureMap tracks pending requests by
 * address, so a second request for the same address is dropped until the first one reports.
 */
package cn.com.zalmelia.android.browser.module.common;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import cn.com.fentara.android.framework.cache.CacheManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 提供多线程，缓存，异步加载图片
 */
public class AsyncImageLoader {
	private Context context;
	// 软引用缓存
	private static final int SOFT_CACHE_CAPACITY = 40;
	/**
	 * Access-ordered and capped at 40 entries, so the least recently used reference goes first.
	 * The field is static and shared by all loaders, and each constructor replaces it with an
	 * empty map.
	 */
	private static LinkedHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache;
	/**
	 * Keyed by address; it is written in loadBitmap and in the handler, and the handler runs on
	 * the looper of the thread that called loadBitmap.
	 */
	private Map<String, Future<String>> futureMap = new HashMap<String, Future<String>>();
	private ExecutorService executorService;

	private LruCache<String, Bitmap> mMemoryCache;

	private int memClass;

	private int cacheSize;

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	public AsyncImageLoader(Context context) {
		// One thread, so requests run one after another in submission order.
		executorService = Executors.newFixedThreadPool(1);
		this.context = context;
		sSoftBitmapCache = new LinkedHashMap<String, SoftReference<Bitmap>>(
				SOFT_CACHE_CAPACITY, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, SoftReference<Bitmap>> eldest) {
				// Returning true once an insert pushes the size past 40 drops the eldest entry,
				// which is the least recently accessed one.
				if (size() > SOFT_CACHE_CAPACITY) {
					return true;
				}
				return false;
			}

			@Override
			public SoftReference<Bitmap> put(String key,
					SoftReference<Bitmap> value) {
				return super.put(key, value);
			}
		};
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		memClass = activityManager.getMemoryClass();

		// memClass is the heap limit in megabytes, so the budget is a quarter of it in bytes: with
		// 64, 1024 * 1024 * 64 / 4 = 16,777,216 bytes.
		cacheSize = 1024 * 1024 * memClass / 4;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Measures each bitmap in bytes to match the byte budget above; a 500 by 375
				// ARGB_8888 bitmap counts 2000 * 375 = 750,000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				// 硬引用缓存区满，将一个最不经常使用的oldValue推入到软引用缓存区
				synchronized (sSoftBitmapCache) {
					// LruCache calls this on evictions and also when a key's value is replaced or
					// removed, so the old bitmap moves to the soft cache in each case.
					sSoftBitmapCache.put(key, new SoftReference<Bitmap>(oldValue));
				}
			}
		};
	}

	/**
	 * 增加到缓存
	 * 
	 * @param url
	 * @param bitmap
	 * @return
	 */
	public boolean putBitmap(String url, Bitmap bitmap) {
		// A null bitmap is refused and gives false; a new bitmap for an address already cached
		// replaces the old one.
		boolean result = false;
		if (bitmap != null) {
			synchronized (mMemoryCache) {
				mMemoryCache.put(url, bitmap);
				result = true;
			}
		}
		return result;
	}

	/**
	 * 从缓存中获取
	 * 
	 * @param url
	 * @return
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		synchronized (mMemoryCache) {
			bitmap = mMemoryCache.get(url);
			if (bitmap != null) {
				return bitmap;
			}
		}
		synchronized (sSoftBitmapCache) {
			// A missing reference, or one whose bitmap has been collected, yields null, and its
			// key is removed so that dead entries do not hold any of the 40 slots.
			SoftReference<Bitmap> wr = sSoftBitmapCache.get(url);
			bitmap = wr != null ? wr.get() : null;
			if (bitmap == null) {
				sSoftBitmapCache.remove(url);
			}
		}
		return bitmap;
	}

	/**
	 * 使用缓存加载Bitmap的方法
	 * 
	 * @param imageUrl
	 * @param callback
	 */
	public void loadBitmap(final String imageUrl,
			final ImageCallback callback) {

		// 在主线程中执行
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The Handler was built without a Looper argument, so this runs on the looper of
				// the thread that called loadBitmap. The address leaves futureMap before the
				// callback runs, so the callback may request it again.
				TaskRunnable task = (TaskRunnable) msg.obj;
				futureMap.remove(task.getUrl());
				callback.imageLoaded(task.getBitmap(), task.getUrl());
			}
		};
		// A request for an address that is already pending is dropped, and only the first
		// request's callback is called for it.
		if (!futureMap.containsKey(imageUrl)) {
			Future<String> future = executorService
					.submit(new TaskRunnable(imageUrl, null) {
						@Override
						public String call() throws Exception {
							String url = getUrl();
							String tag = url;
							Bitmap bitmap = null;
							// The task only reads the caches; putBitmap is the only method here
							// that adds to the memory cache.
							bitmap = AsyncImageLoader.this.getBitmap(url);// 从缓存中拿Bitmap

							if (bitmap != null) {
								Message msg = Message.obtain();
								setBitmap(bitmap);
								msg.obj = this;
								handler.sendMessage(msg);
							} else {
								// The cache file name is the part after the last slash: for
								// "/sdcard/pics/a.jpg" it is "a.jpg", so two addresses ending in
								// the same name share one cache file.
								String filename = url.substring(
										url.lastIndexOf("/") + 1, url.length());
								File file = new File(
										CacheManager.userAvatar
												.getAbsolutePath()
												+ File.separator + filename);
								if (file.exists()) {
									bitmap = BitmapFactory
											.decodeFile(CacheManager.userAvatar
													.getAbsolutePath()
													+ File.separator
													+ filename);
									Message msg = Message.obtain();
									setBitmap(bitmap);
									msg.obj = this;
									handler.sendMessage(msg);
								} else {
									try {
										// Here the address is opened as a local file path.
										bitmap = getBitmapFromSDCard(url);
										filename = url.substring(
												url.lastIndexOf("/") + 1,
												url.length());
										String filepath = CacheManager.userAvatar
												.getAbsolutePath()
												+ File.separator + filename;
										if (bitmap != null) {
											// Saved as JPEG at quality 10 under the same name, so
											// the next request for this address is served by the
											// file branch above.
											writeToFile(bitmap, filepath, 10);
										}

										Message msg = Message.obtain();
										setBitmap(bitmap);
										msg.obj = this;
										handler.sendMessage(msg);
									} catch (Exception e) {
										// On failure the callback gets a null bitmap and the URL
										// leaves futureMap, so it can be loaded again.
										e.printStackTrace();
										Message msg = Message.obtain();
										setBitmap(null);
										msg.obj = this;
										handler.sendMessage(msg);
									}
								}
							}
							// The Future holds only the address; callers receive the bitmap
							// through the handler instead.
							return tag;
						}

					});
			futureMap.put(imageUrl, future);
		}

	}

	/**
	 * 释放所有Task
	 */
	public void cancelAllTask() {
		Iterator it = futureMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Object key = entry.getKey();
			Future future = (Future) entry.getValue();
			// cancel(true) also interrupts a running task; a task that has already posted its
			// message still reaches the callback.
			future.cancel(true);
		}
		// Clearing the map lets every address be requested again at once.
		futureMap.clear();
	}

	public class TaskRunnable implements Callable<String> {
		public TaskRunnable(String url, Bitmap bitmap) {
			this.url = url;
			this.bitmap = bitmap;
		}

		private String url;
		private Bitmap bitmap;

		@Override
		public String call() throws Exception {
			return null;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

	}

	/**
	 * Any failure is printed and swallowed, so callers cannot tell whether the file was written;
	 * an existing file is overwritten, since FileOutputStream truncates it.
	 */
	public static void writeToFile(Bitmap theBitmap, String path, int quality) {
		File f = new File(path);

		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			theBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private Bitmap getBitmapFromSDCard(String url) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The decoder rounds 10 down to a power of two, 8, so a 4000 by 3000 photo decodes to 500
		// by 375.
		options.inSampleSize = 10;
		options.inJustDecodeBounds = false;
		InputStream is = null;
		try {
			is = new FileInputStream(url);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing file gives null, which loadBitmap passes to the callback without writing a
			// cache file.
			return null;
		}
		Bitmap sourceBitmap;
		try {
			// A file that does not decode leaves sourceBitmap null; the calls below then throw,
			// and loadBitmap's catch reports a null bitmap.
			sourceBitmap = BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		ExifInterface exif = null;
		try {
			exif = new ExifInterface(url);

		} catch (IOException e) {
			e.printStackTrace();
		}
		int ori = 0;
		if (exif != null) {
			ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			// Only the three pure rotations are handled; mirrored and other orientation values
			// leave the bitmap as decoded.
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				ori = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				ori = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				ori = 270;
				break;
			default:
				ori = 0;
				break;
			}

		}
		if (ori != 0) {
			Matrix m = new Matrix();
			m.postRotate(ori);
			// The rotation matrix, with filtering on, builds a new turned bitmap; for 90 or 270
			// degrees the width and height swap.
			sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
					sourceBitmap.getWidth(), sourceBitmap.getHeight(), m, true);
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Compressing to PNG and decoding the bytes back returns a fresh bitmap with the same
		// pixels.
		sourceBitmap.compress(Bitmap.CompressFormat.PNG, 10, baos);
		byte[] temp = baos.toByteArray();
		sourceBitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);

		return sourceBitmap;

	}
}
