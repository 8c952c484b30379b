/*
 * Clears and measures the app's caches. clearAllCache clears the WebView cache on the calling
 * thread, then a background thread clears the image cache, deletes several CacheManager
 * directories and signals the caller's handler. getAllCacheSize adds up cache sizes and returns
 * them in megabytes as text. openCacheClearThread starts a background loop that trims caches once
 * a minute.
 */
package cn.com.zalmelia.android.browser.utils;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.webkit.WebView;

import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.common.android.utils.FileUtils;

public class CacheUtil {

    public static void clearAllCache(final Context context, final FragmentManager fragmentManager, final Handler ccHandler) {
        // A new WebView is made just to call clearCache(true), which also removes disk files.
        // WebViews must be created on the main thread, so call this method from the UI thread.
        WebView webView = null;
        if (webView == null) {
            webView = new WebView(context);
        }
        webView.clearCache(true);
        // File deletion runs off the calling thread, so the method returns before the work ends.
        // Completion is only known through ccHandler.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ImageFetcherUtils.instanceImageFecher(context, fragmentManager,
                        null).clearImgCache();
                // Each directory is deleted only when it exists and is a directory, so a missing
                // path is skipped rather than failing.
                if (CacheManager.logDir.exists()
                        && CacheManager.logDir.isDirectory()) {
                    FileUtils.deleteDirectory(CacheManager.logDir, false);
                }
                if (CacheManager.downloadDir.exists()
                        && CacheManager.downloadDir.isDirectory()) {
                    FileUtils.deleteDirectory(CacheManager.downloadDir, false);
                }

                if (CacheManager.offlineUnZip.exists()
                        && CacheManager.offlineUnZip.isDirectory()) {
                    FileUtils.deleteDirectory(CacheManager.offlineUnZip, false);
                }
                if (CacheManager.offlineZip.exists()
                        && CacheManager.offlineZip.isDirectory()) {
                    FileUtils.deleteDirectory(CacheManager.offlineZip, false);
                }
                if (CacheManager.userAvatar.exists()
                        && CacheManager.userAvatar.isDirectory()) {
                    FileUtils.deleteDirectory(CacheManager.userAvatar, false);
                }
                CacheManager.clearAllCache();
                // Message 0 is sent after all deletions and CacheManager.clearAllCache. A null
                // ccHandler makes the thread throw at this point.
                ccHandler.sendEmptyMessage(0);
            }
        });
        t.start();

    }

    /**
     * Adds CacheManager's two used-cache figures to the sizes of the log, offline and download
     * directories.
     */
    public static String getAllCacheSize(final Context context) {
        long internalSize = CacheManager
                .getUsedCacheSize(1);
        long logSize = FileUtils.getDirSize(CacheManager.logDir);
        long offlinSize = FileUtils.getDirSize(CacheManager.offlineUnZip)
                + FileUtils.getDirSize(CacheManager.offlineZip);
        long externalSize = CacheManager.getUsedCacheSize(2);
        long downSize = FileUtils.getDirSize(CacheManager.downloadDir);
        Log.v("CacheUtil", internalSize / (1024 * 1024f) + "");
        Log.v("CacheUtil", externalSize / (1024 * 1024f) + "");
        // The sum is divided as a float, so the result keeps the fraction of a megabyte:
        // 3,670,016 bytes gives "3.5".
        float f = (internalSize + externalSize + logSize + offlinSize + downSize ) / 1024f / 1024f;
        // Float's default string form, unrounded: the result may be "3.5" or carry many decimal
        // places.
        return "" + f;

    }

    /**
     * Each call starts another thread that never ends. An interrupt only prints a stack trace and
     * the loop carries on, so clearing repeats every 60 seconds.
     */
    public static void openCacheClearThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 缓存清楚间隔1分钟
                while (true) {
                    try {
                        Thread.sleep(60 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    CacheManager.clearNeedClearCache(2);
                    CacheManager.clearUnUserFile();
                }
            }
        }).start();
    }
}
