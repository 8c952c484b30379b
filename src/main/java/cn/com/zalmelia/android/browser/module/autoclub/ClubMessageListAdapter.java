/*
 * Builds rows for a club's public message board from LeaveWord items: poster name, message text
 * run through SmilyTxtUtil, up to two small images, the creation time and a nested list of
 * replies. Row views are recycled through a Holder kept in the view's tag. Tapping the reply
 * button posts LeaveMessageAllReplyAuthorEvent with the row position on the shared event bus.
 * Replies are shown by creating a new ReplyListAdapter for that row's reply list on each bind.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseDataAdapter;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.event.LeaveMessageAllReplyAuthorEvent;
import cn.com.zalmelia.android.browser.module.personal.myleavemessage.LeaveWord;
import cn.com.zalmelia.android.browser.module.personal.myleavemessage.ReplyListAdapter;
import cn.com.zalmelia.android.browser.utils.SmilyTxtUtil;
import cn.com.zalmelia.android.browser.utils.TimeUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.widget.FxdListView;
import cn.com.fentara.common.android.utils.Logs;

public class ClubMessageListAdapter extends BaseDataAdapter<LeaveWord> {

    private static final String TAG = ClubMessageListAdapter.class.getSimpleName();

    public ClubMessageListAdapter(Context mCtx) {
        super(mCtx);
    }
    /**
     * Each bind that has replies overwrites this with a new ReplyListAdapter, so it refers to the
     * last bound row. Each nested list view keeps the adapter that was set on it.
     */
    private ReplyListAdapter adapter;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_clubmessage_all_item_layout, null);

            holder.avatarIV = (ImageView) convertView.findViewById(R.id.clubmessage_item_avatar_iv);
            holder.nameTV = (TextView) convertView.findViewById(R.id.clubmessage_item_name_tv);
            holder.titleTV = (TextView) convertView.findViewById(R.id.clubmessage_item_title_tv);
            holder.imgContainer = (LinearLayout) convertView.findViewById(R.id.clubmessage_item_pics_layout);
            holder.img1IV = (ImageView) convertView.findViewById(R.id.clubmessage_item_img1_iv);
            holder.img2IV = (ImageView) convertView.findViewById(R.id.clubmessage_item_img2_iv);
            holder.timeTV = (TextView) convertView.findViewById(R.id.clubmessage_item_date_tv);
            holder.replyBtn = (TextView) convertView.findViewById(R.id.clubmessage_item_reply_btn);
            holder.replyListContair = (LinearLayout) convertView.findViewById(R.id.clubmessage_item_reply_container);
            holder.replyListView = (FxdListView) convertView.findViewById(R.id.clubmessage_item_reply_listview);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            // Recycled rows go back to the default placeholder so the previous message's images
            // don't show while the new ones load.
            holder.img1IV.setImageResource(R.drawable.app_thumb_default_80_60);
            holder.img2IV.setImageResource(R.drawable.app_thumb_default_80_60);
        }

        LeaveWord bean = getData(position);

        // A null reply list is logged as zero, the same count as an empty one.
        Logs.d(TAG, "ReplayList: " + (bean.getReplayList() == null ? 0 : bean.getReplayList().size()));

        String url1 = bean.getImage1small();
        String url2 = bean.getImage2small();
        // The image strip is hidden only when both small-image URLs are empty. If only one is set,
        // the other slot becomes INVISIBLE so the first keeps its place.
        if (TextUtils.isEmpty(url1)
                && TextUtils.isEmpty(url2)) {
            holder.imgContainer.setVisibility(View.GONE);
        }else{
        	holder.imgContainer.setVisibility(View.VISIBLE);
        	if(mImageFetcher != null){
        		if(!TextUtils.isEmpty(url1)){
        			holder.img1IV.setVisibility(View.VISIBLE);
        			mImageFetcher.loadImage(url1, holder.img1IV);
        		}else{
        			holder.img1IV.setVisibility(View.INVISIBLE);
        		}
        		if(!TextUtils.isEmpty(url2)){
        			holder.img2IV.setVisibility(View.VISIBLE);
        			mImageFetcher.loadImage(url2, holder.img2IV);
        		}else{
        			holder.img2IV.setVisibility(View.INVISIBLE);
        		}
        	}
        }

        holder.nameTV.setText(bean.getUserName());
        holder.titleTV.setText(SmilyTxtUtil.parse(bean.getTitle()));
        String timeStr = TimeUtils.getTime(bean.getCreateAt());
        holder.timeTV.setText(timeStr);

        // 监听
        holder.replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回复车友会公共留言板
                BusProvider.getEventBusInstance().post(
                        new LeaveMessageAllReplyAuthorEvent(position));
            }

        });

        // A null or empty reply list hides the reply area. Otherwise a fresh ReplyListAdapter is
        // built from this item's replies each time the row is bound, including on scroll-back.
        if (bean.getReplayList() == null || bean.getReplayList().isEmpty()) {
            holder.replyListContair.setVisibility(View.GONE);
        } else {
            holder.replyListContair.setVisibility(View.VISIBLE);
            adapter = new ReplyListAdapter(mContext, getData(position).getReplayList());
            holder.replyListView.setAdapter(adapter);
        }

        return convertView;
    }

    /**
     * Caches each row's child views and is stored as the row view's tag.
     */
    class Holder {
        ImageView avatarIV; // 头像
        TextView nameTV; // 用户名
        TextView titleTV; // 留言内容
        LinearLayout imgContainer; // 图片
        ImageView img1IV;
        ImageView img2IV;
        TextView timeTV; // 留言时间
        TextView replyBtn;
        LinearLayout replyListContair; // 回复列表包装
        FxdListView replyListView; // 回复列表
    }
}
