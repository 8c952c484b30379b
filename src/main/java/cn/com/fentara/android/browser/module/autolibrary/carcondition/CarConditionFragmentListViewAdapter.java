/*
 * Feeds a single-column list of strings in which one row, chosen by setSelectItemPos, gets the
 * selected background colour and every other row gets the normal background. An optional
 * SparseBooleanArray decides for each row whether a flag image is shown. The setters return the
 * adapter for chaining. getView inflates a row once, stores its TextView and ImageView in a Cache
 * tag, and refills them for each position.
 */
package cn.com.fentara.android.browser.module.autolibrary.carcondition;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;

import java.util.ArrayList;

public class CarConditionFragmentListViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> dataList;
    /**
     * Defaults to 0, so the first row is drawn as selected until a caller sets another position; a
     * value outside the list highlights no row.
     */
    private int selectItemPos;
    private SparseBooleanArray flageSwitch;

    public CarConditionFragmentListViewAdapter(Context con) {
        this.context = con;
    }

    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    public Object getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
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
                    .inflate(R.layout.car_price_fragment_left_listview_item,
                            null);
            cache.text = (TextView) convertView
                    .findViewById(R.id.car_price_fragmeng_left_listview_item_text);
            cache.flage = (ImageView) convertView
                    .findViewById(R.id.car_condition_fragment_listview_item_flage);
            convertView.setTag(cache);
        } else {
            cache = (Cache) convertView.getTag();
        }
        if (dataList != null) {
            cache.text.setText(dataList.get(position));
        }
        // The background is set in both branches because a recycled row may still carry the
        // selected colour from another position.
        if (selectItemPos == position) {
            convertView.setBackgroundColor(context.getResources().getColor(
                    R.color.car_listview_select));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(
                    R.color.car_listview_background));
        }
        // When no flag array is set, the flag keeps whatever visibility the inflated or recycled
        // row already had. SparseBooleanArray.get returns false for absent keys, so any position
        // never put in the array hides the flag.
        if (flageSwitch != null) {
            if (flageSwitch.get(position)) {
                cache.flage.setVisibility(View.VISIBLE);
            } else {
                cache.flage.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class Cache {
        TextView text;
        ImageView flage;
    }

    public CarConditionFragmentListViewAdapter setFlageSwitch(
            SparseBooleanArray flageSwitch) {
        this.flageSwitch = flageSwitch;
        return this;
    }

    public CarConditionFragmentListViewAdapter setDataList(
            ArrayList<String> dataList) {
        this.dataList = dataList;
        return this;
    }

    public CarConditionFragmentListViewAdapter setSelectItemPos(
            int selectItemPos) {
        this.selectItemPos = selectItemPos;
        return this;
    }

}
