/*
 * Turns one entry of the cached ad CMS JSON into a PCGAdInfo and manages the files that entry
 * points to. getFloadAd reads the cached response, picks the object keyed by the configured ad id,
 * and copies its "ad" and "rule" fields. excutePreLoadFloadAd warms the HTTP cache with the float
 * and content images. excutePreLoadMediaAd and isMediaAdExists compare the stored media date with
 * the entry's "date" to decide whether the zip in the app's private "ad" directory must be fetched
 * again. doDoload empties that directory, downloads and unpacks the zip, and only then records the
 * new date.
 */
package cn.com.zalmelia.android.browser.ad;

import android.app.Activity;

import cn.com.zalmelia.android.common.config.Config;
import cn.com.zalmelia.android.common.config.HttpURLs;
import cn.com.fentara.android.framework.cache.Cache;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.HttpClient;
import cn.com.fentara.common.android.utils.FileUtils;
import cn.com.fentara.common.android.utils.PreferencesUtils;
import cn.com.fentara.common.android.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class PCGAdUtils {
	/**
	 * Plain data holder filled by getFloadAd; its setters store values as given, without checks.
	 */
	public static class PCGAdInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		private String adTittle;
		/**
		 * delay, interVal and age stay -1 when the entry has no "rule" object, and also when a key
		 * is missing there, because getFloadAd passes -1 as the optInt default.
		 */
		private int delay = -1;
		private int interVal = -1;
		private int age = -1;
		private int floatWight = 0;
		private int floatHeight = 0;
		private int contentWight = 0;
		private int contentHeight = 0;
		/**
		 * Starts at 1, but getFloadAd overwrites it with optInt("animationTime"), which yields 0
		 * when the key is absent.
		 */
		private int animationTime = 1;
		private String floatUrl;
		private String contengUrl;
		private String url="";
		private String vcUrl = "";
		private String ccUrl = "";
		private String vc3d_uri = "";
		private String cc3d_uri = "";
		private String zipUrl = "";
		/**
		 * Version stamp in the yyyy-MM-dd HH:mm:ss form that string2Date parses; it is compared
		 * with the stored preference and saved after a successful unzip. An empty value fails to
		 * parse, so isMediaAdExists returns false and excutePreLoadMediaAd downloads nothing.
		 */
		private String zipDate = "";
		
		public int getAnimationTime() {
			return animationTime;
		}
		public String getVc3d_uri() {
			return vc3d_uri;
		}
		public void setVc3d_uri(String vc3d_uri) {
			this.vc3d_uri = vc3d_uri;
		}
		public String getCc3d_uri() {
			return cc3d_uri;
		}
		public void setCc3d_uri(String cc3d_uri) {
			this.cc3d_uri = cc3d_uri;
		}
		public void setAnimationTime(int animationTime) {
			this.animationTime = animationTime;
		}
		public String getZipDate() {
			return zipDate;
		}
		public void setZipDate(String zipDate) {
			this.zipDate = zipDate;
		}
		public String getAdTittle() {
			return adTittle;
		}
		public void setAdTittle(String adTittle) {
			this.adTittle = adTittle;
		}
		public int getDelay() {
			return delay;
		}
		public void setDelay(int delay) {
			this.delay = delay;
		}
		public int getInterVal() {
			return interVal;
		}
		public void setInterVal(int interVal) {
			this.interVal = interVal;
		}
		public int getAge() {
			return age;
		}
		public void setAge(int age) {
			this.age = age;
		}
		public int getFloatWight() {
			return floatWight;
		}
		public void setFloatWight(int floatWight) {
			this.floatWight = floatWight;
		}
		public int getFloatHeight() {
			return floatHeight;
		}
		public void setFloatHeight(int floatHeight) {
			this.floatHeight = floatHeight;
		}
		public int getContentWight() {
			return contentWight;
		}
		public void setContentWight(int contentWight) {
			this.contentWight = contentWight;
		}
		public int getContentHeight() {
			return contentHeight;
		}
		public void setContentHeight(int contentHeight) {
			this.contentHeight = contentHeight;
		}
		public String getFloatUrl() {
			return floatUrl;
		}
		public void setFloatUrl(String floatUrl) {
			this.floatUrl = floatUrl;
		}
		public String getContengUrl() {
			return contengUrl;
		}
		public void setContengUrl(String contengUrl) {
			this.contengUrl = contengUrl;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getVcUrl() {
			return vcUrl;
		}
		public void setVcUrl(String vcUrl) {
			this.vcUrl = vcUrl;
		}
		public String getCcUrl() {
			return ccUrl;
		}
		public void setCcUrl(String ccUrl) {
			this.ccUrl = ccUrl;
		}
		public String getZipUrl() {
			return zipUrl;
		}
		public void setZipUrl(String zipUrl) {
			this.zipUrl = zipUrl;
		}
	}
	
	/**
	 * Set anew at the start of each doDoload call to ad/<adId>.zip; only doDoload reads or writes
	 * it.
	 */
	private static File downloadFile = null;
	
	public static void doDoload(PCGAdInfo adInfo ,final String adId,final Activity context){
		downloadFile = new File(context.getDir("ad", 0).getAbsolutePath()+File.separator+adId+".zip");
		// Removes every entry of the "ad" directory before the download, including previously
		// unpacked media and older zips. If the download then fails, the stored date stays older,
		// so the next excutePreLoadMediaAd call tries again.
		cleanMedia(context);
		try{
			HttpClient httpclient = HttpClient.getHttpClientInstance();
			httpclient.downloadToFile(adInfo.getZipUrl(),downloadFile,false);
			String unzipDir = context.getDir("ad", 0).getAbsolutePath()+File.separator+ adId;
			// Unpacks only when the file exists and every entry resolves inside ad/<adId>. The
			// date preference is written after unzipping, so a failed or skipped unpack leaves the
			// old date in place.
			if(downloadFile.exists() && downloadFile.isFile() && entriesStayInside(downloadFile, new File(unzipDir))){
				ZipUtils.unZipFolder(downloadFile.getPath(), unzipDir);
				PreferencesUtils.setPreferences(context, "ad_media","ad_media_data", adInfo.getZipDate());
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取广告对象
	 * @return
	 */
	public static PCGAdInfo getFloadAd(String ad){
		JSONObject adJson =null;
		PCGAdInfo adInfo = null;
		// Config.getAdId maps the caller's key, such as "ad-index-html" from RichMediaADView, to
		// the id that keys the CMS JSON; without an id there is no ad.
		String adId = Config.getAdId(ad);
		if(adId==null || adId.equals("")){
			return null;
		}
		try {
			
			// Only the cached copy of the HttpURLs.AD_CMS response is read and nothing here
			// fetches it, so with no cache file the method returns null.
			Cache adCache = CacheManager.getCacheFile(HttpURLs.AD_CMS);
			String jsonStr = null;
			if(adCache!=null && adCache.getFile()!=null){
				if(adCache.getFile().exists() && adCache.getFile().isFile()){
					jsonStr = FileUtils.readTextFile(adCache.getFile());
				}
			}
			if(jsonStr==null)
				return adInfo;
			else {
				JSONObject jsonResult = new JSONObject(jsonStr);
				if(adId!=null && adId.trim().length()>0){
					adJson =  jsonResult.optJSONObject(adId);
				}
				
				if(adJson==null){
					adJson =  jsonResult.optJSONObject(adId);
					if(adJson==null)
						return null;
				}
				// Expected layout is {adId: {"ad": {float, content, to-uri, vc-uri, cc-uri,
				// cc3d-uri, vc3d-uri, zip, date, animationTime}, "rule": {delay, interval, age}}};
				// optString turns missing string keys into empty strings.
				JSONObject adInfoJSONObject = adJson.optJSONObject("ad");
					adInfo =new PCGAdInfo();
					adInfo.setFloatUrl(adInfoJSONObject.optString("float"));
					adInfo.setContengUrl(adInfoJSONObject.optString("content"));
					adInfo.setUrl(adInfoJSONObject.optString("to-uri"));
					adInfo.setVcUrl(adInfoJSONObject.optString("vc-uri"));
					adInfo.setCcUrl(adInfoJSONObject.optString("cc-uri"));
					adInfo.setCc3d_uri(adInfoJSONObject.optString("cc3d-uri"));
					adInfo.setVc3d_uri(adInfoJSONObject.optString("vc3d-uri"));
					adInfo.setZipUrl(adInfoJSONObject.optString("zip"));
					adInfo.setZipDate(adInfoJSONObject.optString("date"));
					adInfo.setAnimationTime(adInfoJSONObject.optInt("animationTime"));
				
					JSONObject timeJson = adJson.optJSONObject("rule");
					if(timeJson!=null){
						adInfo.setDelay(timeJson.optInt("delay",-1));
						adInfo.setInterVal(timeJson.optInt("interval",-1));
						adInfo.setAge(timeJson.optInt("age",-1));
					}
			}
		} catch (Exception e) {
			// Any exception, including malformed JSON, is printed and whatever adInfo holds at
			// that point is returned: null if it was not yet created, otherwise the object with
			// the fields set so far.
			e.printStackTrace();
		}
		return adInfo;
	}
	
	//预加载缓广告
	public static void excutePreLoadFloadAd(final PCGAdInfo adInfo){
		// Null input does nothing; otherwise both downloads run one after another on a single new
		// thread, so the caller does not wait.
		if(adInfo!=null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(adInfo.getFloatUrl()!=null && !adInfo.getFloatUrl().equals("")){
						try{
							// The second argument is 14*24*60*60 = 1209600, the number of seconds
							// in fourteen days; the float and content requests use identical
							// parameters.
							CacheParams params = new CacheParams(2,14*24*60*60,false);
							HttpClient httpclient = HttpClient.getHttpClientInstance();
							httpclient.downloadWithCache(adInfo.getFloatUrl(),params,null);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					// This is a separate try block, so a failure fetching the float URL still lets
					// the content URL be fetched.
					if(adInfo.getContengUrl()!=null && !adInfo.getContengUrl().equals("")){
						try{
							CacheParams params = new CacheParams(2,14*24*60*60,false);
							HttpClient httpclient = HttpClient.getHttpClientInstance();
							httpclient.downloadWithCache(adInfo.getContengUrl(),params,null);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
	//预加载缓媒体广告
	public static void excutePreLoadMediaAd(final PCGAdInfo adInfo,final String adId,final Activity context){
		if(adInfo!=null){
			// With no stored value a fixed default date is compared instead, so the download
			// happens whenever the entry's date is later than that default.
			String currentAdVersion = PreferencesUtils.getPreference(context, "ad_media","ad_media_data", "2000-01-01 00:00:00");
			try {
				// Dates are compared on the caller's thread, and only the download runs on the new
				// thread. It starts only when the stored date is strictly earlier; equal dates
				// mean the media is current, and a parse failure on either string skips the
				// download.
				if(string2Date(currentAdVersion).before(string2Date(adInfo.getZipDate()))){
					new Thread(new Runnable() {
						@Override
						public void run() {
							if(adInfo.getZipUrl()!=null && !adInfo.getZipUrl().equals("")){
								doDoload(adInfo, adId, context);
							}
						}
					}).start();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true when the stored date is equal to or later than adInfo's date. It returns false
	 * when the stored date is earlier, when either date fails to parse, or when adInfo is null.
	 * Only the preference is checked, not the files on disk.
	 */
	public static boolean isMediaAdExists(PCGAdInfo adInfo,final Activity context){
		if(adInfo!=null){
			String currentAdVersion = PreferencesUtils.getPreference(context, "ad_media","ad_media_data", "2000-01-01 00:00:00");
			try {
				if(string2Date(currentAdVersion).before(string2Date(adInfo.getZipDate()))){
					return false;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Resolves each zip entry name against dir and compares canonical paths. base ends with a
	 * separator: for dir /d/ad/x, an entry "../y" resolving to /d/ad/y is rejected, and a sibling
	 * path /d/ad/x2/f fails the prefix test. An entry resolving to dir itself passes the second
	 * comparison. The zip is closed in finally, even on an early false.
	 */
	private static boolean entriesStayInside(File zip, File dir) throws IOException{
		String base = dir.getCanonicalPath() + File.separator;
		ZipFile zipFile = new ZipFile(zip);
		try{
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while(entries.hasMoreElements()){
				String path = new File(dir, entries.nextElement().getName()).getCanonicalPath();
				if(!path.startsWith(base) && !(path + File.separator).equals(base)){
					return false;
				}
			}
		}finally{
			zipFile.close();
		}
		return true;
	}
	
	/**
	 * Deletes every child of the private "ad" directory, both zips and unpacked folders, through
	 * FileUtils.delete.
	 */
	private static void cleanMedia(Activity context){
		File adFileDir = context.getDir("ad", 0);
		File[] adFiles =  adFileDir.listFiles();
		for(int i=0;i<adFiles.length;i++){
			FileUtils.delete(adFiles[i]);
		}
	}
	/**
	 * Parses with the default locale and time zone. An empty or differently shaped string throws
	 * ParseException, which callers treat as "do not download" or "not present".
	 */
	private static Date string2Date(String dateStr) throws ParseException{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        return sdf.parse(dateStr);
	}
}
