/*
 * Shows car summary items as list rows grouped under headers, each with an add button. The caller
 * hands in the list and an add callback through the chainable setters. getView fills each row from
 * its item and shows a header only where it starts a new group. Clicking add marks the item as
 * added, tells the callback the position and redraws the list, so the row's icon switches to its
 * "after" image.
 */
package cn.com.fentara.android.browser.module.autolibrary.carserial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarSummary;

import java.util.ArrayList;

public class CarSummaryFragmentListViewAdapter extends BaseAdapter {

	/**
	 * A null list counts as empty: getCount returns 0 and getItem returns null.
	 */
	private ArrayList<CarSummary.CarSummaryItem> dataList;
	private Context context;
	private CarSummaryAddListener addListener;

	public CarSummaryFragmentListViewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return (dataList != null ? dataList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return (dataList != null ? dataList.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Cache cache = null;
		// Row views are recycled: a new row is inflated once and its child views are kept in a
		// Cache tag, so a reused row skips findViewById.
		if (convertView == null) {
			cache = new Cache();
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.car_summary_fragmengt_listview_item, null);
			cache.header = (TextView) convertView
					.findViewById(R.id.car_summary_fragment_listview_header);
			cache.name = (TextView) convertView
					.findViewById(R.id.car_summary_fragment_listview_name);
			cache.price = (TextView) convertView
					.findViewById(R.id.car_summary_fragment_listview_price);
			cache.quotedPrice = (TextView) convertView
					.findViewById(R.id.car_summary_fragment_listview_quotedPrice);
			cache.addLayout = (LinearLayout) convertView.findViewById(R.id.car_summary_fragment_listview_add_layout);
			cache.addImg = (ImageView) convertView.findViewById(R.id.car_summary_fragment_listview_add_image);
			convertView.setTag(cache);
		} else {
			cache = (Cache) convertView.getTag();
		}
		final CarSummary.CarSummaryItem currentData = (CarSummary.CarSummaryItem) getItem(position);
		if (currentData != null) {
			cache.header.setText(currentData.getHeader());
			cache.name.setText(currentData.getName());
			cache.price.setText(currentData.getPrice());
			cache.quotedPrice.setText(currentData.getQuotedPrice());
			// Items with the same header must be next to each other to form one group. For headers
			// A, A, B, row 0 shows A, row 1 hides its header and row 2 shows B.
			if (position == 0) {// 判断第一个集合header
				cache.header.setVisibility(View.VISIBLE);
			} else if (position > 0) {
				CarSummary.CarSummaryItem temp = (CarSummary.CarSummaryItem) getItem(position - 1);
				if (currentData.getHeader().equals(temp.getHeader())) {
					cache.header.setVisibility(View.GONE);
				} else {
					cache.header.setVisibility(View.VISIBLE);
				}
			}
			// The icon follows the item's isAdd flag, so after a click, notifyDataSetChanged
			// redraws the row with the "after" image.
			if (currentData.getIsAdd()) {//判断图标
				cache.addImg.setImageResource(R.drawable.car_summary_fragment_add_after);
			} else {
				cache.addImg.setImageResource(R.drawable.car_summary_fragment_add_before);
			}
		}
		// The listener is set again on every bind because a recycled row may now show another
		// position; it captures this bind's item and position.
		cache.addLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback runs only while the flag is false; once the item is marked added,
				// later clicks do nothing.
				if(!currentData.getIsAdd()){
					currentData.setIsAdd(true);
					addListener.clickAdd(position);
					notifyDataSetChanged();
					
				}
			}
		});
		return convertView;
	}

	class Cache {
		private TextView header;
		private TextView name;
		private TextView price;
		private TextView quotedPrice;
		private LinearLayout addLayout;
		private ImageView addImg;
	}

	/**
	 * Returns the adapter so it can be chained with setDataList.
	 */
	public CarSummaryFragmentListViewAdapter setAddClick(CarSummaryAddListener add){
		this.addListener = add;
		return this;
	}
	
	public CarSummaryFragmentListViewAdapter setDataList(
			ArrayList<CarSummary.CarSummaryItem> data) {
		this.dataList = data;
		return this;
	}

	/**
	 * Receives the position of the row whose add button was clicked.
	 */
	interface CarSummaryAddListener{
		void clickAdd(int position);
	}
}
