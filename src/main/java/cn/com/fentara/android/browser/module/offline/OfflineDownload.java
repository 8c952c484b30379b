/*
 * Fetches a list of offline articles from the API, downloads each article's zip and thumbnail, and
 * unpacks the zips on a background worker while later files are still downloading. The constructor
 * posts a notification and builds the article list, so download(), reached through
 * starOfflineDownloadArticle, must follow on the same instance. The static flags switcher and
 * cancel are shared with OfflineService and the helper threads. While switcher is true a run is in
 * progress; the cancel flag breaks the read loop and the article loop. After the loop, unpacked
 * folders whose ids are no longer listed are removed.
 */
package cn.com.fentara.android.browser.module.offline;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.HttpClient;
import cn.com.fentara.common.android.utils.FileUtils;
import cn.com.fentara.common.android.utils.NetworkUtils;
import cn.com.fentara.common.android.utils.ZipUtils;

import com.imofan.android.basic.Mofang;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OfflineDownload {

	private static final int BUFFER = 8192;
	public static final int TYPE_AUTO = 0;// 自动
	public static final int TYPE_HAND = 1;// 手动
	/**
	 * Static, so the last starOfflineDownloadArticle call sets it for every instance;
	 * staticCheckNetworkState reads it.
	 */
	public static int offlineType = TYPE_AUTO;// 当前的类型
	private Context context;// 上下文对象
	private int currentNetworkState = 0;// 当前网络连接状态值
	/**
	 * Written on each chunk read in download(url, ...); once it is false, the article loop in
	 * download() stops at its next check.
	 */
	private boolean currentDownloadState = true;// 当前网络连接状态
	/**
	 * Set by cancel() from another thread; the read loop, the article loop and notify() check it,
	 * and download() resets it to false when it ends.
	 */
	public static boolean cancel = false;// 是否取消下载
	/**
	 * Set true by preArticleList and cleared when a run ends. While it is true, the network poller
	 * keeps running and clear() stops early, and OfflineService treats it as a run in progress.
	 */
	public static boolean switcher = false;
	// 通知
	private Intent downloadContentIntent;
	private PendingIntent downloadPendingIntent;
	public static NotificationManager downloadNotificationManager = null;
	/**
	 * One notification with id 0 is shared by every instance; each constructor replaces it.
	 */
	public static Notification downloadNotification = null;
	/**
	 * 下载的离线列表
	 */
	private List<OfflineZip> downloadList;
	/**
	 * 下载的离线ZIP文件列表
	 */
	private List<Long> unzipList;
	/**
	 * 下载的文件
	 */
	private File downloadFile;
	/**解压线程**/
	private Thread unzipThread;
	/** Guarded by unzipList; false once the worker has found the list empty and is exiting. */
	private boolean unzipRunning = false;
	/**
	 * These are reset at the start of download(): articles that are repeats or already unpacked,
	 * newly fetched zips, and failed articles.
	 */
	private int oldDownloadCount = 0;
	private int newDownloadCount = 0;
	private int failDownloadCount = 0;
	/**
	 * 离线下载
	 * 
	 * @param context
	 */
	public OfflineDownload(Context context) {
		this.context = context.getApplicationContext();
		currentNetworkState = NetworkUtils.getNetworkState(this.context);
		//初始化通知
		downloadNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		downloadNotification = new Notification();
		downloadNotification.contentView = new RemoteViews(this.context.getPackageName(), R.layout.offline_notification_layout);
		downloadContentIntent = new Intent(context, OfflineActivity.class);
		// Single top: tapping the notification reuses OfflineActivity if it is already on top.
		downloadContentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		downloadPendingIntent = PendingIntent.getActivity(this.context, 0, downloadContentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		downloadNotification.icon = R.drawable.app_icon;
		downloadNotification.contentIntent = downloadPendingIntent;
		downloadNotification.contentView.setProgressBar(R.id.offline_notification_progressbar, 100, 0, false);
		// Builds the article list at once, blocking on the API calls on the constructing thread.
		preArticleList();
	}

	/**
	 * 取消下载
	 * 
	 */
	public static void cancel() {
		// Only raises the flag and removes notification 0; the running loops notice it at their
		// next check. It uses the manager set by the latest constructor.
		cancel = true;
		downloadNotificationManager.cancel(0);
	}

	/**
	 * 清除缓存
	 */
	public static void clearOfflineCache(){
		if(Env.offlineZip.exists() && Env.offlineZip.isDirectory()){
			FileUtils.deleteDirectory(Env.offlineZip, false);
		}
		if(Env.offlineUnZip.exists() && Env.offlineUnZip.isDirectory()){
			FileUtils.deleteDirectory(Env.offlineUnZip, false);
		}
	}

	/**
	 * 创建自定义通知
	 * 
	 * @param title
	 * @param status
	 */
	public static void notify(String title, String status, int percentage) {
		// Once cancel is set nothing is updated, so a cancelled notification is not posted again.
		if (!cancel) {
			downloadNotification.contentView.setTextViewText(R.id.offline_notification_title, title);
			downloadNotification.contentView.setTextViewText(R.id.offline_notification_progresstext, status);
			// At 100 the progress block is hidden instead of the bar being filled, so final
			// messages show text only.
			if (percentage != 100) {
				downloadNotification.contentView.setProgressBar(R.id.offline_notification_progressbar, 100, percentage, false);
			} else {
				downloadNotification.contentView.setViewVisibility(R.id.offline_notification_progressblock, View.GONE);
			}
			// In automatic runs only the final message (percentage 100) is posted; intermediate
			// calls change the views without posting them.
			if (OfflineService.type == OfflineService.AUTO) {// 自动
				if (percentage == 100) {
					downloadNotificationManager.notify(0, downloadNotification);
				}
			} else {
				downloadNotificationManager.notify(0, downloadNotification);
			}
		}
	}
	/**
     * 一一对应,新下载的zip包直线unzip,删除
     */
	private void syncUnZip(Thread refreshUnzipThread){
		// Starts a worker only if none is alive or the live one is exiting. A running worker keeps
		// taking the head of unzipList, so ids added meanwhile are still unpacked.
		if(refreshUnzipThread == null || !refreshUnzipThread.isAlive() || !unzipRunning){
			// Callers hold the unzipList lock here, and hasNextUnzip takes the same lock, so a
			// worker that has just found the list empty has already set unzipRunning to false and
			// a new worker is started.
			unzipRunning = true;
			unzipThread = new Thread(){
				@Override
				public void run() {
						// Handles the head of the list: unpack, delete the zip, remove the id. The
						// zip is deleted and the id removed even when unpacking fails, so a bad
						// archive is not retried.
						while(unzipList != null && hasNextUnzip()) {
							try{
								ZipUtils.unZipFolder(Env.offlineZip+File.separator + unzipList.get(0) +".zip" ,Env.offlineUnZip+File.separator +File.separator+unzipList.get(0));
							}catch(Exception e){
								e.printStackTrace();
							} finally {
								try{
									File delFile = new File(Env.offlineZip+File.separator + unzipList.get(0) +".zip");
									if(delFile != null && delFile.exists()){
										delFile.delete();
									}
									if(unzipList != null && unzipList.size()>0){
										// remove(Object) drops the first element equal to the head
										// id, which is the head itself.
										unzipList.remove(unzipList.get(0));
									}
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}
					
				}
			};
			unzipThread.start();

		}
	}

	/**
	 * Updates unzipRunning under the same lock that download() holds while adding ids, so the
	 * emptiness check and the flag change cannot interleave with an add.
	 */
	private boolean hasNextUnzip() {
		synchronized (unzipList) {
			unzipRunning = !unzipList.isEmpty();
			return unzipRunning;
		}
	}
	/**
	 * 检测当前网络状态
	 * 
	 * @return
	 */

	public boolean checkNetworkState() {
		// Refreshes the cached state; the poller calls it every 5 seconds, so a running read loop
		// sees a network change within about that time.
		currentNetworkState = NetworkUtils.getNetworkState(context);
		return staticCheckNetworkState();
	}
	/**
	 * 清除本地多余离线文件
	 */
	public void clear() {
		// 删除旧离线文件
		if (!OfflineApiService.offlineApiException) {
			// Deletes each folder in the unpacked directory whose id matches no entry of
			// downloadList. If switcher turns true, a new run has started, so the scan stops
			// there.
			new Thread() {
				@Override
				public void run() {
					File[] uncompressFileList = Env.offlineUnZip.listFiles();
					if (uncompressFileList == null) {
						return;
					}
					for (File uncompressFile : uncompressFileList) {
						if(switcher){
							break;
						}else{
							OfflineZip offlineZip = new OfflineZip();
							// Folder names must parse as long ids; any other name is skipped.
							try {
								offlineZip.setId(Long.valueOf(uncompressFile.getName()));
							} catch (NumberFormatException e) {
								continue;
							}
							// The probe holds only the id, so matching goes through
							// OfflineZip.equals.
							if (!downloadList.contains(offlineZip)) {// 删除不在列表中的离线文件
								FileUtils.delete(uncompressFile);
							}
						}
					}
				}
			}.start();
		}
	}
	
	/**
	 * 下载文件，并支持断点续传，断点续传动态网络监听
	 * 
	 * @param url
	 * @param targetFile
	 * @param isDownload
	 *            true支持断点续传
	 * @return
	 * @throws Exception
	 */
	public long download(String url, File targetFile, boolean isDownload) throws Exception {
		// -1 means no stream was opened. Reading a stream brings it to at least 0. If
		// downloadWithCache returns null it stays -1, and the exception below is thrown.
		long downloadedSize = -1;

		// Without resume, any old file is removed so the write below starts from empty.
		if (!isDownload) {
			if (targetFile.exists() && targetFile.isFile()) {
				targetFile.delete();
			}
		}

		int existLength = 0;
		if (isDownload) {
			if (targetFile.exists()) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(targetFile);
					// For a file stream, available() gives the bytes left to read, which for a new
					// stream is the file size; a 5000-byte file sends "bytes=5000-".
					existLength = fis.available();
				} catch (IOException e) {
					throw e;
				} finally {
					if (fis != null)
						fis.close();
				}
			}
		}
		if (existLength > 0) {
			HttpClient.getHttpClientInstance().addHeader("RANGE", "bytes=" + existLength + "-");
		}

		FileOutputStream os = null;
		InputStream is = null;
		try {
			is = HttpClient.getHttpClientInstance().downloadWithCache(url, null, null);
			if (is != null) {
				// Appends only when resuming, matching the range request.
				os = new FileOutputStream(targetFile, isDownload);
				byte buffer[] = new byte[BUFFER];
				int length = -1;
				// The network rule is checked again for every chunk, and the result is stored in
				// currentDownloadState so the caller's article loop stops too.
				while ((length = is.read(buffer)) > 0 && (currentDownloadState = staticCheckNetworkState())) {
					os.write(buffer, 0, length);
					os.flush();
					downloadedSize += length;
					if(cancel){
						break;
					}
				}
				// A stream that yields nothing on its first read still counts as a success of size
				// 0.
				if (downloadedSize < 0) {
					downloadedSize = 0;
				}

			}
		} finally {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
		}
		if (downloadedSize < 0) {
			throw new Exception("Download file fail: " + url);
		}
		return downloadedSize;
	}

	/**
	 * 离线下载文章
	 */
	public void download() {
		// With an empty list only manual runs show a message; automatic runs end silently.
		if (downloadList == null || downloadList.size() == 0) {
			if (OfflineService.type == OfflineService.HAND) {// 手动
				notify("离线下载", "没有离线文章可下载.", 100);
			}
			return;
		}
		notify("离线下载(开始下载文章列表...)", "准备中", 0);
		oldDownloadCount = 0;// 旧缓存文件总数
		newDownloadCount = 0;// 新下载文件总数
		failDownloadCount = 0;// 下载失败文件总数
		// The poller starts before the loop and ends once switcher is cleared.
		dynamicCheckNetworkd();// 启动动态监听
		int listCount = downloadList.size();// 更新列表总数
		long start = System.currentTimeMillis();// 开始下载
		
		notify("离线下载(0/"+listCount+")", "0%", 0);
		// A fresh queue for each run; ids are added under its lock and taken from its head by the
		// unpack worker.
		unzipList = Collections.synchronizedList(new ArrayList<Long>());
		// Stops as soon as a chunk read has found the network unusable.
		for (int offlineIndex = 0; offlineIndex < listCount && currentDownloadState; offlineIndex++) {
			/**下载文章缩略图**/
			try{
				// Thumbnail failures are printed and do not affect the article download.
				if(downloadList.get(offlineIndex).getImage() != null){ //缩略图不空,则先下载缩略图
					/**设置缩略图缓存过期时间**/
					CacheParams localCacheParams = new CacheParams(2, 1209600, false);
					HttpClient.getHttpClientInstance().downloadWithCache(downloadList.get(offlineIndex).getImage(), localCacheParams,null);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			try {
				File metaFile = new File(Env.offlineUnZip +File.separator +File.separator+downloadList.get(offlineIndex).getId()+ File.separator+"meta.json");
				// An article counts as old when its meta.json is already unpacked or when the same
				// entry appears earlier in the list, such as the padding copies of the first
				// article added by preArticleList.
				if (metaFile.exists() || downloadList.indexOf(downloadList.get(offlineIndex)) < offlineIndex) {// 判断是否存在
					oldDownloadCount++;
				} else {
					downloadFile = new File(Env.offlineZip + File.separator +downloadList.get(offlineIndex).getId() + ".zip");
					download(downloadList.get(offlineIndex).getUrl(), downloadFile, false);//文件不存在去下载  判断网络是否可用、下载状态
					// The add and the worker check run under the list lock, pairing with
					// hasNextUnzip.
					synchronized (unzipList) {
						unzipList.add(this.downloadList.get(offlineIndex).getId());//下载的ID
						if(!cancel){
							syncUnZip(unzipThread);//解压缩离线新文件
						}
					}
					newDownloadCount++;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed article is counted and still refreshes progress; index 7 of 35 gives
				// 7*100/35 = 20%.
				failDownloadCount++;
				notify("离线下载("+offlineIndex+"/"+listCount+")", (offlineIndex*100/listCount)+"%", (offlineIndex*100)/listCount);
			}
			if (cancel) {
				break;
			}
			// Posts progress when more than 8 ms have passed since the last update; the index
			// shown is the zero-based one just handled.
			if (System.currentTimeMillis() - start > 8) {
				notify("离线下载("+offlineIndex+"/"+listCount+")", (offlineIndex*100/listCount)+"%", (offlineIndex*100)/listCount);
				start = System.currentTimeMillis();
			}
		}
		// After a cancel there is no final message. Otherwise the message depends on whether the
		// network check stopped the loop and on the new count.
		if (!cancel) {
			if (!currentDownloadState) {
				if (OfflineService.type == OfflineService.HAND) {// 手动
					notify("离线下载" , "网络设置更改,离线文章下载失败.", 100);
				}
			} else {
				if (newDownloadCount > 0) {
					notify("离线下载" , "离线下载成功,更新了"+newDownloadCount+"篇文章.", 100);
					Mofang.onEvent(context, "离线下载统计", "成功");
				} else {
					if (OfflineService.type == OfflineService.HAND) {// 手动
						notify("离线下载", "离线下载文章已经是最新.", 100);
					}
				}
			}
		}
		// Both flags are reset before clear(), which starts its own thread and returns at once; a
		// true switcher would stop its scan.
		switcher = false;// 关又开
		cancel = false;
		clear();// 没有下载的更新,要清除旧的解压缩,外面清除
	}

	/**
	 * 动态校验网络,获取最新网络参数
	 */
	public void dynamicCheckNetworkd() {
		new Thread() {
			@Override
			public void run() {
				// Sleeps first, so the first refresh comes 5 seconds after start; the thread exits
				// on the first check after switcher becomes false.
				while (switcher) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					checkNetworkState();
				}
			}
		}.start();
	}
	/**
	 * 离线文章列表组装
	 */
	public void preArticleList(){
		// Marks a run as started before the API calls, so OfflineService refuses a second start in
		// the meantime.
		switcher=true;
		notify("离线下载(正在获取文章列表...)", "准备中", 0);
		downloadList = new ArrayList<OfflineZip>();
		try {
			List<Long> channelList = OfflineApiService.getChannels();
			for (Long channelId : channelList) {
				List<OfflineZip> offlineZipList = OfflineApiService.getArticleList(channelId);
				if (offlineZipList != null && offlineZipList.size() > 0) {
					downloadList.addAll(offlineZipList);
				}
			}
			// 列表不足35项时用第一项补足
			while(downloadList.size()>0&&downloadList.size()<35){
				downloadList.add(downloadList.get(0));
			}
		} catch (Exception e) {
			// On an API failure the run is marked finished, and downloadList keeps whatever was
			// gathered before the failure.
			switcher = false;
			notify("离线下载", "获取离线文章列表失败", 100);
			e.printStackTrace();
		}
	}

	/**
	 * 启动线程--开启离线下载文章线程
	 * 
	 * @param context
	 * @param type
	 */
	public void starOfflineDownloadArticle(Context context, int type) {
		// Sets the static mode read by staticCheckNetworkState, then runs the whole pass on the
		// calling thread; switcher is cleared whatever the outcome.
		OfflineDownload.offlineType = type;// 手动还是自动
		try {
			download();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			switcher=false;
		}
	}

	/**
	 * 根据离线设置和当前网络状态判断是否可以下载
	 * 
	 * @return
	 */
	public boolean staticCheckNetworkState() {
		// Automatic mode allows downloading only when the setting is "wifi" and the cached state
		// equals 1. Manual mode accepts any state other than 0. Any other setting or mode value
		// returns false.
		if (offlineType == TYPE_AUTO) {
			if ("close_offline".equals(Env.OFFLINE_SETTING)) {
				return false;
				
			} else if ("wifi".equals(Env.OFFLINE_SETTING)) {
				if (currentNetworkState == 1) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if (offlineType == TYPE_HAND) {
			if (currentNetworkState != 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}
