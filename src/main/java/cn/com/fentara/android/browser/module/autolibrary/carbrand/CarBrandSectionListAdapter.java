/*
 * Adapter for a PinnedHeaderListView: sections are rebuilt from runs of equal consecutive section
 * names whenever the data set changes, and one MySectionIndexer maps between positions and
 * sections for row headers, the pinned header and the letter bar. Rows load logos through an
 * optional ImageFetcher. Scroll callbacks move the pinned header and pause fetching while
 * flinging. Callers must call notifyDataSetChanged after editing dataList, or the sections go
 * stale.
 */
package cn.com.fentara.android.browser.module.autolibrary.carbrand;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarBrand.CarBrandB;
import cn.com.zalmelia.android.common.widget.sectionlist.MySectionIndexer;
import cn.com.zalmelia.android.common.widget.sectionlist.PinnedHeaderListView;

import java.util.ArrayList;

/**
 * 品牌列表适配器：同一字母的品牌相邻，每组第一行显示字母；详情浮层打开时选中的品牌高亮
 */
public class CarBrandSectionListAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		PinnedHeaderListView.PinnedHeaderAdapter, SectionIndexer {

	private final LayoutInflater inflater;
	/**
	 * The caller's list, not a copy; edits to it need notifyDataSetChanged.
	 */
	private final ArrayList<CarBrandB> dataList;
	private Context context;
	private ImageFetcher imageFetcher;
	/**
	 * -1 means no row is highlighted.
	 */
	private int selectItemPos = -1;
	private String[] sections;
	private SectionIndexer indexer;

	public CarBrandSectionListAdapter(LayoutInflater inflater, ArrayList<CarBrandB> dataList) {
		this.inflater = inflater;
		this.dataList = dataList;
		// Builds sections once up front so indexing works before any change notification.
		updateSections();
		// 数据变化后重新分组
		registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				updateSections();
			}
		});
	}

	/**
	 * Counts runs of equal consecutive sections, e.g. A,A,B,A gives sections A,B,A with counts
	 * 2,1,1, so a letter repeated apart forms two sections and getPositionbySection finds only the
	 * first run.
	 */
	private void updateSections() {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Integer> counts = new ArrayList<Integer>();
		for (CarBrandB brand : dataList) {
			int last = names.size() - 1;
			if (last >= 0 && names.get(last).equals(brand.getSection())) {
				counts.set(last, counts.get(last) + 1);
			} else {
				names.add(brand.getSection());
				counts.add(1);
			}
		}
		sections = names.toArray(new String[names.size()]);
		int[] c = new int[counts.size()];
		for (int i = 0; i < c.length; i++) {
			c[i] = counts.get(i);
		}
		// A fresh indexer replaces the old one; every section lookup below goes through it.
		indexer = new MySectionIndexer(sections, c);
	}

	public CarBrandSectionListAdapter setContext(Context context) {
		this.context = context;
		return this;
	}

	public CarBrandSectionListAdapter setSelectItemPosition(int position) {
		selectItemPos = position;
		return this;
	}

	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	/** 字母索引条上的字母对应的列表位置，没有该字母时返回 -1 */
	public int getPositionbySection(String section) {
		// Linear scan over sections; equals is case-sensitive, and the first matching run wins.
		for (int i = 0; i < sections.length; i++) {
			if (section.equals(sections[i])) {
				return getPositionForSection(i);
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so ids change whenever the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cache cache;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.car_brand_fragment_listview_item, parent, false);
			cache = new Cache();
			cache.header = (TextView) convertView.findViewById(R.id.car_brand_fragment_listview_header);
			cache.layout = convertView.findViewById(R.id.car_brand_fragment_listview_layout);
			cache.image = (ImageView) convertView.findViewById(R.id.car_brand_fragment_listview_image);
			cache.name = (TextView) convertView.findViewById(R.id.car_brand_fragment_listview_name);
			convertView.setTag(cache);
		} else {
			cache = (Cache) convertView.getTag();
		}
		CarBrandB brand = dataList.get(position);
		cache.header.setText(brand.getSection());
		// The header shows only on the row whose position is the start of its own section; if
		// sections start at 0 and 2, rows 0 and 2 show it and row 1 hides it.
		boolean first = position == getPositionForSection(getSectionForPosition(position));
		cache.header.setVisibility(first ? View.VISIBLE : View.GONE);
		cache.name.setText(brand.getName());
		// Resets the reused row to the default picture first, so it never keeps the previous
		// brand's logo while the new one loads.
		cache.image.setImageResource(R.drawable.app_thumb_default_80_60);
		// Without a fetcher or a logo url the row keeps the default picture.
		if (imageFetcher != null && brand.getLogo() != null && !"".equals(brand.getLogo())) {
			imageFetcher.loadImage(brand.getLogo(), cache.image);
		}
		// Highlight needs both the detail-panel flag on CarBrandFragment and a matching position;
		// with the panel closed no row is highlighted even if selectItemPos is set.
		boolean selected = CarBrandFragment.CAR_DETAIL_FRAGMENT_VISABLE && position == selectItemPos;
		cache.layout.setBackgroundResource(selected ? R.drawable.car_listview_item_select_bg : R.drawable.app_list_item_bg);
		// Text color is set only once setContext has supplied a Context; otherwise only the
		// background changes.
		if (context != null) {
			cache.name.setTextColor(context.getResources().getColor(selected ? R.color.car_listview_select : R.color.black));
		}
		return convertView;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Returns 0 for a negative position or an empty list, 2 for the last row before a
		// following section, and 1 otherwise.
		if (position < 0 || dataList.isEmpty()) {
			return 0;
		}
		// -1 from the indexer counts as no next section, so rows of the last section return 1;
		// with sections starting at 0 and 2, row 1 returns 2 and rows 0 and 2 return 1.
		int next = getPositionForSection(getSectionForPosition(position) + 1);
		return next != -1 && position == next - 1 ? 2 : 1;
	}

	/**
	 * alpha is ignored; only the section text of the row at position is set, so position must lie
	 * inside dataList.
	 */
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		((TextView) header.findViewById(R.id.car_brand_fragment_pinnedheaderlistview_header))
				.setText(dataList.get(position).getSection());
	}

	@Override
	public Object[] getSections() {
		// Delegates to the current indexer, which updateSections replaces on each data change.
		return indexer.getSections();
	}

	@Override
	public int getPositionForSection(int section) {
		return indexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return indexer.getSectionForPosition(position);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Other list types get no pinned-header update.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (imageFetcher != null) {
			// Fetching pauses only during a fling; touch scrolling and idle both set the flag
			// false and resume waiting tasks.
			imageFetcher.setPauseWork(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		}
	}

	/**
	 * View holder stored in each row's tag so reused rows skip findViewById.
	 */
	private static class Cache {
		TextView header;
		View layout;
		ImageView image;
		TextView name;
	}
}
