/*
 * Binds each reply row to a "name：content" line and a formatted time, reading rows through
 * BaseDataAdapter, which also supplies mInflater.
 */
package cn.com.zalmelia.android.browser.module.personal.myleavemessage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseDataAdapter;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.utils.SmilyTxtUtil;
import cn.com.zalmelia.android.browser.utils.TimeUtils;

import java.util.List;

/**
 * 留言下的回复列表：“回复人：内容”和回复时间
 */
public class ReplyListAdapter extends BaseDataAdapter<LeaveWordReply> {

	public ReplyListAdapter(Context context, List<LeaveWordReply> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with false applies the layout's own size params without adding
			// the view to the parent.
			convertView = mInflater.inflate(R.layout.leave_word_reply_item, parent, false);
		}
		LeaveWordReply reply = (LeaveWordReply) getItem(position);
		TextView contentTV = (TextView) convertView.findViewById(R.id.reply_item_content_tv);
		TextView dateTV = (TextView) convertView.findViewById(R.id.reply_item_date_tv);
		// The content goes through SmilyTxtUtil.parse before it is joined to the replier name with
		// a full-width colon.
		contentTV.setText(reply.getReplyName() + "：" + SmilyTxtUtil.parse(reply.getReplyContent()));
		// A null createAt shows an empty date instead of being passed to TimeUtils.getTime.
		dateTV.setText(reply.getCreateAt() == null ? "" : TimeUtils.getTime(reply.getCreateAt()));
		return convertView;
	}
}
