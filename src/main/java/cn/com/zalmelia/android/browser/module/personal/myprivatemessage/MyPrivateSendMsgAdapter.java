/*
 * Shows sent private messages as a time line and a content line each, reusing the received-message
 * row layout with its head and reply parts hidden. The list is kept by reference, so a caller's
 * changes show after notifyDataSetChanged, and a null list gives no rows.
 */
package cn.com.zalmelia.android.browser.module.personal.myprivatemessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.utils.TimeUtils;
import cn.com.zalmelia.android.common.config.Env;

import java.util.ArrayList;

/**
 * 发出的私信列表：时间和内容，无回复按钮。读传入的列表
 */
public class MyPrivateSendMsgAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MySendPrivateMsg> data;

	public MyPrivateSendMsgAdapter(Context context, ArrayList<MySendPrivateMsg> data) {
		this.context = context;
		this.data = data;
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
			// The night or day layout is chosen only when a row view is first inflated; recycled
			// rows keep the layout they were made with.
			convertView = LayoutInflater.from(context).inflate(Env.isNightMode
					? R.layout.infor_center_receive_private_message_listview_item_night
					: R.layout.infor_center_receive_private_message_listview_item, null);
			// Hiding these once at inflation is enough, since every row uses the same layout and
			// nothing shows them again.
			convertView.findViewById(R.id.message_head).setVisibility(View.GONE);
			convertView.findViewById(R.id.message_reply_layout).setVisibility(View.GONE);
		}
		// createAt is a millisecond value formatted by TimeUtils.getTimeWithHour on each bind.
		MySendPrivateMsg bean = data.get(position);
		((TextView) convertView.findViewById(R.id.message_time)).setText(TimeUtils.getTimeWithHour(bean.getCreateAt()));
		((TextView) convertView.findViewById(R.id.message_content)).setText(bean.getContent());
		return convertView;
	}
}
