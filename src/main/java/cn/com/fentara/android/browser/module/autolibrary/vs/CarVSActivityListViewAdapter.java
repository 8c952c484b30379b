/*
 * Backs the sliding drawer's list with a SparseArray of labels and marks at most one row,
 * selectPos, as chosen. The activity calls setSelectPos and then notifyDataSetChanged when a row
 * is tapped, so getView restyles every visible row. getView reuses recycled rows through a holder
 * kept in the view's tag.
 */
package cn.com.fentara.android.browser.module.autolibrary.vs;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;

/**     
 * CarVSActivityListViewAdapter single-selection list for the sliding drawer
 */  
public class CarVSActivityListViewAdapter extends BaseAdapter{

	private Context context;
	private SparseArray<String> dataList;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectPos is called.
	 */
	private int selectPos = -1;
	
	public CarVSActivityListViewAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// With no data list set, the list shows zero rows.
		return dataList != null ? dataList.size() : 0 ;
	}

	@Override
	 public Object getItem(int position) {
		// SparseArray.get looks up by key, not by index, so this works only while keys equal
		// positions; a missing key gives null.
		return dataList != null ?  dataList.get(position)  : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		Cache cache = null;
		
		// New rows cache their child views in a Cache stored as the tag, and recycled rows fetch
		// it back instead of searching again.
		if(convertView == null){
			cache = new Cache();
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.car_vs_activity_listview_item, null);
			cache.text = (TextView) convertView.findViewById(R.id.car_vs_activity_listview_item_text);
			cache.select = (ImageView) convertView.findViewById(R.id.car_vs_activity_listview_item_select);
			convertView.setTag(cache);
		}else{
			cache = (Cache) convertView.getTag();
		}
		if(getItem(position) != null){
			cache.text.setText((String)getItem(position));
		}
		
		// Both branches set the icon, the text color and the background, because a recycled row
		// still carries the last row's styling.
		if(position == selectPos){
			cache.select.setVisibility(View.VISIBLE);
			cache.text.setTextColor(context.getResources().getColor(R.color.car_listview_select));
			convertView.setBackgroundResource(R.drawable.car_listview_item_select_bg);
		}else{
			cache.select.setVisibility(View.GONE);
			cache.text.setTextColor(context.getResources().getColor(R.color.black));
			convertView.setBackgroundResource(R.drawable.app_list_item_bg);
		}
		return convertView;
	}

	public CarVSActivityListViewAdapter setDataList(SparseArray<String> dataList){
		this.dataList = dataList;
		return this;
	}
	
	/**
	 * Returns this, so it can be chained with setDataList and followed by notifyDataSetChanged.
	 */
	public CarVSActivityListViewAdapter setSelectPos(int pos){
		selectPos = pos;
		return this;
	}
	
	class Cache{
		TextView text;
		ImageView select;
	}
}
