/*
 * Hosts a product's detail as five tabs in a ViewPager, with a TabPageIndicator above the pager
 * that shows the tab titles. onCreate reads the product's id, type, brand, category, name and
 * image URL from the intent extras, and then initView builds the title bar, the compare button and
 * the pager adapter. The adapter creates a fresh fragment for each tab and gives it a URL built
 * from that tab's base URL and the product id. The compare button adds the product to the
 * comparison list through OnlineApiService. Every activity result is forwarded to the static
 * activityListener, which the quote tab's fragment sets.
 */
package cn.com.fentara.android.browser.module.onlinelibrary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.VSProduct;
import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.fentara.android.common.ui.SimpleToast;

import cn.com.zalmelia.android.common.widget.pageindicator.TabPageIndicator;

/**
 * 
 * 产品详情，在该类显示五个页面。
 * 
 * 概述、参数、报价、资讯、点评。
 *
 */
public class OnlineProductDetailMainActivity extends BaseFragmentActivity{
	private String productId; //产品id
	private String brandId;   //品牌id
	private String category;   //产品品类
	private String productName; //产品名称
	private String imageUrl;  //产品显示图片
	private String typeId;
	/**
	 * channels, urls and params are parallel arrays, where index i of each describes tab i.
	 * getCount uses channels.length, so the other two arrays must be at least as long.
	 */
	private String[] channels={"概述","参数","报价","资讯","点评"};
	private String[] urls={"http://api.catalog.example/v3/product/abstact/",
			"http://api.catalog.example/v3/product/detail/","http://api.catalog.example/v3/product/price/",
			"http://api.catalog.example/v3/product/information/",
			"http://api.catalog.example/v3/product/comments/"};
	/**
	 * The fragment checks these values, and only "quote" at index 2 turns on the city bar and the
	 * result listener.
	 */
	private String[] params={"summary","paramer","quote","information","comment"};
	
	/**
	 * Set by the quote page's OnlineProductDetailFragment in initView, so results reach that page.
	 */
	public static ActivityResultListener activityListener;
	
	
    public ViewPager pager=null;
    private TabPageIndicator pageChangeindicator=null;
    
    private FrameLayout backLayout, vsLayout;
    private TextView tittle, rightText;
    
	private void initView()
	{
		backLayout = (FrameLayout)findViewById(R.id.app_page_back);
		tittle = (TextView)findViewById(R.id.app_page_tittle);
		tittle.setText("产品详情");
		vsLayout = (FrameLayout)findViewById(R.id.app_right_btn_layout);
		vsLayout.setVisibility(View.VISIBLE);
		rightText = (TextView)findViewById(R.id.app_right_btn_text);
		rightText.setText("对比");
		
		// The compare button is hidden when there is no typeId. Its click listener is still
		// attached below.
		if(null==typeId||typeId.equals("")){
			vsLayout.setVisibility(View.GONE);
		}
		pageChangeindicator=(TabPageIndicator)findViewById(R.id.product_indicator);
	    pager=(ViewPager) findViewById(R.id.product_page);
	    pager.setAdapter(new InforViewPagerAdapter(getSupportFragmentManager()));
	    // The indicator takes its tab labels from getPageTitle, which reads channels.
	    pageChangeindicator.setViewPager(pager);

	    vsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VSProduct product = new VSProduct();
				product.setId(productId);
				product.setTypeId(typeId);
				product.setName(productName);
				product.setImageUrl(imageUrl);
				OnlineApiService service = OnlineApiService.getInstance(OnlineProductDetailMainActivity.this);
				// The product is added, and the comparison screen opened for its typeId, only when
				// it is not already in the list. Otherwise only a toast appears.
				boolean isAdded = service.isVSProductAdded(product);
				if(!isAdded){
					service.addVsProduct(product);
					Bundle bundle = new Bundle();
					bundle.putString("typeId", typeId);
					IntentUtils.startActivity(OnlineProductDetailMainActivity.this, OnlineProductVSActivity.class, bundle);
				}else{
					SimpleToast.show(OnlineProductDetailMainActivity.this, "该产品已经添加", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	class InforViewPagerAdapter extends FragmentStatePagerAdapter{

		public InforViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			
			super.destroyItem(container, position, object);
		}
		@Override
		public int getCount() {
			return channels.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment=null;
			// Index 3 is the information tab, which uses OnlineProductArticleFragment. Every other
			// index uses OnlineProductDetailFragment.
			if(position==3){
				fragment=new OnlineProductArticleFragment();
			}else{
				fragment=new OnlineProductDetailFragment();
			}
			Bundle bundle=new Bundle();
			bundle.putString("category", category);
			bundle.putString("productId", productId);
			bundle.putString("url", urls[position]+productId+"?ver=33");
			bundle.putString("param", params[position]);
			fragment.setArguments(bundle);
			return fragment;
		}
		@Override
		public int getItemPosition(Object object)
		{
			return PagerAdapter.POSITION_NONE;        //ViewPagerAdapter只进行一次初始化，以后不会再进行初始化，所以增加此代码手动刷新所有的Pager
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return channels[position];
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(null!=activityListener){
			activityListener.activityResult(requestCode, resultCode, intent);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_product_detail_main_activity);
		Intent intent=this.getIntent();
		// Assumes the starting intent carries extras. The product id is read from the key "id".
		Bundle bundle=intent.getExtras();
		productId=bundle.getString("id");
		typeId = bundle.getString("typeId");
		brandId=bundle.getString("brandId");
		category=bundle.getString("category");
		productName=bundle.getString("productName");
		imageUrl=bundle.getString("imgUrl");
		initView();
	}
	public interface ActivityResultListener{    //将activity的返回结果转给页面的接口
		void activityResult(int requestCode, int resultCode, Intent intent);
	}
}
