/*
 * Renders received messages, taking the time and content from each item while fetching the
 * sender's name and avatar asynchronously through OtherAccountUtil on every row bind. Rows are
 * reused through a ViewHolder that records which sender it was last bound to, so late profile
 * responses for a recycled row are dropped. The reply area becomes clickable only after the name
 * arrives. Clicking it opens ReplyMsgActivity with the sender id and the displayed name.
 * setImageFetcher must be called before rows are bound, and the context must be an Activity.
 */
package cn.com.zalmelia.android.browser.module.personal.myprivatemessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.TimeUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;

public class MyPrivateReceiveMsgAdapter extends BaseAdapter {
    private Context context;
    /**
     * The fragment's own list, shared by reference and refreshed through notifyDataSetChanged.
     */
    private ArrayList<MyReceivePrivateMsg> data;
    private ImageFetcher imageFetcher;

    public MyPrivateReceiveMsgAdapter(Context context,
            ArrayList<MyReceivePrivateMsg> data) {
        super();
        this.context = context;
        this.data = data;
    }

    public void setImageFetcher(ImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
    }

    @Override
    public int getCount() {
        // Returns 0 instead of failing when no list was given.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if (Env.isNightMode) {

                convertView = LayoutInflater.from(context).inflate(
                        R.layout.infor_center_receive_private_message_listview_item_night, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.infor_center_receive_private_message_listview_item, null);
            }
            holder.imageViewAvatar = (RecyclingImageView) convertView
                    .findViewById(R.id.message_head);
            holder.textViewName = (TextView) convertView
                    .findViewById(R.id.message_username);
            holder.time = (TextView) convertView
                    .findViewById(R.id.message_time);
            holder.content = (TextView) convertView
                    .findViewById(R.id.message_content);
            holder.replyLayout=(RelativeLayout)convertView.findViewById(R.id.message_reply_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row stays unclickable until the sender's profile arrives, so a reused row cannot
        // open a reply using the previous sender's name.
        holder.replyLayout.setClickable(false);
        final ViewHolder holder1 = holder;
        final String senderId = String.valueOf(data.get(position).getSenderId());
        // Stamps the row with its current sender, which the callback compares against.
        holder1.senderId = senderId;
        // Each bind sends a profile request, including re-binds while scrolling.
        OtherAccountUtil.getUserInfor(context, senderId, new OtherAccountUtil.GetInforHandler() {

            @Override
            public void onSuccess(int statusCode, Account account) {
                // Drops responses for a row that has since been rebound. For example, a row bound
                // to sender 12 and then reused for 34 ignores 12's reply, because holder1.senderId
                // is "34".
                if (!senderId.equals(holder1.senderId)) {
                    return;
                }
                holder1.textViewName.setText(account.getDisplayName());
                // Clears the old avatar first so the previous row's image does not show while
                // loading.
                holder1.imageViewAvatar.setImageDrawable(null);
                imageFetcher.loadImage(account.getPhotoUrl(), holder1.imageViewAvatar);
                holder1.replyLayout.setClickable(true);
            }
            
        });

        final MyReceivePrivateMsg bean = data.get(position);
        holder.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mofang.onEvent(context, "personal_letter", "回私信");
                Bundle bundle = new Bundle();
                // Reads the sender again from the list at click time, while the nickname is taken
                // from the name text view.
                bundle.putString("userId", data.get(position).getSenderId() + "");
                bundle.putString("nickName", holder1.textViewName.getText().toString());
                bundle.putString("from", "friend");
                Intent intent = new Intent(context, ReplyMsgActivity.class);
                intent.putExtra("bundle", bundle);
                // Casts the context to Activity; the fragment passes getActivity().
                IntentUtils.startActivity((Activity) context, intent);
            }
        });

        if (bean != null) {
            // Formats the message's createTime, which came from the server as a long.
            holder.time.setText(TimeUtils.getTimeWithHour(bean.getCreateAt())); 
            holder.content.setText(bean.getContent());
        }
        return convertView;
    }

    class ViewHolder {
        RecyclingImageView imageViewAvatar;
        TextView textViewName;
        TextView time;
        TextView content;
        RelativeLayout replyLayout;
        /**
         * Sender id from the most recent bind, used to spot stale callbacks.
         */
        String senderId;
    }

}
