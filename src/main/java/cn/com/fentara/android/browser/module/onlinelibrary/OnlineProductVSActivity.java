/*
 * Shows a side-by-side comparison of two products that the user has picked into a map shared
 * through OnlineApiService, keyed "left" and "right". onCreate gets that map, binds the views, and
 * calls initVSProduct. initVSProduct fills each slot from the map, records the product ids, and
 * loads a comparison page built from those ids into the WebView. Tapping a slot opens
 * OnlineBrandCategoryActivity with the current typeId so a product can be picked. Tapping a slot's
 * X removes that entry through the service and reruns initVSProduct, which rebuilds the URL and
 * reloads the page. Going back clears the shared map and reopens the category screen.
 */
package cn.com.fentara.android.browser.module.onlinelibrary;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.VSProduct;
import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;

import java.util.Map;

public class OnlineProductVSActivity extends BaseFragmentActivity{
	
	private FrameLayout backLayout;
	
	private TextView tittleView;
	
	private LinearLayout leftProductLayout;
	private ImageView leftImage;
	private ImageView leftCancleIamge;
	private TextView leftText;
	
	private LinearLayout rightProductLayout;
	private ImageView rightImage;
	private ImageView rightCancleIamge;
	private TextView rightText;
	
	/**
	 * Read from the "typeId" intent extra and passed back to OnlineBrandCategoryActivity every
	 * time that screen is opened from here.
	 */
	private String typeId ;
	
	private WebView compareWebView;
	
	private String loadUrl;

	private OnlineApiService service;

	/**
	 * The service's map of chosen products, read by key "left" or "right"; if it is null,
	 * initVSProduct skips all slot setup but still loads the page.
	 */
	private Map<String, VSProduct> vsProductMap;
		
	private TextView errorText;
	
	private AsynLoadImageUtils imageUtil = null;
	private AsynLoadImageUtils.BuildParams buildParams = null;
	private ProgressBar progressBar;
	
	private String comparUrl = "http://api.example/v3/product/detailComparev33"; // 对比接口地址
	/**
	 * An empty slot leaves its id as "", so the URL still carries that parameter with an empty
	 * value.
	 */
	private String id1 = ""; // 产品id
	private String id2 = "";
	

	@Override
	public void onBackPressed() {
		// The default back handling finishes this activity first; the shared selection is then
		// emptied so the category screen starts with no products chosen.
		super.onBackPressed();
		if(service!=null){
			service.getVsProduct().clear();
		}
		Bundle bundle = new Bundle();
		bundle.putString("typeId", typeId);
		IntentUtils.startActivity(OnlineProductVSActivity.this, OnlineBrandCategoryActivity.class, bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_product_vs_layout);
		service = OnlineApiService.getInstance(OnlineProductVSActivity.this);
		vsProductMap = service.getVsProduct();
		imageUtil = AsynLoadImageUtils.getInstance();
		buildParams = new AsynLoadImageUtils.BuildParams();
		buildParams.setCache(true);
		
		typeId = getIntent().getStringExtra("typeId");
		initView();
		initVSProduct();
	}
	
	private void initUrl(){
		// The ids are appended without URL encoding; for example, id1 "12" and an empty right slot
		// give comparUrl + "?id1=12&id2=".
		loadUrl = comparUrl+"?id1="+id1+"&id2="+id2;
	}
	/**
	 * 初始化所选用的产品
	 */
	private void initVSProduct(){
		if(vsProductMap!=null){
			if(vsProductMap.get("left")!=null){
				String imageUrlString = vsProductMap.get("left").getImageUrl();
				leftImage.setVisibility(View.VISIBLE);
				leftImage.setTag(imageUrlString);
				leftText.setText(vsProductMap.get("left").getName());
				// LinearLayout.LayoutParams takes pixels, so the thumbnail is 150 by 150 pixels
				// whatever the screen density.
				LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(150, 150); 
				leftImage.setLayoutParams(leftParams);
				leftProductLayout.setBackgroundResource(R.drawable.online_product_vs_add_selected);
				// Loading goes through the shared AsynLoadImageUtils instance, using buildParams
				// with caching turned on in onCreate.
				imageUtil.loadImage(OnlineProductVSActivity.this, imageUrlString, leftImage, buildParams);
				leftCancleIamge.setVisibility(View.VISIBLE);
				// The id is set only when the slot holds a product; the else branch resets it, so
				// a cancelled product drops out of the next comparison URL.
				id1 = vsProductMap.get("left").getId();
			}else{
				leftImage.setVisibility(View.GONE);
				leftText.setText("请选择对比产品");
				leftProductLayout.setBackgroundResource(R.drawable.online_product_vs_add);
				leftCancleIamge.setVisibility(View.GONE);
				id1="";
			}
			
			if(vsProductMap.get("right")!=null){
				String imageUrlString = vsProductMap.get("right").getImageUrl();
				rightText.setText(vsProductMap.get("right").getName());
				rightImage.setTag(imageUrlString);
				LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(150, 150); 
				rightImage.setLayoutParams(rightParams);
				rightProductLayout.setBackgroundResource(R.drawable.online_product_vs_add_selected);
				imageUtil.loadImage(OnlineProductVSActivity.this, imageUrlString, rightImage, buildParams);
				rightCancleIamge.setVisibility(View.VISIBLE);
				id2 = vsProductMap.get("right").getId();
			}else{
				rightImage.setVisibility(View.GONE);
				rightText.setText("请选择对比产品");
				rightProductLayout.setBackgroundResource(R.drawable.online_product_vs_add);
				rightCancleIamge.setVisibility(View.GONE);
				id2="";
			}
		}
		
		// This must run after both slots are handled so the URL sees the ids that were just set.
		initUrl();
		
		compareWebView.loadUrl(loadUrl);
	}

