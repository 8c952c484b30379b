/*
 * Renders article comments into a recycled row layout. Hot comments and the first new comment get
 * a group tag. Each row then shows the name, floor, time and content, with the quoted floors
 * joined into one text block. setComments replaces the list by reference, and getCount treats a
 * null list as empty.
 */
package cn.com.fentara.android.browser.module.information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Comment;

import java.util.ArrayList;

/**
 * 文章评论列表：热门评论和最新评论的第一条带分组标题，被引用的楼层显示在评论内容之上
 */
public class CommentAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Comment> comments;

	public CommentAdapter(Context context, ArrayList<Comment> comments) {
		this.inflater = LayoutInflater.from(context);
		this.comments = comments;
	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.information_article_comment_item, parent, false);
		}
		Comment comment = comments.get(position);
		TextView tag = (TextView) convertView.findViewById(R.id.comment_item_tag);
		// The tag shows for a hot comment or for the first new comment. When both flags are set,
		// the hot label wins.
		if (comment.isHotComment() || comment.isFirstNew()) {
			tag.setText(comment.isHotComment() ? "最热评论" : "最新评论");
			tag.setVisibility(View.VISIBLE);
		} else {
			// Hidden explicitly because a recycled row may still show the tag from an earlier
			// comment.
			tag.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.comment_item_name)).setText(comment.getNickName());
		((TextView) convertView.findViewById(R.id.comment_item_floor)).setText(comment.getFloor() + "楼");
		((TextView) convertView.findViewById(R.id.comment_item_time)).setText(comment.getCreateTime());
		((TextView) convertView.findViewById(R.id.comment_item_content)).setText(comment.getContent());
		TextView storeys = (TextView) convertView.findViewById(R.id.comment_item_storeys);
		// Each non-null quoted floor becomes one line. For floors 3 and 7 by A and B, the text is
		// "3楼 A：…" then a newline, then "7楼 B：…".
		StringBuilder quoted = new StringBuilder();
		if (comment.getStoreys() != null) {
			for (Comment storey : comment.getStoreys()) {
				if (storey != null) {
					// A newline goes only before the second and later entries, so the text never
					// starts with a blank line.
					quoted.append(quoted.length() > 0 ? "\n" : "").append(storey.getLocation()).append("楼 ")
							.append(storey.getNickName()).append("：").append(storey.getContent());
				}
			}
		}
		storeys.setText(quoted);
		// With a null list, an empty list or only null entries, the builder stays empty and the
		// view is hidden. This also clears what a recycled row showed.
		storeys.setVisibility(quoted.length() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
