/*
 * Feeds a sectioned forum list whose current section name stays pinned at the top. Rows come from
 * a SparseArray keyed by row number, and sectionPositions holds each section's first row in
 * ascending order, matched to sectionNames by index. getView shows the section header only on a
 * section's first row; getPinnedHeaderState and configurePinnedHeader tell the pinned list what
 * state the header is in and which name it shows, and onScroll asks the list to redraw the header
 * as it scrolls.
 */
package cn.com.zalmelia.android.browser.module.bbs.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.common.widget.sectionlist.PinnedHeaderListView;

import java.util.List;

/**
 * 地区/综合论坛分组列表：datas按行号存论坛，sectionPositions为每组第一行的行号，
 * 组名显示在该组第一行上方，并固定在列表顶部
 */
public class BBSPinneredHeaderViewAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {
	private Context mContext;
	private SparseArray<Forum> mDatas;
	private List<String> mSectionNames;
	private List<Integer> mSectionPositions;
	private boolean isNightMode;

	public BBSPinneredHeaderViewAdapter(Context context, SparseArray<Forum> datas,
			List<String> sectionNames, List<Integer> sectionPositions) {
		mContext = context;
		mDatas = datas;
		mSectionNames = sectionNames;
		mSectionPositions = sectionPositions;
	}

	public void setNightMode(boolean nightMode) {
		isNightMode = nightMode;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Looks up by key, so a row number with no entry gives null.
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 行所在的组：第一行号不大于position的最后一组（无论坛的组被跳过） */
	private int getSectionForPosition(int position) {
		int section = -1;
		// Scans in order and stops at the first start beyond position; with starts [0, 5, 12],
		// position 7 gives section 1, position 12 gives section 2, and a position before the first
		// start gives -1.
		for (int i = 0; i < mSectionPositions.size() && mSectionPositions.get(i) <= position; i++) {
			section = i;
		}
		return section;
	}

	private boolean isSectionStart(int position) {
		// position is boxed to Integer, so contains compares by value.
		return mSectionPositions.contains(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The brand image is hidden once when the view is made; every row uses this layout and
			// nothing shows the image again.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bbs_carseries_brand_listview_item, null);
			convertView.findViewById(R.id.car_brand_listview_image).setVisibility(View.GONE);
		}
		TextView header = (TextView) convertView.findViewById(R.id.car_brand_listview_header);
		TextView name = (TextView) convertView.findViewById(R.id.friends_item);
		int section = getSectionForPosition(position);
		// Every row gets its section name, but only a section's first row makes the header
		// visible.
		header.setText(section < 0 ? "" : mSectionNames.get(section));
		header.setVisibility(isSectionStart(position) ? View.VISIBLE : View.GONE);
		// Backgrounds and text color are set on every bind so a recycled view follows the current
		// night mode.
		header.setBackgroundResource(isNightMode ? R.drawable.app_listitem_tag_bg_night : R.drawable.app_listitem_tag_bg);
		convertView.findViewById(R.id.car_brand_listview_item_layout).setBackgroundResource(
				isNightMode ? R.drawable.app_listview_item_bg_night : R.drawable.app_listview_item_bg);
		name.setTextColor(mContext.getResources().getColor(isNightMode ? R.color.app_listview_othertextcolor_night : R.color.black));
		Forum forum = mDatas.get(position);
		name.setText(forum == null ? "" : forum.getPname());
		return convertView;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Returns 0 for a negative position or an empty list; otherwise 2 when the row after
		// position starts a new section and 1 when it does not.
		if (position < 0 || getCount() == 0) {
			return 0;
		}
		// 下一行是新组的第一行时，当前组名被顶上去
		return isSectionStart(position + 1) ? 2 : 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// Uses the same lookup as getView, so the pinned name is the section of the first visible
		// row.
		int section = getSectionForPosition(position);
		TextView text = (TextView) header.findViewById(R.id.bbs_pinneredheaderlistview_head_text);
		text.setText(section < 0 ? "" : mSectionNames.get(section));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Runs only if this adapter is set as the list's scroll listener, and only a
		// PinnedHeaderListView gets the update.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
