/*
 * Binds a list of Friend objects to rows showing avatar, name, following count and follower count.
 * The list is held by reference, so the owning fragment fills or clears it and calls
 * notifyDataSetChanged to refresh. Rows are recycled through a ViewHolder, and the row layout is
 * picked from Env.isNightMode when a row is inflated. The send button's tag carries the row
 * position, so the single listener created with each row opens ReplyMsgActivity for whichever
 * friend the row currently shows. Avatars load through the ImageFetcher given by setImageFetcher.
 */
package cn.com.zalmelia.android.browser.module.personal.myfriends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Friend;
import cn.com.zalmelia.android.browser.module.personal.myprivatemessage.ReplyMsgActivity;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;

import com.imofan.android.basic.Mofang;

import java.util.List;

public class MyFriendsListAdapter extends BaseAdapter {

    /**
     * Same list object the caller passed in; it is not copied.
     */
    private List<Friend> data;
    private Context context;
    private ImageFetcher imageFetcher;

    /**
     * context must be an Activity, because the send-message click casts it to Activity.
     */
    public MyFriendsListAdapter(Context context,List<Friend> data){
        this.context=context;
        this.data=data;
    }
    
    /**
     * Must be called before any row with a non-empty avatar URL is bound, since setHeadImage calls
     * the fetcher without a null check.
     */
    public void setImageFetcher(ImageFetcher imageFetcher){
    	this.imageFetcher = imageFetcher;
    }
    
    @Override
    public int getCount() {
        // A null list yields zero rows rather than an exception.
        if(data != null){
            return data.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id; no stable id comes from Friend.
        return position;
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    class ViewHolder {
        RecyclingImageView imageViewAvatar;
        TextView textViewName;
        TextView attentionNum;
        TextView fansNum;
        TextView sendBtn;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {

            viewHolder = new ViewHolder();
            // The night or day layout is fixed when a row is inflated; recycled rows keep
            // whichever layout they were created with.
            if(Env.isNightMode){
            	convertView = LayoutInflater.from(context).inflate(R.layout.app_my_friend_listview_item_night, null);
            }else{
            	convertView = LayoutInflater.from(context).inflate(R.layout.app_my_friend_listview_item, null);
            }
            viewHolder.imageViewAvatar = (RecyclingImageView) convertView.findViewById(R.id.attention_avatar_image);
            viewHolder.textViewName = (TextView) convertView.findViewById(R.id.attention_name);
            viewHolder.attentionNum=(TextView) convertView.findViewById(R.id.attention_num);
            viewHolder.fansNum=(TextView) convertView.findViewById(R.id.fans_num);
            viewHolder.sendBtn =(TextView) convertView.findViewById(R.id.attention_send_msg);
            // One listener per inflated row; because the row can later be rebound to another
            // position, it reads the position from the tag at click time instead of capturing it.
            viewHolder.sendBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int id = v.getId();
					if(id == R.id.attention_send_msg){
						Mofang.onEvent(context, "personal_letter", "发私信");

						// 按钮标签保存当前行的位置
						int clickedPosition = (Integer) v.getTag();
						Bundle bundle =new Bundle();
						bundle.putString("userId", data.get(clickedPosition).getId());
						bundle.putString("nickName", data.get(clickedPosition).getName());
						bundle.putString("from", "friend");
						
						Intent intent = new Intent(context, ReplyMsgActivity.class);
						// The target activity receives the user id, nickname and "from" value
						// bundled under the single extra key "bundle".
						intent.putExtra("bundle", bundle);
							
						IntentUtils.startActivity((Activity)context, intent);
					}
					
				}
			});
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }        
        // Refreshed on every bind, including recycled rows, so the click listener sees the current
        // position.
        viewHolder.sendBtn.setTag(position);

        Friend bean = data.get(position);
        // 设置用户头像
        setHeadImage(viewHolder.imageViewAvatar,imageFetcher, bean.getAvatarUrl());
       
        if(bean !=null){
            viewHolder.textViewName.setText(bean.getName());
            viewHolder.attentionNum.setText(bean.getAttentionNum());
            viewHolder.fansNum.setText(bean.getFansNum());
        }
        return convertView;
    }

    private void setHeadImage(RecyclingImageView imageViewAvatar,ImageFetcher imageFetcher, String imageUrl) {
        if (imageUrl != null && !"".equals(imageUrl)) {
            // The URL is also stored as the view's tag; it is cleared to null when there is no
            // URL.
            imageViewAvatar.setTag(imageUrl);
            imageViewAvatar.setVisibility(View.VISIBLE);
            imageFetcher.loadImage(imageUrl, imageViewAvatar);
        } else {
            imageViewAvatar.setTag(null);
            imageViewAvatar.setImageDrawable(null);
        }
    }

}