	private void initView() {
		backLayout = (FrameLayout)findViewById(R.id.app_page_back);
		tittleView = (TextView)findViewById(R.id.app_page_tittle);
		tittleView.setText("对比详情");
		leftProductLayout = (LinearLayout)findViewById(R.id.left_add_layout);
		leftImage = (ImageView)findViewById(R.id.product_vs_left_img);
		leftCancleIamge = (ImageView)findViewById(R.id.product_vs_left_cancle);
		leftText = (TextView)findViewById(R.id.product_vs_left_text);
		
		rightProductLayout = (LinearLayout)findViewById(R.id.right_add_layout);
		rightImage = (ImageView)findViewById(R.id.product_vs_right_img);
		rightCancleIamge = (ImageView)findViewById(R.id.product_vs_right_cancle);
		rightText = (TextView)findViewById(R.id.product_vs_right_text);
		
		compareWebView = (WebView)findViewById(R.id.contrast_result_view);
		errorText = (TextView)findViewById(R.id.error_hit_text);
		
		progressBar = (ProgressBar)findViewById(R.id.onlineproduct_detail_progress);
		
		setWebViewAttribute();
		
		leftProductLayout.setOnClickListener(clickListener);
		leftImage.setOnClickListener(clickListener);
		leftCancleIamge.setOnClickListener(clickListener);
		rightProductLayout.setOnClickListener(clickListener);
		rightImage.setOnClickListener(clickListener);
		rightCancleIamge.setOnClickListener(clickListener);
		backLayout.setOnClickListener(clickListener);
	}
	/**
	 * 配置WebView属性
	 */
	private void setWebViewAttribute(){
		// Sends the user agent from Env and turns on JavaScript; the client below links page
		// loading to the progress bar and the error text.
		compareWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = compareWebView.getSettings();
        String userAgentString = Env.userAgent;
		webSettings.setUserAgentString(userAgentString);
        webSettings.setJavaScriptEnabled(true);
        
        compareWebView.setWebViewClient(new WebViewClient() {
        	
        	@Override  
        	public void onPageFinished(WebView view, String url) {
        		progressBar.setVisibility(View.GONE);
        		super.onPageFinished(view, url);
        	}
        	
        	@Override  
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		progressBar.setVisibility(View.VISIBLE);
        		// Hides the error text when a new load starts, so a message from an earlier
        		// failure is cleared.
        		errorText.setVisibility(View.GONE);
        		super.onPageStarted(view, url, favicon);
        	}  
        	
        	@Override  
        	public void onReceivedError(WebView view, int errorCode,
        			String description, String failingUrl) {
        		progressBar.setVisibility(View.GONE);
        		// errorText stays visible until the next page load starts.
        		errorText.setVisibility(View.VISIBLE);
        		super.onReceivedError(view, errorCode, description, failingUrl);
        	}
        	
        	@Override  
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// Opens followed links inside this same WebView.
        		view.loadUrl(url);
        		return super.shouldOverrideUrlLoading(view, url);
        	}  
		});  
	
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View view) {
			// Chooses the action by view id. Taps on the two product images go to empty branches
			// and do nothing.
			int id = view.getId();
			if(id == leftProductLayout.getId()){
				Bundle bundle = new Bundle();
				bundle.putString("typeId", typeId);
				IntentUtils.startActivity(OnlineProductVSActivity.this, OnlineBrandCategoryActivity.class, bundle);
			}else if(id == leftImage.getId()){
				
			}else if(id == leftCancleIamge.getId()){
				cancel("left");
			}else if(id == rightProductLayout.getId()){
				Bundle bundle = new Bundle();
				bundle.putString("typeId", typeId);
				if(vsProductMap.get("left")!=null){
					System.out.println(vsProductMap.get("left").getTypeId());
				}
				IntentUtils.startActivity(OnlineProductVSActivity.this, OnlineBrandCategoryActivity.class, bundle);
			}else if(id == rightImage.getId()){
				
			}else if(id == rightCancleIamge.getId()){
				cancel("right");
			}else if(id == backLayout.getId()){
				// The header back button goes through onBackPressed, so it also clears the
				// selection and reopens the category screen.
				OnlineProductVSActivity.this.onBackPressed();
			}
		}
	};

	/**
	 * 点击X按钮
	 * @param tag
	 */
	private void cancel(String tag){		
		// The tag is the map key, "left" or "right". The map is read again after the removal, and
		// initVSProduct then redraws both slots and reloads the comparison.
		service.cancelProduct(tag);
		vsProductMap = service.getVsProduct();
		System.out.println(vsProductMap.size());
		initVSProduct();
	}
}
