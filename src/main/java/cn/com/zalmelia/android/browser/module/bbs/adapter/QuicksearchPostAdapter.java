/*
 * Adapts a list of posts to search-result rows, one row per post, using a holder kept in each
 * row's tag so that recycled rows skip the view lookups. Each bind writes the title, view and
 * reply counts, author, creation time and forum name, and maps the post's flag to an icon or a
 * transparent color. setData only swaps the list, so the caller must call notifyDataSetChanged for
 * the rows to refresh.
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
import cn.com.zalmelia.android.browser.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class QuicksearchPostAdapter extends BaseAdapter {
	private List<Posts> data;
	private Context context;

	public QuicksearchPostAdapter(Context ctx, List<Posts> posts) {
		context = ctx;
		data = posts;
	}

	/**
	 * Only an ArrayList is accepted here, while the constructor takes any List; the adapter keeps
	 * the caller's list itself rather than a copy.
	 */
	public void setData(ArrayList<Posts> posts) {
		data = posts;
	}

	@Override
	public int getCount() {
		// A null list reports no rows; getItem and getView do not check for null, so they are
		// reached only once a list is set.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// one row layout for day and night
			convertView = LayoutInflater.from(context).inflate(
					R.layout.app_search_posts_list_item, null);
			holder.textView_title = (TextView) convertView
					.findViewById(R.id.textView_title);
			holder.imageView_flag = (ImageView) convertView
					.findViewById(R.id.imageView_flag);
			holder.textView_read = (TextView) convertView
					.findViewById(R.id.textView_read);
			holder.textView_reply = (TextView) convertView
					.findViewById(R.id.textView_reply);
			holder.textView_author = (TextView) convertView
					.findViewById(R.id.textView_author);
			holder.textView_time = (TextView) convertView
					.findViewById(R.id.textView_time);
			holder.textView_forum = (TextView) convertView
					.findViewById(R.id.textView_forum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry skips every setter, so the row keeps whatever it showed before.
		Posts info = data.get(position);
		if (info != null) {
			// Concatenating with an empty string turns the counts into text, so setText does not
			// take them as resource ids; a null title or author becomes the text null.
			holder.textView_title.setText(info.getTitle() + "");
			holder.textView_read.setText(info.getViewNum() + "");
			holder.textView_reply.setText(info.getReplyNum() + "");
			holder.textView_author.setText(info.getAuthor() + "");
			holder.textView_time.setText(TimeUtils.getTime(info.getCreateAt())
					+ "");
			holder.textView_forum.setText(info.getForumName());

			// An empty flag clears the image with a transparent color. Any flag not listed also
			// clears the image.
			String flag = info.getFlag();
			if ("".equals(flag)) {
				// setImageResource with a color resource draws that color, here transparent, so
				// the flag slot stays in the layout with nothing visible.
				holder.imageView_flag.setImageResource(R.color.transparent);
			} else if ("精".equals(flag)) {
				holder.imageView_flag.setImageResource(R.drawable.ic_jing);
			} else if ("图".equals(flag)) {
				holder.imageView_flag.setImageResource(R.drawable.ic_tu);
			} else if ("荐".equals(flag)) {
				holder.imageView_flag.setImageResource(R.drawable.bbs_recommend);
			} else {
				holder.imageView_flag.setImageResource(R.color.transparent);
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageView_flag;
		TextView textView_title;
		TextView textView_author;
		TextView textView_read;
		TextView textView_reply;
		TextView textView_time;
		TextView textView_forum;
	}
}
