/*
 * Lists forum names, one per row, from the list given at construction; the list is kept by
 * reference, so a null list shows no rows.
 */
package cn.com.zalmelia.android.browser.module.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.common.config.Env;

import java.util.List;

/**
 * 版块搜索结果：每行一个论坛名称。读传入的列表，调用方改动后notifyDataSetChanged即可
 */
public class QuicksearchForumAdapter extends BaseAdapter {
	private List<Forum> data;
	private Context context;

	public QuicksearchForumAdapter(Context ctx, List<Forum> forums) {
		context = ctx;
		data = forums;
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			// The layout follows Env.isNightMode only when a view is first inflated; recycled
			// views keep the layout they were made with, so a switch of mode shows only in newly
			// made rows.
			convertView = LayoutInflater.from(context).inflate(Env.isNightMode
					? R.layout.app_search_plate_list_item_night : R.layout.app_search_plate_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.plate_search_name)).setText(data.get(position).getPname());
		return convertView;
	}
}
