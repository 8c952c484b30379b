/*
 * Binds a list of Posts to ListView rows. Each row shows a title, a forum name, a view/reply line,
 * a formatted time and a tag icon chosen by the post's flag. The day or night row layout is chosen
 * by Env.isNightMode when a row is first inflated. Child views are cached in a ViewHolder stored
 * as the row's tag, so recycled rows skip the findViewById lookups. The list is held by reference,
 * so the owner changes it in place and then calls notifyDataSetChanged.
 */
package cn.com.zalmelia.android.browser.module.personal.othersforum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.utils.TimeUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;

public class OtherPostAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Same list object the owning fragment fills, so additions made there show up after
	 * notifyDataSetChanged without being passed in again.
	 */
	private ArrayList<Posts> data;
	private ImageFetcher imageFetcher;

	public OtherPostAdapter(Context context, ArrayList<Posts> data) {
		this.context = context;
		this.data = data;
	}

	public void setImageFetcher(ImageFetcher fetcher) {
		this.imageFetcher = fetcher;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, which keeps the ListView empty rather than failing when it
		// asks for the count.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are only stable while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A null convertView means a fresh row. Night mode is read only here, so a recycled row
		// keeps the layout it was first inflated with.
		if (convertView == null) {
			holder = new ViewHolder();
			if(Env.isNightMode){
				convertView = LayoutInflater.from(context).inflate(R.layout.infor_center_post_listview_item_night, null);
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.infor_center_post_listview_item, null);
			}
			 
			holder.title = (TextView) convertView.findViewById(R.id.textView_title);
			holder.forum = (TextView) convertView.findViewById(R.id.textview_forum);
			holder.record = (TextView) convertView.findViewById(R.id.textView_record);
			holder.time = (TextView) convertView.findViewById(R.id.textView_time);
			holder.tag = (ImageView) convertView.findViewById(R.id.post_tag);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder as the tag set at inflation, so only
			// rebinding is needed.
			holder = (ViewHolder) convertView.getTag();
		}

		Posts bean = data.get(position);
		if (bean != null) {
			String title = bean.getTitle();
			String forum = bean.getForumName();
			String record;
			// View counts above 99999 are capped for display. For example, 123456 views and 7
			// replies give "99999阅 / 7回", while 250 views and 3 replies give "250阅 / 3回".
			if(bean.getViewNum() > 99999){
				record = "99999阅 / "+bean.getReplyNum()+"回";

			}else {
				 record = bean.getViewNum() + "阅 / "+bean.getReplyNum()+"回";

			}
			// createAt holds the topic's update time in milliseconds, as filled by the fragment's
			// JSON parsing, and TimeUtils turns it into the shown text.
			String time =TimeUtils.getTimeWithHour( bean.getCreateAt());
			
			// Null or empty titles are cleared explicitly, so a recycled row never keeps the
			// previous post's title.
			if (title != null && !"".equals(title)) {
				holder.title.setText(title);
			} else {
				holder.title.setText("");
			}
			// Same clearing rule for the forum name, which the parser leaves unset when the
			// response has none.
			if (forum != null && !"".equals(forum)) {
				holder.forum.setText(forum);
			} else {
				holder.forum.setText("");
			}
			Logs.i("123", record+"============="+time);
			holder.record.setText(record);
			holder.time.setText(time);
			
			// The flag picks the tag icon. "图", "荐" and "精" each show their own drawable, and any
			// other flag, empty or missing, hides it.
			if ("".equals(bean.getFlag())) {
				holder.tag.setVisibility(View.GONE);
			} else if ("图".equals(bean.getFlag())) {
				holder.tag.setBackgroundResource(R.drawable.app_pic_tag);
				holder.tag.setVisibility(View.VISIBLE);
			} else if ("荐".equals(bean.getFlag())) {
				holder.tag.setBackgroundResource(R.drawable.app_recommend_tag);
				holder.tag.setVisibility(View.VISIBLE);
			} else if ("精".equals(bean.getFlag())) {
				holder.tag.setBackgroundResource(R.drawable.ic_jing);
				holder.tag.setVisibility(View.VISIBLE);
			} else {
				holder.tag.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Holds a row's child views so binding a recycled row costs no view lookups.
	 */
	class ViewHolder{
		public TextView title;
		public ImageView tag;
		public TextView forum;
		public TextView record;
		public TextView time;
	}

}
