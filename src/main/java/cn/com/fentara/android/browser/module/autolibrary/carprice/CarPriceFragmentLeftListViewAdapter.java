/*
 * Shows each price range's title in a ListView and colours one row as selected. The owner supplies
 * the ranges and the selected index through the setters, then calls notifyDataSetChanged so that
 * getView redraws with them. Row views are reused, with their TextView held in a Cache in the
 * view's tag.
 */
package cn.com.fentara.android.browser.module.autolibrary.carprice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarPriceRange;

import java.util.ArrayList;

public class CarPriceFragmentLeftListViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CarPriceRange> data;
    /**
     * Defaults to 0, so the first row is coloured as selected until setSelectPosition is called.
     */
    private int selectPosition;

    public CarPriceFragmentLeftListViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return data != null ? data.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Returns the position itself, or 0 when no list is set.
        return data != null ? i : 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Cache cache;
        if (view == null) {
            cache = new Cache();
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.car_price_fragment_left_listview_item, null);
            cache.text = (TextView) view.findViewById(R.id.car_price_fragmeng_left_listview_item_text);
            view.setTag(cache);
        } else {
            cache = (Cache) view.getTag();
        }
        // Both colour branches set the background, so a reused view does not keep the highlight of
        // the row it showed before.
        if (data != null) {
            cache.text.setText(data.get(i).getTitle());
            if (i == selectPosition) {
                view.setBackgroundColor(context.getResources().getColor(R.color.car_listview_select));
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.car_listview_background));
            }
        }
        return view;
    }

    public void setDataList(ArrayList<CarPriceRange> data) {
        this.data = data;
    }

    // 设置选中的位置
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    class Cache {
        TextView text;
    }

}
