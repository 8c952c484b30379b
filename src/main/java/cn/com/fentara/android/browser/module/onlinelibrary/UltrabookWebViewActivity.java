/*
 * Shows a fixed page that explains ultrabooks in a WebView, with a progress bar driven by the load
 * progress. The header back button calls onBackPressed, and onResume and onPause report the page
 * to Mofang.
 */
package cn.com.fentara.android.browser.module.onlinelibrary;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.BaseFragmentActivity;

import com.imofan.android.basic.Mofang;

public class UltrabookWebViewActivity extends BaseFragmentActivity{
	
	private WebView webview;
	private String url = "http://ultrabook.example/ub/";
	private FrameLayout backLayout;
	private TextView tittle;
	private ProgressBar progressBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_ultrabook_webview_activity);
		backLayout = (FrameLayout)findViewById(R.id.app_page_back);
		tittle = (TextView)findViewById(R.id.app_page_tittle);
		tittle.setText("什么是超级本");
		progressBar = (ProgressBar)findViewById(R.id.super_notebook_progress);
		webview = (WebView)findViewById(R.id.super_notebook_webview);		
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.setHorizontalFadingEdgeEnabled(false);
        // Turns off the built-in zoom controls and the horizontal fading edge for the page view.
        webview.getSettings().setBuiltInZoomControls(false);
		LinearLayout imageLayout = (LinearLayout)findViewById(R.id.product_banner_image);
		webview.loadUrl(url);
		webview.setWebChromeClient(new WebChromeClient(){
			

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar shows at any progress below 100 and hides only at exactly 100; for
				// example, 60 shows it and 100 hides it.
				if(newProgress != 100){
					progressBar.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				UltrabookWebViewActivity.this.onBackPressed();
			}
		});
	}
	

	@Override		
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	@Override	
	protected void onResume() {
		super.onResume();
		// Pairs with the Mofang.onPause call above and names this page for the statistics.
		Mofang.onResume(this, "产品库-超级本网页");
	}
}
