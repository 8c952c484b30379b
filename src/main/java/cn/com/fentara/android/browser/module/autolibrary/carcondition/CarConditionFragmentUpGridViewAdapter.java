/*
 * Feeds a four-column grid of option labels in one of two modes, chosen by the which value passed
 * to the constructor. In mode 5 the grid is a single row of four cells: the first three hold list
 * entries or blanks, and the fourth always holds the "＋ 展开" label. In mode 4 every entry is shown,
 * padded with blank cells so that the final cell of the last row holds the "－收起" label. getCount
 * sizes the grid for each mode, setItem picks the background, colour and text for each cell, and
 * any other mode yields an empty grid.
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

public class CarConditionFragmentUpGridViewAdapter extends BaseAdapter {

    private Context context;
    private int which;
    private ArrayList<String> dataList;

    public CarConditionFragmentUpGridViewAdapter(Context con, int which) {
        this.context = con;
        this.which = which;
    }

    /**
     * Sets background, colour and text together, so a recycled cell never keeps styling from its
     * previous position.
     */
    private void setItemContent(TextView text, int r, int color, String content) {
        text.setBackgroundResource(r);
        text.setTextColor(color);
        text.setText(content);
    }

    private void setItem(TextView text, int position) {
        if (dataList == null) {
            return;
        }

        // In mode 5 with more than three entries, only the first three are shown and the fourth
        // cell becomes a solid "＋ 展开" item. With three or fewer, that cell turns transparent, and
        // cells past the end of the list show blank because getItem returns an empty string there.
        if (which == 5) {
            if (dataList.size() > 3) {
                if (position == 3) {
                    setItemContent(text,R.drawable.car_condition_up_gridview_unfold,
                            context.getResources().getColor(R.color.black), "＋ 展开");
                } else {
                    setItemContent(text, R.drawable.car_condition_up_gridview_item, context.getResources()
                            .getColor(R.color.black), dataList.get(position));
                }
            } else if (dataList.size() <= 3) {
                if (position == 3) {
                    setItemContent(text, R.drawable.car_condition_up_gridview_unfold_transparent, context.getResources()
                            .getColor(R.color.car_condition_gridview_item_select_textcolor), "＋ 展开");
                } else {
                    if (!getItem(position).equals("")) {
                        setItemContent(text, R.drawable.car_condition_up_gridview_item, context.getResources()
                                .getColor(R.color.black), dataList.get(position));
                    } else {
                        setItemContent(text, R.drawable.car_condition_up_gridview_item_transparent, context
                                        .getResources().getColor(R.color.car_condition_gridview_item_select_textcolor),
                                "");

                    }
                }
            }
        } else if (which == 4) {
            text.setBackgroundResource(R.drawable.car_condition_up_gridview_item);
            // Mode 4 example with five entries: getCount is 8, so positions 0 to 4 show entries, 5
            // and 6 are transparent blanks, and 7 is the "－收起" item.
            if (position < dataList.size()) {
                text.setText(dataList.get(position));
            } else if (position == getCount() - 1) {
                text.setBackgroundResource(R.drawable.car_condition_up_gridview_retract);
                text.setText("－收起");
            } else {
                text.setBackgroundColor(context.getResources().getColor(R.color.full_transparent));
                text.setText("");
            }
        }

    }

    public int getCount() {
        if (dataList == null) {
            return 0;
        }
        if (which == 4) {
            // pad to full rows of four, the last cell holding the collapse item
            int n = (dataList.size() + 1) % 4;

            if (n != 0) {
                n = 4 - n;
            }
            // Worked numbers: 3 entries give (3+1)%4 = 0, so there is one extra cell and a count
            // of 4. 0 entries give 1, which is padded to 3, plus one, for a count of 4 with the
            // "－收起" item last.
            n++;
            return dataList.size() + n;
        }
        if (which == 5) {
            return 4;
        }
        return 0;
    }

    public Object getItem(int position) {
        return position < dataList.size() ? dataList.get(position) : "";
    }

    public long getItemId(int position) {
        return dataList != null ? position : 0;
    }

    public View getView(int position, View convertView, ViewGroup convertViews) {
        Cache cache;
        if (convertView == null) {
            cache = new Cache();
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.car_condition_fragment_gridview_item, null);
            cache.text = (TextView) convertView.findViewById(R.id.car_condition_fragment_gridview_item_text);
            convertView.setTag(cache);
        } else {
            cache = (Cache) convertView.getTag();
        }
        setItem(cache.text, position);
        return convertView;
    }

    class Cache {
        TextView text;
    }

    public CarConditionFragmentUpGridViewAdapter setData(ArrayList<String> dataList) {
        this.dataList = dataList;
        return this;
    }
}
