/*
 * Feeds a ListView with brand matches. setDataList swaps in the list by reference, and getCount
 * reports its size, which is 0 until a list is set. getView reuses the row view the ListView
 * passes back and writes the brand name into its text field. setDataList does not call
 * notifyDataSetChanged, so the caller must do that for a new list to show.
 */
package cn.com.fentara.android.browser.module.autolibrary.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarBrand.CarBrandB;

import java.util.ArrayList;

/**
 * 品牌搜索的匹配列表，每行一个品牌名；没有数据时列表为空
 */
public class CarSearchActivityListViewAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Null until setDataList is called. getItem and getView read it unchecked, which works because
	 * getCount returns 0 while it is null.
	 */
	private ArrayList<CarBrandB> dataList;

	public CarSearchActivityListViewAdapter(Context context) {
		this.context = context;
	}

	public void setDataList(ArrayList<CarBrandB> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with attachToRoot false so the ListView adds the row itself, while parent
			// still supplies the layout params.
			convertView = LayoutInflater.from(context).inflate(R.layout.car_search_activity_listview_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.car_search_activity_listview_item_text))
				.setText(dataList.get(position).getName());
		return convertView;
	}
}
