/*
 * Feeds a grid of text cells from a list of strings and styles each cell by a matching list of
 * booleans. A true entry gets the solid item background with black text, and a false entry gets
 * the transparent background with the select text colour. Callers configure it with the chaining
 * setters setData and setItemSwitch before the grid draws. getView inflates a cell once, keeps its
 * TextView in a Cache tag for reuse, then fills in the text and style.
 */
package cn.com.fentara.android.browser.module.autolibrary.carcondition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;

import java.util.ArrayList;

public class CarConditionFragmentDownGridViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> dataList;
    private ArrayList<Boolean> itemSwitch;

    public CarConditionFragmentDownGridViewAdapter(Context con, int i) {
        this.context = con;
    }

    /**
     * Reads itemSwitch at the same position as the text, so itemSwitch must be set and hold an
     * entry for every position up to getCount.
     */
    private void setItem(int position, TextView text) {
        if (itemSwitch.get(position)) {
            text.setBackgroundResource(R.drawable.car_condition_up_gridview_item);
            text.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            text.setBackgroundResource(R.drawable.car_condition_up_gridview_item_transparent);
            text.setTextColor(context.getResources().getColor(R.color.car_condition_gridview_item_select_textcolor));
        }
    }

    public CarConditionFragmentDownGridViewAdapter(Context con) {
        this.context = con;
    }

    public int getCount() {
        // With no data list the grid reports zero cells, and getItem returns an empty string
        // instead of null.
        return dataList != null ? dataList.size() : 0;
    }

    public Object getItem(int position) {
        return dataList != null ? dataList.get(position) : "";
    }

    public long getItemId(int position) {
        return dataList != null ? position : 0;
    }

    public View getView(int position, View convertView, ViewGroup convertViews) {
        Cache cache;
        if (convertView == null) {
            cache = new Cache();
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.car_condition_fragment_gridview_item,
                            null);
            cache.text = (TextView) convertView
                    .findViewById(R.id.car_condition_fragment_gridview_item_text);
            convertView.setTag(cache);
        } else {
            // A recycled cell reuses the TextView stored in its tag, so findViewById is not called
            // again.
            cache = (Cache) convertView.getTag();
        }
        if (dataList != null) {
            cache.text.setText(dataList.get(position));
        }
        setItem(position, cache.text);
        return convertView;
    }

    class Cache {
        TextView text;
    }

    public CarConditionFragmentDownGridViewAdapter setData(
            ArrayList<String> dataList) {
        this.dataList = dataList;
        return this;
    }

    public CarConditionFragmentDownGridViewAdapter setItemSwitch(
            ArrayList<Boolean> itemSwitch) {
        this.itemSwitch = itemSwitch;
        return this;
    }

}
