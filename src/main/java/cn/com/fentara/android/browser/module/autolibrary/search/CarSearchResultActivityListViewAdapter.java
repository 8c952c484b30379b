/*
 * Draws the search result rows from a list the activity shares by reference, and reuses each
 * inflated row through a Cache holder stored in the view's tag. Rows with count -1 are message
 * rows: their image, kind and price views are hidden and the name is recentred. Other rows restore
 * the name's original layout and load their photo through the image fetcher. setImageFetcher must
 * be called before a row with a photo is drawn, and a new list from setDataList shows only after
 * notifyDataSetChanged.
 */
package cn.com.fentara.android.browser.module.autolibrary.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarBrandDetail;

import java.util.ArrayList;

/**
 * 搜索成功后加载的结果列表的适配器
 * 
 */
public class CarSearchResultActivityListViewAdapter extends BaseAdapter
{
	
	/* listView数据列表 */
	private ArrayList<CarBrandDetail.CarBrandDetailB> dataList;
	/* 上下文对象 */
	private Context context;
	/* 图片加载器 */
	private ImageFetcher imageFetcher;
	
	public CarSearchResultActivityListViewAdapter(Context context)
	{
		this.context = context;
	}
	
	@Override
	public int getCount()
	{
		// A null list, before the activity sets one, shows no rows instead of failing.
		return dataList != null ? dataList.size() : 0;
	}
	
	@Override
	public Object getItem(int position)
	{
		return dataList != null ? dataList.get(position) : null;
	}
	
	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id; the activity's click handler also indexes its own list
		// by position.
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup group)
	{
		Cache cache;
		if (view == null)
		{
			cache = new Cache();
			// Inflated without a parent, so the root attributes of the item layout's layout params
			// are not applied.
			view = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.car_brand_detail_fragment_listview_item, null);
			
			// The item layout is shared with the brand detail list, and its header is never used
			// for search results.
			view.findViewById(R.id.car_brand_detail_fragment_listview_header).setVisibility(View.GONE);
			cache.image = (ImageView)view.findViewById(R.id.car_brand_detail_fragment_listview_image);
			cache.name = (TextView)view.findViewById(R.id.car_brand_detail_fragment_listview_name);
			// The name's layout as inflated is saved once per row view, so a normal row can
			// restore it after a message row has replaced it.
			cache.nameParams = cache.name.getLayoutParams();
			cache.kind = (TextView)view.findViewById(R.id.car_brand_detail_fragment_listview_kind);
			cache.priceRange = (TextView)view.findViewById(R.id.car_brand_detail_fragment_listview_pricerange);
			cache.priceUnit = (TextView)view.findViewById(R.id.car_brand_detail_fragment_listview_price_unit);
			view.setTag(cache);
		}
		else
		{
			cache = (Cache)view.getTag();
		}
		
		if (dataList != null)
		{
			CarBrandDetail.CarBrandDetailB carBrandDetailB = (CarBrandDetail.CarBrandDetailB)this.getItem(position);
			if (carBrandDetailB.getCount() != -1)
			{
				// The default thumbnail is set first, so a reused row never keeps the previous
				// row's photo when this row has no link.
				cache.image.setImageResource(R.drawable.app_thumb_default_80_60);
				// A recycled message row may have hidden these views and replaced the name layout.
				cache.image.setVisibility(View.VISIBLE);
				cache.kind.setVisibility(View.VISIBLE);
				cache.priceRange.setVisibility(View.VISIBLE);
				cache.priceUnit.setVisibility(View.VISIBLE);
				cache.name.setLayoutParams(cache.nameParams);
				String imageLink = carBrandDetailB.getPhoto();
				// A null or empty link keeps the default thumbnail.
				if (imageLink != null && !"".equals(imageLink))
					this.imageFetcher.loadImage(imageLink, cache.image);
				cache.kind.setText(carBrandDetailB.getKind());
				cache.priceRange.setText(carBrandDetailB.getPriceRange());
			}
			else
			{
				cache.image.setVisibility(View.GONE);
				cache.kind.setVisibility(View.GONE);
				cache.priceRange.setVisibility(View.GONE);
				cache.priceUnit.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// getDimension returns pixels as a float, and the cast drops the fraction.
				params.leftMargin = (int)this.context.getResources().getDimension(R.dimen.margin10);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				cache.name.setLayoutParams(params);
			}
			cache.name.setText(carBrandDetailB.getName());
			
		}
		return view;
	}
	
	public CarSearchResultActivityListViewAdapter setDataList(
			ArrayList<CarBrandDetail.CarBrandDetailB> dataList)
	{
		
		// Keeps the caller's list itself rather than a copy, so later changes reach the adapter
		// once notifyDataSetChanged is called; returns this for chaining.
		this.dataList = dataList;
		return this;
	}
	
	/**
	 * 设置图片处理器
	 */
	public CarSearchResultActivityListViewAdapter setImageFetcher(ImageFetcher imageFetcher)
	{
		
		this.imageFetcher = imageFetcher;
		return this;
	}
	
	/**
	 * listView子项缓存类
	 */
	class Cache
	{
		ImageView image;
		TextView name, kind, priceRange, priceUnit;
		ViewGroup.LayoutParams nameParams;
		
	}
	
}
