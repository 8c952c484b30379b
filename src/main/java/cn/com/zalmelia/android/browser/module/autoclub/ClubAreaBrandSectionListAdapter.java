/*
 * Turns a list of Province items into a sectioned list with a pinned letter header and a
 * fast-scroll index. A section is a run of consecutive items with the same letter, so a letter
 * that reappears later in the list starts a new section. updateTotalCount counts those runs,
 * fillSections writes each run's letter and size into parallel arrays, and a MySectionIndexer
 * built from the arrays answers every position/section query and the pinned-header state. A
 * DataSetObserver registered in the constructor reruns this work on each notifyDataSetChanged, so
 * setDataList alone does not rebuild the sections. Rows show the province name and can highlight
 * one selected position while the layer is open.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Province;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.sectionlist.MySectionIndexer;
import cn.com.zalmelia.android.common.widget.sectionlist.PinnedHeaderListView;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.common.android.utils.BitmapDecoder;

import java.util.List;

public class ClubAreaBrandSectionListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
	PinnedHeaderListView.PinnedHeaderAdapter, SectionIndexer, AbsListView.OnScrollListener {

	private static final String TAG = ClubAreaBrandSectionListAdapter.class.getSimpleName();

	protected final LayoutInflater inflater;
	
	private ImageFetcher imageFetcher;
	
	private Bitmap bitmap;
	
	private AdapterView.OnItemClickListener linkedListener;
	
	/**
	 * Row height, taken from the first row whose layout reports a non-zero height.
	 */
	private int itemLayoutH; 
	
	/**
	 * When false, every row gets the plain background and selectItemPos is ignored.
	 */
	private boolean isOpened;
	
	private int selectItemPos;
	
	private CarBrandSectionAdapterOnScrollListener onSrcollListener = null;

	private List<? extends Province> dataList = null;
	
	{
		// -1 matches no row, so nothing is highlighted until setSelectItemPosition is called.
		selectItemPos = -1;
	}
	
	protected Integer getLinkedPosition(int position) {
		return position;
	}
	
	protected void setSectionText(String section, View sectionView) {
		TextView tv = (TextView) sectionView.findViewById(R.id.car_brand_listview_header);
		tv.setText(section);
	}
	
	
	/**
	 * A null context leaves mRes, mContext and the placeholder bitmap unset. The observer is
	 * registered before the first updateTotalCount so that later notifyDataSetChanged calls keep
	 * the section arrays in step with dataList.
	 */
	public ClubAreaBrandSectionListAdapter(LayoutInflater inflater,
			List<? extends Province> dataList,Context context) {
		this.dataList = dataList;
		this.inflater = inflater;
		this.mContext = context;
		if(context!=null){
			mRes = context.getResources();
		}
		if(context!=null){
			int	defId =R.drawable.app_thumb_default_80_60;
			if(Env.isNightMode){
				defId=R.drawable.app_thumb_default_80_60_night;
			}
			// The placeholder is decoded at the small list image size, using the night variant if
			// night mode is on when the adapter is built.
			bitmap = BitmapDecoder.decodeBitmapFromResource(context.getResources(),
					defId, (int)context.getResources().getDimension(
							R.dimen.small_img_list_bg_w),
					(int)context.getResources().getDimension(
							R.dimen.small_img_list_bg_h));
		}
		this.registerDataSetObserver(dataSetObserver);
		updateTotalCount();
	}
	
	/**
	 * First pass: counts runs of equal consecutive letters, with null treated as a value of its
	 * own. That count sizes the arrays fillSections allocates, so it must be known before
	 * fillSections runs. For letters A,A,B,C,C it gives 3. Synchronized with getCount and getItem.
	 */
	protected synchronized void updateTotalCount() {
		String currentSection = null;
		mSectionCounts = 0;
		int count = 0;
		if (dataList != null) {
			count = dataList.size();
		}
		for (int i = 0; i < count; i++) {
			Province item = dataList.get(i);
			if (!isTheSame(currentSection, item.getLetter())) {
				mSectionCounts++;
				currentSection = item.getLetter();
			}
		}
		fillSections();
		mIndexer = new MySectionIndexer(mSections, mCounts);
	}

	/**
	 * Second pass. The running counter is reset to 0 right after a new section's first item is
	 * counted, so when the next section opens the counter equals the size of the section just
	 * closed. The first section is never reset and is written as counter - 1. Trace A,A,B,C,C: B
	 * opens with counter 3, giving 2 for A; C opens with counter 1, giving 1 for B; the last C
	 * closes C with 1 + 1 = 2, so mCounts is [2,1,2]. Empty data gives zero-length arrays.
	 */
	private void fillSections() {
		mSections = new String[mSectionCounts];
		mCounts = new int[mSectionCounts];
		int count = 0;
		if (dataList != null) {
			count = dataList.size();
		}

		int newSectionIndex = 0;
		int newSectionCounts = 0;
		String previousSection = null;

		for (int i = 0; i < count; i++) {
			++newSectionCounts;
			String currentSection = dataList.get(i).getLetter();
			if (!isTheSame(previousSection, currentSection)) {
				mSections[newSectionIndex] = currentSection;
				previousSection = currentSection;
				if (newSectionIndex == 1) {
					mCounts[0] = newSectionCounts - 1;
				} else if (newSectionIndex != 0) {
					mCounts[newSectionIndex - 1] = newSectionCounts;
				}
				if (i != 0) {
					newSectionCounts = 0;
				}
				newSectionIndex++;
				// A section that opens on the last item has no later section to write its size, so
				// it is set to 1 here; a single-item list gives [1].
				if (i == count - 1) {
					mCounts[newSectionIndex - 1] = 1;
				}
			} else {
				// A section's size is otherwise written only when the next section opens, so the
				// last section is closed here on the final item; the first section's opener is
				// already counted.
				if (i == count - 1) {
					mCounts[newSectionIndex - 1] = newSectionCounts + (newSectionIndex == 1 ? 0 : 1);
				}
			}
		}
	}

	/**
	 * Null-safe string equality; two nulls compare equal.
	 */
	private boolean isTheSame(String previousSection, String newSection) {
		if (previousSection == null) {
			return newSection == null;
		}
		return previousSection.equals(newSection);
	}
	
	/**
	 * Compares the target with only the first character of each non-empty section name and returns
	 * that section's first row. If nothing matches, it falls back to the first row of section 0.
	 */
	public int getPositionbySection(String targetSection) {
		int sectionPos = 0;
		int length = mSections.length;
		for (int i = 0; i < length; i++) {
			if (mSections[i] != null && !"".equals(mSections[i])) {
				if (targetSection.equals(mSections[i].charAt(0) + "")) {
					sectionPos = i;
					return getPositionForSection(sectionPos);
				}
			}
		}
		return getPositionForSection(sectionPos);
	}

	/**
	 * Only swaps the list; the section arrays are rebuilt when notifyDataSetChanged reaches the
	 * registered observer, so call that next.
	 */
	public ClubAreaBrandSectionListAdapter setDataList(
			List<? extends Province> dataList) {
		this.dataList = dataList;
		return this;
	}

	public ClubAreaBrandSectionListAdapter setImageFetcher(
			ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
		return this;
	}
	
	/**
	 * This flag and the selected position are read on the next getView, so the list must be
	 * refreshed after changing them.
	 */
	public ClubAreaBrandSectionListAdapter setLayerIsOpened(boolean isOpened)
	{
		this.isOpened = isOpened;
		return this;
	}

	public ClubAreaBrandSectionListAdapter setSelectItemPosition(int selectItemPos)
	{
		this.selectItemPos = selectItemPos ;
		return this;
	}

	@Override
	public synchronized int getCount() {
		return dataList != null ? dataList.size() : 0 ;
	}

	@Override
	public synchronized Object getItem(int position) {
		return dataList != null ? dataList.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled through a Cache holder stored as the view tag, so findViewById runs only
	 * for newly inflated rows. Each call resets the header background, the text colour and the
	 * fetcher's loading image for the current night-mode flag, because a recycled row may carry
	 * the other mode's styling.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cache cache;
		if (convertView == null) {
			cache = new Cache();
			convertView = inflater.inflate(R.layout.bbs_carseries_brand_listview_item, null);
			cache.header = (TextView) convertView.findViewById(R.id.car_brand_listview_header) ;
			cache.itemLayout = (RelativeLayout) convertView.findViewById(R.id.car_brand_listview_item_layout) ;
			cache.name = (TextView) convertView.findViewById(R.id.friends_item);
			cache.image = (RecyclingImageView) convertView.findViewById(R.id.car_brand_listview_image);
			convertView.setTag(cache);
		} else {
			cache = (Cache) convertView.getTag();
		}
		
		if(Env.isNightMode){
			cache.header.setBackgroundResource(R.drawable.app_listitem_tag_bg_night);
			if(mRes!=null){
				cache.name.setTextColor(mRes.getColor(R.color.app_listview_othertextcolor_night));
			}
			// The loading image is set on the adapter's single fetcher, not on this row, so it
			// applies to whatever the fetcher loads next.
			if(imageFetcher!=null){
				imageFetcher.setLoadingImage(R.drawable.car_brand_img_bg_night);
			}
		}else{
			cache.header.setBackgroundResource(R.drawable.app_listitem_tag_bg);
			if(mRes!=null){
				cache.name.setTextColor(mContext.getResources().getColor(R.color.black));
			}
			if(imageFetcher!=null){
				imageFetcher.setLoadingImage(R.drawable.car_brand_img_bg);
			}
		}

		if (dataList != null) {
			Province currentData = (Province) getItem(position);

			// 设置特征字母
			cache.header.setText(currentData.getLetter());

			/**
			 * 设置名称
			 */
			String logo = currentData.getProvName();
			// A null name leaves the recycled row's previous text in place.
			if (currentData.getProvName()!= null) 
			cache.name.setText(logo);
			setSectionVisible(position, currentData, cache.header);
		}
		
		setSelectItemBackgroundColor(position,cache);
		
		return convertView;
	}
	
	/**
	 * Highlights only the row at selectItemPos, and only while isOpened; every other row gets the
	 * day or night default background. Before a background is replaced, its callback is cleared so
	 * that it no longer refers back to the row view.
	 */
	private void setSelectItemBackgroundColor(int position,Cache cache){
		/**
		 * 展开状态下高亮选中项,其余项使用默认背景
		 * **/
		if(itemLayoutH==0){
			// getHeight() is 0 before the row is laid out, so this keeps retrying on later calls
			// until a real height is seen.
			itemLayoutH = cache.itemLayout.getHeight();
		}
		if (isOpened) {
			if (position == selectItemPos) {
				drawable = cache.itemLayout.getBackground();
				if (null != drawable) {
					drawable.setCallback(null);
					drawable = null;
				}
				if(Env.isNightMode){
					cache.itemLayout.setBackgroundResource(R.drawable.bbs_carseries_brand_list_select_night);
				}else{
					cache.itemLayout.setBackgroundResource(R.drawable.car_brand_list_select);
				}
			} else {
				setDayOrNightBg(cache);
			}
		} else {
			drawable = cache.itemLayout.getBackground();
			if (null != drawable) {
				drawable.setCallback(null);
				drawable = null;
			}
			setDayOrNightBg(cache);
		}
	}
	
	private Context mContext;
	
	private Resources mRes;
	
	private void setDayOrNightBg(Cache cache){
		if(Env.isNightMode){
			cache.itemLayout.setBackgroundResource(R.drawable.app_listview_item_bg_night);
		}else{
			cache.itemLayout.setBackgroundResource(R.drawable.app_listview_item_bg);
		}
	}
	
	/**
	 * Holds the background being replaced and is set back to null right after its callback is
	 * cleared.
	 */
	Drawable drawable;
	
	private void setSectionVisible(int position, Province currentData, View v) {
		if (position > 0) {
			Province lastData = (Province) getItem(position - 1);
			if (!currentData.getLetter().equals(lastData.getLetter())) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
		} else if (position == 0) {
			v.setVisibility(View.VISIBLE);
		}
		v.setVisibility(View.GONE);
	}

	/**
	 * Lets the pinned header follow the first visible row; other list types are ignored.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	/**
	 * When an external listener is set, every scroll state change notifies it and refreshes the
	 * list, which also reruns updateTotalCount through the observer. Image work pauses only during
	 * a fling and resumes on touch scrolling or idle.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(onSrcollListener!=null){
			onSrcollListener.onScroll();
			notifyDataSetChanged();
		}
		if(imageFetcher!=null){
			switch (scrollState) {
			// 停止滚动
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				imageFetcher.setPauseWork(false);
				break;
			// 开始滚动  
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				imageFetcher.setPauseWork(false);
				break;
			// 正在滚动
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				imageFetcher.setPauseWork(true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * View holder kept in each row's tag.
	 */
	private class Cache {
		private TextView header;
		private TextView name;
		private RecyclingImageView image;
		private RelativeLayout itemLayout;
	}

	/**
	 * Parallel arrays: mSections[i] is a section's letter and mCounts[i] is its number of rows;
	 * mSectionCounts is their length.
	 */
	private int mSectionCounts = 0;
	private String[] mSections;
	private int[] mCounts;
	private SectionIndexer mIndexer;

	/**
	 * Returns -1 when there is no indexer; getPinnedHeaderState treats -1 as "no next section".
	 */
	@Override
	public int getPositionForSection(int position) {
		if (mIndexer == null) {
			return -1;
		}
		return mIndexer.getPositionForSection(position);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (mIndexer == null) {
			return -1;
		}
		return mIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		if (mIndexer == null) {
			return new String[] {""};
		} else {
			return mIndexer.getSections();
		}
	}

	/**
	 * Returns 2 on the last row of a section, so the next header can push this one up, and 1 on
	 * other rows. If section 1 starts at row 2, row 1 gives 2 and row 0 gives 1. Negative
	 * positions give 0.
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		// 0: 隐藏, 1: 显示, 2: 被下一分组顶起
		if (mIndexer == null || position < 0) {
			return 0;
		} else {
			int realPosition = position;
			int section = getSectionForPosition(realPosition);
			int nextSectionPosition = getPositionForSection(section + 1);
			if (nextSectionPosition != -1
					&& realPosition == nextSectionPosition - 1) {
				return 2;
			}
			return 1;
		}
	}

	/**
	 * position is a row index, not a section index: the title is that row's letter, so position
	 * must be within dataList.
	 */
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		String title;
		if(dataList != null && dataList.size()>0){
			title = dataList.get(position).getLetter() ;
			TextView lSectionHeader = (TextView) header.findViewById(R.id.car_pinnedheaderlistview_header_text_padding15);
			lSectionHeader.setText(title);
		}
	}

	/**
	 * 当AdapterData数据发生变化时 计算总数以及归类信息
	 */

	private final DataSetObserver dataSetObserver = new DataSetObserver() {

		// Both callbacks rebuild the sections, so notifyDataSetChanged and
		// notifyDataSetInvalidated each keep the indexer in step with the data.
		@Override
		public void onChanged() {
			super.onChanged();
			updateTotalCount();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			updateTotalCount();
		}
	};

	/**
	 * Forwards clicks unchanged, position included, to the listener set by setOnItemClickListener,
	 * and does nothing if none is set.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (linkedListener != null) {
			linkedListener.onItemClick(parent, view, position, id);
		}
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener linkedListener) {
		this.linkedListener = linkedListener;
	}

	/**
	 * Called from onScrollStateChanged on each scroll state change.
	 */
	public interface CarBrandSectionAdapterOnScrollListener {
		public void onScroll();
	}
	
	public ClubAreaBrandSectionListAdapter setOnScrollListener(CarBrandSectionAdapterOnScrollListener onScrollListener){
		this.onSrcollListener = onScrollListener ;
		return this ;
	}
}
