/*
 * Lists the pages of an article as rows reading 第1页, 第2页 and so on, one row per entry of the pages
 * array.
 */
package cn.com.fentara.android.browser.module.information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 文章分页弹窗的列表：每页一行“第N页”
 */
public class ArticlePagesAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] pages;

	public ArticlePagesAdapter(Context context, String[] pages) {
		this.inflater = LayoutInflater.from(context);
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages == null ? 0 : pages.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the array entry, but the row label does not use it.
		return pages[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The label comes only from the position. For position 2 the row reads 第3页, whatever pages[2]
	 * holds.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The framework's one-line layout has a TextView as its root, which is why getView
			// casts the row itself instead of looking up a child.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText("第" + (position + 1) + "页");
		return convertView;
	}
}
