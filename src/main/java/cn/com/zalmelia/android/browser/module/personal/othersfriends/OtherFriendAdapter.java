/*
 * Binds a list of Friend records to rows showing an avatar, a name and the attention and fan
 * counts, choosing a night or day row layout from Env.isNightMode. Rows are recycled through a
 * ViewHolder kept in the view tag, so getView inflates and looks up views only for new rows.
 * Avatars are loaded by the ImageFetcher given through setImageFetcher. Tapping an avatar starts
 * OthersHomeActivity with that friend's userId and nickName, so the context passed in must be an
 * Activity, because the click handler casts it.
 */
package cn.com.zalmelia.android.browser.module.personal.othersfriends;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.module.personal.OthersHomeActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Friend;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;

public class OtherFriendAdapter extends BaseAdapter{

	private Context context;
	/**
	 * The caller's list is held by reference, so changes to it show after notifyDataSetChanged.
	 */
	private ArrayList<Friend> data;
	private ImageFetcher imageFetcher;
	
	public OtherFriendAdapter(Context context, ArrayList<Friend> data) {
		this.context = context;
		this.data = data;
	}
	
	public void setImageFetcher(ImageFetcher fetcher){
		this.imageFetcher = fetcher;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows get the layout for the current mode; a recycled row keeps the layout it was
		// inflated with, even after the mode changes.
		if (convertView == null) {
			holder = new ViewHolder();
			if (Env.isNightMode) {
				convertView = LayoutInflater.from(context).inflate(R.layout.app_other_friend_listview_item_night,null);
			}else {
				convertView = LayoutInflater.from(context).inflate(R.layout.app_other_friend_listview_item,null);
			}
			holder.imageViewAvatar = (RecyclingImageView) convertView.findViewById(R.id.attention_avatar_image);
			holder.textViewName = (TextView) convertView.findViewById(R.id.attention_name);
			holder.attentionNum = (TextView) convertView.findViewById(R.id.attention_num);
			holder.fansNum = (TextView) convertView.findViewById(R.id.fans_num);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// bound on every call so a recycled row opens the friend it currently shows
		holder.imageViewAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				String id = data.get(position).getId();
				String name = data.get(position).getName();
				Logs.i("123", "id===="+id+"\nname====="+name);
				bundle.putString("userId", id);
				bundle.putString("nickName", name);
				IntentUtils.startActivity((Activity)context, OthersHomeActivity.class, bundle);
			}
		});
		Friend bean = data.get(position);
		setHeadImage(holder.imageViewAvatar, imageFetcher, bean.getAvatarUrl());
		if(bean != null){
			holder.textViewName.setText(bean.getName());
			holder.attentionNum.setText(bean.getAttentionNum());
			holder.fansNum.setText(bean.getFansNum());
		}
		return convertView;
	}

	/**
	 * Caches the four views looked up once per inflated row; getView keeps it in the row's tag and
	 * reads it back for recycled rows.
	 */
	class ViewHolder{
		RecyclingImageView imageViewAvatar;
		TextView textViewName;
		TextView attentionNum;
		TextView fansNum;
	}
	
	/**
	 * Clears the image for a null or empty URL, so a recycled row does not keep its previous
	 * image. setImageFetcher must be called before any row has a URL.
	 */
	private void setHeadImage(RecyclingImageView imageView, ImageFetcher fetcher, String headImgUrl){
		if(headImgUrl !=null && !"".equals(headImgUrl)) {
			imageView.setTag(headImgUrl);
			imageView.setVisibility(View.VISIBLE);
			fetcher.loadImage(headImgUrl, imageView);
		} else {
			imageView.setImageDrawable(null);
		}
	}
}
