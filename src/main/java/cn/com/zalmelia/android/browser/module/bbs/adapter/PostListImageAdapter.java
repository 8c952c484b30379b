/*
 * Binds a list of Posts to rows that show the forum name, the title, a line of view and reply
 * counts, and an optional thumbnail. The caller supplies the ImageFetcher and the list. The
 * network state is read once at construction and decides which flag each thumbnail load receives.
 */
package cn.com.zalmelia.android.browser.module.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.common.android.utils.NetworkUtils;

import java.util.ArrayList;

public class PostListImageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ImageFetcher imageFetcher;
	private ArrayList<Posts> mPostDatas;
	private Context context;
	/**
	 * Set once in the constructor from NetworkUtils.getNetworkState returning 1; it is not
	 * refreshed when the network changes.
	 */
	private boolean isWifi;
	private boolean isNightMode = false;
	public PostListImageAdapter(Context context ,ImageFetcher imageFetcher,ArrayList<Posts> mPostDatas) {
		this.inflater = LayoutInflater.from(context);
		this.imageFetcher = imageFetcher;
		this.mPostDatas = mPostDatas;
		this.context = context;
		isNightMode=Env.isNightMode;
		isWifi=(NetworkUtils.getNetworkState(context)==1);
	}
	
	public void setNightMode(boolean mode){
	    isNightMode = mode;
	}
	
	@Override
	public int getCount() {
		return (mPostDatas != null) ?mPostDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mPostDatas != null) ?mPostDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.information_channel_item,null);
			holder.bbsNameTextView = (TextView)convertView.findViewById(R.id.information_subscription_type);
			holder.replyNumTextView=(TextView)convertView.findViewById(R.id.information_item_commentnum);
			holder.titleTextView=(TextView) convertView.findViewById(R.id.information_item_title);
			holder.headImageView=(ImageView)convertView.findViewById(R.id.info_channel_item_image);
			holder.replyTag = (TextView)convertView.findViewById(R.id.information_item_comment_text);
			convertView.setTag(holder);
		} else {
			holder  = (ViewHolder)convertView.getTag();
		}
		Posts PostData = mPostDatas.get(position);
		// Joins the view and reply counts; for example, 120 views and 8 replies give "120阅/8回".
		holder.replyNumTextView.setText(PostData.getViewNum()+"阅/"+PostData.getReplyNum()+"回");
		// Cleared on every bind, so a recycled row shows no leftover text.
		holder.replyTag.setText("");
		if (PostData.getLittlePicUrl() != null && !"".equals(PostData.getLittlePicUrl())) {
			// When isWifi is false, Env.isSaveFlow is passed as the third argument; when it is
			// true, false is passed.
			imageFetcher.loadImage(PostData.getLittlePicUrl(), holder.headImageView,isWifi?false:Env.isSaveFlow);
		} else {
			// Rows without a thumbnail URL clear the image, so a recycled row does not keep a
			// previous post's picture.
			holder.headImageView.setImageDrawable(null);
		}
		holder.bbsNameTextView.setText(PostData.getBbsName());
		holder.titleTextView.setText(PostData.getTitle());
			
		return convertView;
	}
	
	private final class ViewHolder{
		TextView titleTextView; 	
		TextView bbsNameTextView;
		TextView replyNumTextView;
		ImageView headImageView; 
		TextView replyTag;
	}
	
}
