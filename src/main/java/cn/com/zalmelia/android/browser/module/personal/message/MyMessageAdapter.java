/*
 * Binds a list of MyMessage records to list rows, one record per row. Each row shows an avatar
 * loaded through the shared ImageFetcher, the sender name, a formatted time, a source line built
 * from the title with a colored prefix, a reply line chosen by the message type, and the content.
 * setData keeps the caller's list reference and does not notify the list, so the caller must
 * refresh the list after changing data. Rows are inflated from a night or day layout according to
 * Env.isNightMode and are recycled through a ViewHolder stored as the view tag.
 */
package cn.com.zalmelia.android.browser.module.personal.message;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.MyMessage;
import cn.com.zalmelia.android.browser.utils.TimeUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;

public class MyMessageAdapter extends BaseAdapter {

	private Context context;
	private ImageFetcher fetcher;
	private ArrayList<MyMessage> data;
	/**
	 * Only when this is true does getView attach a click listener to the avatar.
	 */
	private boolean isPost;

	public MyMessageAdapter(Context context, ImageFetcher imageFetcher,
			boolean isPost) {
		this.context = context;
		fetcher = imageFetcher;
		this.isPost = isPost;
	}

	public void setData(ArrayList<MyMessage> list) {
		data = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list can be attached before setData. getItem and
		// getView still read data directly, which is fine because they are only asked for
		// positions below this count.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids follow the row's place in the list and not the
		// message itself.
		return position;
	}

	/**
	 * Caches the child views found once at inflation, so a recycled row does not repeat
	 * findViewById on every bind.
	 */
	class ViewHolder {
		RecyclingImageView imageView_head;
		TextView textView_name;
		TextView textView_time;
		TextView textView_reply;
		TextView textView_post;
		TextView message_from;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Night mode is checked only when a row is inflated. A recycled row keeps the layout it
		// was first built with even if Env.isNightMode has changed since.
		if (convertView == null) {
			holder = new ViewHolder();
			if (Env.isNightMode) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.infor_center_message_listview_item_night,
						null);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.infor_center_message_listview_item, null);
			}
			holder.imageView_head = (RecyclingImageView) convertView
					.findViewById(R.id.message_head);
			holder.textView_name = (TextView) convertView
					.findViewById(R.id.message_username);
			holder.textView_time = (TextView) convertView
					.findViewById(R.id.message_time);
			holder.textView_reply = (TextView) convertView
					.findViewById(R.id.message_reply);
			holder.textView_post = (TextView) convertView
					.findViewById(R.id.message_content);
			holder.message_from = (TextView) convertView
					.findViewById(R.id.message_frome);


			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final  MyMessage myMessage = data.get(position);

		// The default avatar is set on every bind, and the image is cleared when the face URL is
		// null or empty, so a recycled row never keeps the previous user's picture.
		holder.imageView_head
				.setBackgroundResource(R.drawable.personal_usericon_default);
		// A null or empty face URL skips the fetcher entirely, so only real URLs start an
		// asynchronous load into the recycled image view.
		if (myMessage.getFace() != null && !myMessage.getFace().equals("")) {
			fetcher.loadImage(myMessage.getFace(), holder.imageView_head);
		} else {
			holder.imageView_head.setImageDrawable(null);
			holder.imageView_head
					.setBackgroundResource(R.drawable.personal_usericon_default);
		}
		holder.textView_name.setText(myMessage.getUserName());
		holder.textView_time.setText(TimeUtils.getTimeWithHour(myMessage
				.getCreateAt()));
		
		SpannableStringBuilder style = new SpannableStringBuilder("来自：" + myMessage.getTitle());
		// The span runs from 0 to 3, which is exactly the length of the literal prefix, so only
		// the prefix turns blue. For example, a title "Hi" gives five characters, of which
		// characters 0–2 are colored and the title keeps the default color.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#2087E3")),0,3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.message_from.setText(style);
		if (isPost) {
			holder.imageView_head.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					String id = myMessage.getUserId();
					String name = data.get(position).getUserName();
					Logs.i("123", "id====" + id + "\n" + "name=====" + name);
					bundle.putString("userId", id);
					bundle.putString("nickName", name);
				}
			});
		}
		
		holder.message_from.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle =new Bundle();
				if (myMessage.getType() ==3) {
					bundle.putSerializable("id",myMessage.getId());
				}else{
					bundle.putSerializable("id",myMessage.getId());
				}
				
			}
		});
		
		// Type 1 shows the title after the prefix, while types 2 and 3 show the toReply text. For
		// any other type the reply view is left as it was.
		if (myMessage.getType() == 1) {
			String name = "我：";
			holder.textView_reply.setText(name + myMessage.getTitle());
		} else if (myMessage.getType() == 2) {
			String name = "我：";
			holder.textView_reply.setText(name + myMessage.getToReply());
		} else if (myMessage.getType() == 3) {
			String name = "我：";
			holder.textView_reply.setText(name + myMessage.getToReply());
		}
		holder.textView_post.setText(myMessage.getContent());

		return convertView;
	}

}
