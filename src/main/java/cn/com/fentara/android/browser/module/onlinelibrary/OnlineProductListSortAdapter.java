/*
 * Adapts a String array of sort options for a list and highlights the single option at
 * selectedPos. That row shows the check mark, blue text and the default background, while every
 * other row hides the mark and uses grey text and the focus background. selectedPos starts at 0.
 */
package cn.com.fentara.android.browser.module.onlinelibrary;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;

public class OnlineProductListSortAdapter extends BaseAdapter{
	private LayoutInflater inflater=null;
	private String[] sorts=null;
	private int selectedPos=0;
	public OnlineProductListSortAdapter(Activity activity,String[] sorts){
		inflater=activity.getLayoutInflater();
		this.sorts=sorts;
	}
	@Override
	public int getCount() {
		// A null array gives no rows.
		return sorts!=null?sorts.length:0;
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.online_product_sort_list_item, null);
			holder.layout=(RelativeLayout)convertView.findViewById(R.id.product_sort_layout);
			holder.sortName=(TextView)convertView.findViewById(R.id.sort_name);
			holder.sortImg=(ImageView)convertView.findViewById(R.id.sort_tag);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.sortName.setText(sorts[position]);
		// Each branch sets all three properties, so a recycled row never keeps the highlight from
		// its previous position.
		if(selectedPos==position){
			holder.sortImg.setVisibility(View.VISIBLE);
			holder.sortName.setTextColor(Color.parseColor("#1F89E3"));
			holder.layout.setBackgroundResource(R.drawable.app_list_item_bg_default);
		}else{
			holder.sortImg.setVisibility(View.INVISIBLE);
			holder.sortName.setTextColor(Color.parseColor("#333333"));
			holder.layout.setBackgroundResource(R.drawable.app_list_item_bg_focues);
		}
		return convertView;
	}
	/**
	 * Only stores the index. The caller must call notifyDataSetChanged to move the highlight.
	 */
	public void setSelectedPos(int pos){
		this.selectedPos=pos;
	}
	class ViewHolder{
		RelativeLayout layout;
		TextView sortName;
		ImageView sortImg;
	}

}
