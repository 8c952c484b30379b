/*
 * Renders club search results, one row per AutoClub, showing its name and member count followed by
 * a string resource. The row layout is chosen between a night and a day variant when a row view is
 * first inflated, and the tag icon is always hidden.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseDataAdapter;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.common.config.Env;

public class ClubSearchResultAdapter extends BaseDataAdapter<AutoClub> {

    public ClubSearchResultAdapter(Context mCtx) {
        super(mCtx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            // Night mode is read only when a new row is inflated; recycled rows keep the layout
            // they were created with, so a mode change reaches only newly created rows.
            if (Env.isNightMode) {
                convertView = mInflater.inflate(R.layout.app_search_plate_list_item_night, null);
            } else {
                convertView = mInflater.inflate(R.layout.app_search_plate_list_item, null);
            }
            holder.nameTV = (TextView) convertView.findViewById(R.id.plate_search_name);
            holder.numTV = (TextView) convertView.findViewById(R.id.plate_search_num);
            holder.tagIV = (ImageView) convertView.findViewById(R.id.plate_search_tag);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tagIV.setVisibility(View.GONE);
        AutoClub bean = getData(position);
        // For a null item the texts are not touched and the row keeps whatever it showed before.
        if (bean != null) {
            holder.nameTV.setText(bean.getClubName());
            // The member count is concatenated directly with the localized suffix, for example 128
            // followed by the persion_txt string.
            holder.numTV.setText(bean.getMemberNum()
                    + mContext.getResources().getString(R.string.persion_txt));
        }
        return convertView;
    }

    class Holder {
        TextView nameTV;
        TextView numTV;
        ImageView tagIV;
    }
}
