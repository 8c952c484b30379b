/*
 * Static helpers for images: one builds an ImageFetcher whose decode size comes from BuildParams
 * or the screen, one lifts a fetcher's pause, and one copies a cached download into a file.
 * saveImageToDisk runs save on a new thread and hands its numeric result to the listener on the
 * main thread.
 */
package cn.com.fentara.android.bitmap.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.HttpClient;

/**
 * 建 ImageFetcher, 以及把网络图片保存到文件.
 */
public class ImageFetcherUtils {
	/**
	 * Matches the disk-cache lifetime ImageFetcher passes for the same store.
	 */
	private static final int DISK_EXPIRE = 14 * 24 * 60 * 60;

	/** params 为 null 时按屏幕较短边解码. 内存缓存在进程内共用, 与 fragmentManager 无关. */
	public static ImageFetcher instanceImageFecher(Context context, FragmentManager fragmentManager, BuildParams params) {
		int width = params == null ? 0 : params.width;
		int height = params == null ? 0 : params.height;
		// Either side zero or negative falls back to a square of the shorter screen side, e.g. a
		// 1080x1920 screen gives 1080x1080.
		if (width <= 0 || height <= 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			width = height = Math.min(dm.widthPixels, dm.heightPixels);
		}
		return new ImageFetcher(context, width, height);
	}

	/** 界面回到前台时恢复取图 */
	public static void onResume(ImageFetcher imageFetcher) {
		if (imageFetcher != null) {
			imageFetcher.setPauseWork(false);
		}
	}

	/** 在工作线程下载 url(走缓存)写入 dest, 结果在主线程回调: onFailure(1) 下载失败, onFailure(2) 写文件失败 */
	public static void saveImageToDisk(final String url, final File dest, final SaveImageListener listener) {
		// Bound to the main looper, so the listener runs on the main thread whatever thread called
		// this.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int result = save(url, dest);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null listener still lets the save run; only the report is skipped.
						if (listener == null) {
							return;
						}
						if (result == 0) {
							listener.onSuccess();
						} else {
							listener.onFailure(result);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Returns 0 on success, 1 if the download throws, 2 if creating or writing the file fails, in
	 * which case the partial file is deleted.
	 */
	private static int save(String url, File dest) {
		InputStream in;
		try {
			in = HttpClient.getHttpClientInstance().downloadWithCache(url, new CacheParams(2, DISK_EXPIRE, false), null);
		} catch (IOException e) {
			return 1;
		}
		try {
			// The mkdirs result is not checked; if folders cannot be made, FileOutputStream throws
			// and the result is 2.
			dest.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return 0;
		} catch (IOException e) {
			try { in.close(); } catch (IOException ignored) { }
			dest.delete();
			return 2;
		}
	}

	/**
	 * Sizes left unset or non-positive make instanceImageFecher use the screen size instead.
	 */
	public static class BuildParams {
		private int width;
		private int height;

		/** 解码后图片大约的宽高(像素) */
		public BuildParams setImgSize(int width, int height) {
			this.width = width;
			this.height = height;
			return this;
		}
	}

	/**
	 * Both callbacks are empty, so callers override only the ones they need.
	 */
	public static class SaveImageListener {
		public void onSuccess() {
		}

		public void onFailure(int failType) {
		}
	}
}
