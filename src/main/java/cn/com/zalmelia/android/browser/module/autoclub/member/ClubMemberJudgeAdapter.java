/*
 * Binds pending applicants into list rows showing avatar, name, series and area cells, and a pass
 * button. The pass button does not call the server itself. It posts a MemberJudgeAcceptEvent
 * carrying the row position on the shared event bus, and the subscribed activity sends the
 * request. Avatars load through mImageFetcher, which must be set before rows are bound, or loading
 * is skipped.
 */
package cn.com.zalmelia.android.browser.module.autoclub.member;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseDataAdapter;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.MemberInfo;
import cn.com.zalmelia.android.browser.model.event.MemberJudgeAcceptEvent;
import cn.com.zalmelia.android.common.config.BusProvider;

public class ClubMemberJudgeAdapter extends BaseDataAdapter<MemberInfo>{

    public ClubMemberJudgeAdapter(Context mCtx) {
        super(mCtx);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        
        // Inflates only when there is no recycled row, and caches the child views in a Holder tag
        // so recycled rows skip the lookups.
        if(convertView == null){
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.adapter_member_judge_layout, null);
            holder.avatarIV = (ImageView)convertView.findViewById(R.id.member_judge_item_avatar);
            holder.nameTV = (TextView)convertView.findViewById(R.id.member_judge_item_name);
            holder.carseriesTV = (TextView)convertView.findViewById(R.id.member_judge_item_brand_series);//车系
            holder.areaTV = (TextView)convertView.findViewById(R.id.member_judge_item_area);//地区
            holder.passBtn = (TextView)convertView.findViewById(R.id.member_judge_item_pass_btn);
            
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
            // Clears the recycled avatar, so the previous applicant's picture doesn't linger while
            // the new one loads or when loading is skipped.
            holder.avatarIV.setImageBitmap(null);
        }
        
        MemberInfo bean = getData(position);
        // Only an empty URL or a missing fetcher skips the load; any other value is passed to
        // loadImage.
        if(!"".equals(bean.getAvatarUrl()) && mImageFetcher != null){
            mImageFetcher.loadImage(bean.getAvatarUrl(), holder.avatarIV);
        }
        holder.nameTV.setText(bean.getUserName());
        // Series and area show "-" for every row, whatever the MemberInfo holds.
        holder.carseriesTV.setText("-");
        holder.areaTV.setText("-");//地区
        // A fresh listener is set on every bind, so a recycled row posts its current position. For
        // example, a view first made for row 0 and reused for row 3 posts 3.
        holder.passBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                BusProvider.getEventBusInstance().post(new MemberJudgeAcceptEvent(position));
            }
        });
        return convertView;
    }

    class Holder{
        public ImageView avatarIV;
        public TextView nameTV;
        public TextView carseriesTV;
        public TextView areaTV;
        public TextView passBtn;
    }
}
