/*
 * Shows one tab of the product detail pager as a web page in a WebView, using the URL, productId
 * and param that the pager passes in the fragment arguments. onCreate must run first to read those
 * arguments, because onCreateView calls initView, which reads param and url. When param is
 * "quote", a bottom bar with a city picker and a compare-price button appears. The page URL then
 * gets the stored city's id added as areaId, and the page reloads whenever the hosting activity
 * forwards an activity result. Link taps inside the page are sent by scheme to a comment score
 * screen, to the WebView itself, or to an image album screen.
 */
package cn.com.fentara.android.browser.module.onlinelibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.BaseFragment;
import cn.com.fentara.android.browser.module.information.InformationSelectCityActivity;
import cn.com.zalmelia.android.browser.utils.ChannelUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.common.config.Env;

public class OnlineProductDetailFragment extends BaseFragment{
	private WebView webview;
	private TextView errorText;
	private ProgressBar progressBar;
	private String url;
	private FrameLayout bottomLayout;
	private Button comparePriceBtn;
	private LinearLayout marketLayout;
	private TextView marketBtn;
	private ChannelUtils.SelectedCity selectedCity;
	/**
	 * Set only in initView, when param is "quote". It controls whether the city bar is shown,
	 * whether the result listener is registered, and whether the URL carries an areaId.
	 */
	private boolean isQuote;
	
	private String productId;
	private String param;
	
	/**
	 * Stripped from non-web links in urlToImg to get the product id that is passed to the album
	 * screen.
	 */
	private static final String IMG_URL_PREFIX="pcaction://pconline-product-album/";
	private static final String BBS_URL_PREFIX="pcaction://webview_bbs/";
	
	/**
	 * Needs param and url to be set already by onCreate. A missing "param" argument makes the
	 * equals call below throw.
	 */
	private void initView(View contentView){
		webview=(WebView)contentView.findViewById(R.id.onlineproduct_detail_summary);;
		errorText=(TextView)contentView.findViewById(R.id.error_hit_text);
		progressBar=(ProgressBar)contentView.findViewById(R.id.onlineproduct_detail_progress);
		
		bottomLayout=(FrameLayout)contentView.findViewById(R.id.onlineproduct_detail_quote_bottom);
		marketLayout=(LinearLayout)contentView.findViewById(R.id.onlineproduct_detail_quote_market_layout);		
		marketBtn=(TextView)contentView.findViewById(R.id.onlineproduct_detail_quote_market);
		comparePriceBtn=(Button)contentView.findViewById(R.id.onlineproduct_detail_quote_parity);

		// The bottom bar is made visible only here, so non-quote pages keep whatever visibility
		// the layout gives it.
		if(param.equals("quote")){
			isQuote=true;
			bottomLayout.setVisibility(View.VISIBLE);
		}
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				errorText.setVisibility(View.GONE);
				webview.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.GONE);
				errorText.setVisibility(View.VISIBLE);
				webview.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Comment links open the score page, using the text after the prefix as the id.
				// Ordinary web links load in the WebView; every other link goes to urlToImg.
				if(url.startsWith("pcaction://postComment/")){
					String articleId = url.replace("pcaction://postComment/", "");
					if(null!=articleId&&!"".equals(articleId)){
						Intent intent = new Intent(getActivity(),OnlineCommentScoreActivity.class);
						intent.putExtra("productId", articleId);
						startActivity(intent);
					}
				}else if(url.startsWith("http://")||url.startsWith("https://")){
					// Returning false lets the WebView load the link itself. The true at the end
					// means the app handled every other link.
					return false;
				}else{
					urlToImg(url);
				}
				return true;
			}
			
		});
		WebSettings webSetting = webview.getSettings();
		// Pages are requested with the app's user agent from Env, and JavaScript is enabled so the
		// served pages can run scripts.
		webSetting.setUserAgentString(Env.userAgent);
		webSetting.setCacheMode(WebSettings.LOAD_NORMAL);
		webSetting.setJavaScriptEnabled(true);
		marketLayout.setOnClickListener(clickListener);
		comparePriceBtn.setOnClickListener(clickListener);
		// Stores this page's listener in a static field of the activity. Only the quote page
		// stores it, so it receives all activity results.
		if(isQuote){
			OnlineProductDetailMainActivity.activityListener=acitivyListener;
		}
		if(!isQuote){
			// Non-quote pages load the URL exactly as the pager built it.
			webview.loadUrl(url);
		}else{
			selectedCity = ChannelUtils.getSelectedCity(getActivity(), "product_city");
			marketBtn.setText(selectedCity.getName());
			String tempurl = url + "&areaId=" + selectedCity.getId();
			webview.loadUrl(tempurl);
		}
		
	}
	private void urlToImg(String url){
		String productId = url.replace(IMG_URL_PREFIX, "");
		if(null!=productId&&!"".equals(productId)){
			Intent intent = new Intent(getActivity(),ImageListDisplayActivity.class);
			intent.putExtra("productId", productId);
			startActivity(intent);
		}else{
			Toast.makeText(getActivity(), "未找到此产品对应图片.", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Shared by the market row and the compare-price button, which are told apart by view id.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.onlineproduct_detail_quote_market_layout:
				Bundle bundles = new Bundle();
				bundles.putBoolean("is_product", true);
				bundles.putString("productId", productId);
				// Request code 11 is started from the activity, so the result arrives in
				// OnlineProductDetailMainActivity.onActivityResult, which forwards it to
				// acitivyListener below.
				IntentUtils.startActivityForResult(getActivity(), InformationSelectCityActivity.class, bundles, 11);
				break;
			case R.id.onlineproduct_detail_quote_parity:
				Bundle bundle = new Bundle();
				bundle.putString("productId", productId);
				IntentUtils.startActivity(getActivity(), OnlineComparePriceActivity.class, bundle);
				break;
			}
			
		}
	};
	/**
	 * Ignores requestCode and resultCode. Any forwarded result rereads the city stored under
	 * "product_city", so even a cancelled pick reloads the page with the stored city.
	 */
	private OnlineProductDetailMainActivity.ActivityResultListener acitivyListener=new OnlineProductDetailMainActivity.ActivityResultListener() {
		
		@Override
		public void activityResult(int requestCode, int resultCode, Intent intent) {
			if(isQuote){
				selectedCity = ChannelUtils.getSelectedCity(getActivity(), "product_city");
				marketBtn.setText(selectedCity.getName());
				String tempurl = url + "&areaId=" + selectedCity.getId();
				webview.loadUrl(tempurl);
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must be non-null; the pager adapter always sets a bundle containing url,
		// productId and param.
		url=getArguments().getString("url");
		productId=getArguments().getString("productId");
		System.out.println(url);
		param=getArguments().getString("param");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView=inflater.inflate(R.layout.online_product_summary_activity, null);
		initView(parentView);
		return parentView;
	}

}
