/*
 * Shows one web page in a full-screen, title-less window, taking its address and orientation from
 * a serialized parameter in the launch extras and closing at once when either is missing. onCreate
 * sets up the window, bumps a counter and loads the page into a plain WebView. onResume and
 * onPause report the page to Mofang only when a page name was given, and the back key walks the
 * WebView history before leaving the screen.
 */
package cn.com.zalmelia.android.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.zalmelia.android.browser.model.PullScreenWebView;
import cn.com.zalmelia.android.browser.utils.CountUtils;

import com.imofan.android.basic.Mofang;

/**
 * 全屏网页: extras "adParam"(PullScreenWebView.PullScreenParam) 给地址和屏幕方向(orient 即 Android 的屏幕方向值, 默认 0 横屏),
 * "mofangPath" 为统计的页面名, "activityName" 为页面标题, "type" 为打开时计数的计数器编号.
 */
public class PullScreenWebViewActivity extends Activity {
	private WebView webView;
	private String mofangPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this runs ahead of
		// any content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Bundle extras = getIntent().getExtras();
		PullScreenWebView.PullScreenParam param = extras == null ? null
				: (PullScreenWebView.PullScreenParam) extras.getSerializable("adParam");
		if (param == null || param.getAdUrl() == null) {
			finish();
			return;
		}
		setRequestedOrientation(param.getOrient());
		mofangPath = extras.getString("mofangPath");
		if (extras.getString("activityName") != null) {
			setTitle(extras.getString("activityName"));
		}
		// A missing "type" extra reads as 0 from the Bundle, so that counter is bumped in that
		// case.
		CountUtils.incCounterAsyn(extras.getInt("type"));
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a client, link clicks would be handed to an outside browser instead of loading
		// in this view.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(param.getAdUrl());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mofangPath != null && mofangPath.length() > 0) {
			Mofang.onResume(this, mofangPath);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mofangPath != null && mofangPath.length() > 0) {
			Mofang.onPause(this);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
