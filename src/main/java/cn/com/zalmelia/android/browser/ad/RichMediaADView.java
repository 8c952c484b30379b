/*
 * Shows the "ad-index-html" rich media ad as a full-screen popup holding a WebView. The
 * constructor calls startLoad, which reads the ad entry through PCGAdUtils. If the unpacked media
 * is current, it builds the WebView and popup and reads index.html on a background thread;
 * otherwise it only starts the media download, so a later instance can show the ad. show() posts
 * to onView to display the popup, load the HTML with a file base URL and report view counters,
 * while links in the page close the popup, open targets and report clicks.
 */
package cn.com.zalmelia.android.browser.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;

import cn.com.zalmelia.android.browser.ad.PCGAdUtils.PCGAdInfo;
import cn.com.zalmelia.android.browser.utils.URIUtils;
import cn.com.fentara.common.android.utils.FileUtils;

import java.io.File;

public class RichMediaADView {
	private WebView adWebView;
	private PopupWindow popupWindow = null;
	private View onView =null;
	private Activity context =null;
	private String articleStr = "";
	private final  String mimeType = "text/html";
	private final  String encoding = "UTF-8";
	private  PCGAdInfo adInfo = null;
	public long Time = 0;//记录关闭广告时的当前时间
	public int adIntevalTime = -1;
	
	public RichMediaADView(Activity context,View onView){
		this.context = context;
		this.onView = onView;
		startLoad();
	}
	
	private void init(){
		adWebView = new WebView(context);
		//增加webView的相关设置
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		adWebView.setLayoutParams(params);
		adWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		adWebView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = adWebView.getSettings();
		webSettings.setDomStorageEnabled(true);
    	webSettings.setPluginsEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDatabaseEnabled(true);
		String dir = context.getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dir);
		
    	adWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.v("ad",url);
				if(url.contains("pcaction://close")){
					// The popup is dismissed only while the activity is not finishing, but Time is
					// recorded either way.
					if (context != null && !context.isFinishing()) {
						if(popupWindow.isShowing()){
							popupWindow.dismiss();
						}
						}
					Time = System.currentTimeMillis();
				}
				else if(url.contains("pcaction://clickAd")){
					if(adInfo!=null && adInfo.getUrl()!=null){
						URIUtils.dispatchByUrl(context, null, adInfo.getUrl());
						//统计点击效果
						if(adInfo!=null){
							String ccUrl = adInfo.getCcUrl();
							if(ccUrl!=null && !ccUrl.equals("")){
								// Click counters are reported for cc-uri and cc3d-uri, each only
								// when it is non-empty.
								AdUtils.incCounterAsyn(ccUrl);
							}
							if(adInfo.getCc3d_uri()!=null && !adInfo.getCc3d_uri().equals("")){
								AdUtils.incCounterAsyn(adInfo.getCc3d_uri());
							}
						}
					}
					if (context != null && !context.isFinishing()) {
						if(popupWindow.isShowing()){
							popupWindow.dismiss();
						}
					}
				}else if(URIUtils.dispatchByUrl(context, null, url)){
					//统计点击效果
					if(adInfo!=null){
						String ccUrl = adInfo.getCcUrl();
						if(ccUrl!=null && !ccUrl.equals("")){
							AdUtils.incCounterAsyn(ccUrl);
						}
						if(adInfo.getCc3d_uri()!=null && !adInfo.getCc3d_uri().equals("")){
							AdUtils.incCounterAsyn(adInfo.getCc3d_uri());
						}
					}
					if (context != null && !context.isFinishing()) {
						if(popupWindow.isShowing()){
							popupWindow.dismiss();
						}
						}
					
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
    	});
    	// The popup is created before loadData runs. show() checks popupWindow for null, so an
    	// instance whose media was not ready never displays anything.
    	popupWindow = new PopupWindow(adWebView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
    	loadData();
	}
	
	public void startLoad(){
		// With no ad entry nothing is created, show() does nothing and adIntevalTime stays -1.
		adInfo = PCGAdUtils.getFloadAd("ad-index-html");//获取广告数据
		if(adInfo!=null){
			adIntevalTime = adInfo.getInterVal();
			// Whether the media is ready is decided by the stored date alone. When that date is
			// stale, this instance only starts the download and never builds its popup.
			if(PCGAdUtils.isMediaAdExists(adInfo,context)){
				init();
			}else{
				PCGAdUtils.excutePreLoadMediaAd(adInfo,"ad-index-html", context);
			}
		}
 	}
	
	/**
	 * Any message sent here calls show() on the looper thread that constructed this instance.
	 */
	private Handler showHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			show();
		}
    };
	public void show(){
			if(adInfo!=null && popupWindow!=null){
				// articleStr is filled by the loadData thread. Until that read finishes, show()
				// does nothing, so it has to be called after the read completes.
				if(articleStr!=null && !articleStr.equals("")){
					onView.post(new Runnable(){
						public void run(){
							popupWindow.showAtLocation(onView, Gravity.CENTER, 0,0);
							String baseUrl = getBaseUrl();
							adWebView.loadDataWithBaseURL("file://"+baseUrl, articleStr, mimeType, encoding, null);
							//统计展现效果
							String vcUrl = adInfo.getVcUrl();
							if(vcUrl!=null && !vcUrl.equals("")){
								AdUtils.incCounterAsyn(vcUrl);
							}
							if(adInfo.getVc3d_uri()!=null && !adInfo.getVc3d_uri().equals("")){
								AdUtils.incCounterAsyn(adInfo.getVc3d_uri());
							}
						}
					});
				}
			}
	}
	
	private void loadData(){
		new Thread(new Runnable(){
			public void run(){
				try{
					// getBaseUrl ends with a separator, so appending gives <folder>/index.html; a
					// missing file leaves articleStr empty.
					File articleFile = new File(getBaseUrl()+"index.html");
					if(articleFile!=null && articleFile.exists() && articleFile.isFile()) {
						articleStr = FileUtils.readTextFile(articleFile);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private String getBaseUrl(){
		// The zip for this ad is unpacked into ad/ad-index-html. The first entry File.listFiles
		// returns there is used as the content folder, and listFiles guarantees no order.
		File adfile = new File(context.getDir("ad", Context.MODE_PRIVATE).getAbsolutePath()+File.separator+"ad-index-html");
		if(adfile!=null && adfile.exists() && adfile.isDirectory()){
			File[] files = adfile.listFiles();
			if(files!=null && files[0]!=null && files[0].exists()){
				return files[0].getAbsolutePath()+File.separator;
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
}
