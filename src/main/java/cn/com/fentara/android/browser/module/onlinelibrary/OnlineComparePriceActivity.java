/*
 * Shows a product's price-comparison web page inside a WebView. onCreate reads the "productId"
 * extra, builds the page address from it and then calls initView, which sets up the WebView and
 * starts the load. The WebViewClient shows the progress bar while a page loads and replaces the
 * WebView with the failure text when a load error arrives. The on-screen back control and the
 * hardware back key both step back through the WebView history first, and leave the activity only
 * when there is no history left.
 */
package cn.com.fentara.android.browser.module.onlinelibrary;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.common.config.Env;

import com.imofan.android.basic.Mofang;

/**
 * 网上比价
 */
public class OnlineComparePriceActivity extends BaseFragmentActivity {
	private WebView webView;
	/**
	 * Failure text that onReceivedError shows in place of the WebView.
	 */
	private TextView loadFail;
	private ProgressBar progressBar;
	private String productId;
	/**
	 * Stays null until onCreate builds it; initView loads whatever this holds, so it must be
	 * assigned first.
	 */
	private String url = null;
	private static final String TAG = "OnlineComparePriceActivity";
	private FrameLayout backLayout;
	private TextView tittle;

	/**
	 * Sets the user agent and enables JavaScript before the first load. It relies on onCreate
	 * having already looked up the views and built url.
	 */
	private void initView() {
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = webView.getSettings();
		webSettings.setUserAgentString(Env.userAgent);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hidden with INVISIBLE rather than GONE, so the bar keeps its space in the
				// layout.
				progressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				view.clearFocus();
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On an error the web content is swapped for loadFail.
				webView.setVisibility(View.INVISIBLE);
				loadFail.setVisibility(View.VISIBLE);
			}

		});

		// 访问指定URL
		webView.loadUrl(url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_parity_activity);
		webView = (WebView) findViewById(R.id.onlineproduct_detail_parity);
		progressBar = (ProgressBar) findViewById(R.id.onlineproduct_detail_progress);
		loadFail = (TextView) findViewById(R.id.error_hit_text);
		backLayout = (FrameLayout) findViewById(R.id.app_page_back);
		tittle = (TextView) findViewById(R.id.app_page_tittle);
		tittle.setText("网上比价");
		// The launching intent must carry extras holding a "productId" string. The value is
		// appended to the fixed path as it is, so "123" gives a path ending in
		// "/comparePrice/123", and a missing key yields the text "null".
		productId = getIntent().getExtras().getString("productId");
		url = "http://api.portal.example/v3/product/comparePrice/"
				+ productId;
		// Must come after url is assigned, because initView loads it immediately.
		initView();
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as the hardware back key in onKeyDown: history first, then leave.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					onBackPressed();
				}
			}
		});
	}

	/**
	 * 跳转方法，返回到之前的页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {// 当webview不是处于第一页面时，返回上一个页面
			webView.goBack();
			flag = true;
		} else {
			// Other keys, and back on the first page, fall through to the activity's default
			// handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;// 返回true，程序本身处理；否则交由父类处理。
	}
	/***
	 * 魔方统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// This statistics hook is paired with the one in onResume, which labels the screen with
		// the same title text.
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "网上比价");
	}
}
