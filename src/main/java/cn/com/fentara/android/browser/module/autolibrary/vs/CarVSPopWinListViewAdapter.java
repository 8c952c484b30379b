/*
 * Draws the popup's model list from a names list and a parallel status list, where false means
 * picked. Each row has an action icon: its visibility comes from the current edit callback, and a
 * tap on it reports the row's position through itemAction.deleteItem. The activity swaps the edit
 * callback when edit mode starts or ends. The row background comes from the status list, but while
 * CarVSActivity.CAR_VS_IS_EDIT is true every row uses the plain background.
 */
package cn.com.fentara.android.browser.module.autolibrary.vs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;

import java.util.ArrayList;

public class CarVSPopWinListViewAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Lets getView call edit.edit before the activity has installed a callback.
	 */
	private CarVSPopWinListViewEdit edit = new CarVSPopWinListViewEdit() { // no-op default so edit is never null
		
		@Override
		public void edit(View v,int position) {
		}
	};
	private CarVSPopWinListViewItemAction itemAction; // delete Item
	private ArrayList<String> dataList;
	private ArrayList<Boolean> popListViewItemStatus; // false marks a selected item
	
	public CarVSPopWinListViewAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		return dataList != null ?  dataList.get(position)  : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		Cache cache = null;
		
		if(convertView == null){
			cache = new Cache();
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.car_vs_popupwindow_listview_item, null);
			cache.text = (TextView) convertView.findViewById(R.id.car_vs_popupwindow_listview_item_text);
			cache.itemAction = (ImageView) convertView.findViewById(R.id.car_vs_popupwindow_listview_item_action);
			convertView.setTag(cache);
		}else{
			cache = (Cache) convertView.getTag();
		}
		
		if(getItem(position) != null){
			cache.text.setText((String)getItem(position));
		}
		// A new listener is set on each bind, because recycled rows would otherwise report the
		// position they were first drawn for.
		cache.itemAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				itemAction.deleteItem(position);
			}
		});
		
		// The current callback decides the icon's visibility: shown in edit mode, hidden after
		// editing ends.
		edit.edit(cache.itemAction,position);
		
		// Runs before the edit-mode check below, so in edit mode that plain background replaces
		// the selection background.
		setSelect(position, cache.text);
		
		// in edit mode items show no selection background
		if(CarVSActivity.CAR_VS_IS_EDIT){
			cache.text.setBackgroundResource(R.drawable.car_vs_popupwindow_listview_item_text_transparent_bg);
		}
		
		return convertView;
	}
	
	public CarVSPopWinListViewAdapter setDataList(ArrayList<String> dataList){
		this.dataList = dataList;
		return this;
	}
	
	/**
	 * Keeps the caller's list rather than a copy, so changes the activity makes show up on the
	 * next redraw.
	 */
	public CarVSPopWinListViewAdapter setItemStatus(ArrayList<Boolean> popListViewItemStatus){
		this.popListViewItemStatus = popListViewItemStatus;
		return this;
	}
	
	public CarVSPopWinListViewAdapter setEdit(CarVSPopWinListViewEdit edit){
		this.edit = edit;
		return this;
	}
	
	public CarVSPopWinListViewAdapter setItemAction(CarVSPopWinListViewItemAction itemAction){
		this.itemAction = itemAction;
		return this;
	}
	
	interface CarVSPopWinListViewEdit{
		public void edit(View view,int position);
	}
	
	interface CarVSPopWinListViewItemAction{
		public void deleteItem(int position);
	}
	
	class Cache{
		
		TextView text;
		ImageView itemAction;
	}
	
	/**
	 * Indexes the status list by row position, so that list must be at least as long as the names
	 * list. A true entry gets the plain background, and a false entry gets the selected one.
	 */
	private void setSelect(int position,View text){
		if(popListViewItemStatus.get(position)){ // not selected
			text.setBackgroundResource(R.drawable.car_vs_popupwindow_listview_item_text_transparent_bg);
		}else {
			text.setBackgroundResource(R.drawable.car_vs_popupwindow_listview_item_text_select_bg);
		}
	}
}
