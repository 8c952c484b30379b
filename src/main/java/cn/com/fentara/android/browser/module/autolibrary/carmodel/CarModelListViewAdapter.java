/*
 * Backs a ListView of plain strings and marks one row as selected. The owner sets the list and the
 * selected position through setDataList and setSelectPos, and getView reads both each time a row
 * is drawn, so a caller changes them and then asks the list to redraw. Row views are reused
 * through a Cache kept in each view's tag.
 */
package cn.com.fentara.android.browser.module.autolibrary.carmodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;

import java.util.ArrayList;

public class CarModelListViewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> dataList;
    /**
     * Starts at -1, which matches no row because positions start at 0, so no row is marked until
     * setSelectPos is called.
     */
    private int selectPos = -1;

    public CarModelListViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    public ArrayList<String> getDataList() {
        return dataList;
    }

    @Override
    public Object getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cache cache;
        if (convertView == null) {
            cache = new Cache();
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.car_model_activity_listview_item, null);
            cache.text = (TextView) convertView.findViewById(R.id.car_model_activity_listview_item_text);
            cache.image = (ImageView) convertView.findViewById(R.id.car_model_activity_listview_item_select);
            convertView.setTag(cache);
        } else {
            cache = (Cache) convertView.getTag();
        }
        if (dataList != null) {
            cache.text.setText((String) getItem(position));
        }
        // Both branches set the background, text colour and image visibility, because a reused
        // view may still carry the look of the row it last showed.
        if (position == selectPos) {
            convertView.setBackgroundResource(R.drawable.car_listview_item_select_bg);
            cache.text.setTextColor(context.getResources().getColor(R.color.car_listview_select));
            cache.image.setVisibility(View.VISIBLE);
        } else {
            convertView.setBackgroundResource(R.drawable.app_list_item_bg);
            cache.text.setTextColor(context.getResources().getColor(R.color.black));
            cache.image.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Swaps the list without notifying the ListView, and returns this so calls can be chained.
     */
    public CarModelListViewAdapter setDataList(ArrayList<String> dataList) {
        this.dataList = dataList;
        return this;
    }

    // 设置选中的位置
    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
    }

    class Cache {
        private TextView text;
        private ImageView image;
    }
}
