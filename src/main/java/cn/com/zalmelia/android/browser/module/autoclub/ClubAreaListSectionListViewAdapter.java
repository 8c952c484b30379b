/*
 * Turns a list of City items into a sectioned list with pinned letter headers, using the same
 * two-pass run counting as the province adapter. updateTotalCount counts runs of consecutive equal
 * letters, fillSections records each run's letter and size, and a MySectionIndexer built from them
 * serves index and pinned-header queries. A DataSetObserver registered in the constructor reruns
 * this on each notifyDataSetChanged, including the one refreshData sends after storing the
 * selected city id. Each row shows the city name and marks the selected city with an indicator
 * image and blue text. Scrolling drives the pinned header, records the first visible row and
 * pauses image loading during flings.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.City;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.sectionlist.MySectionIndexer;
import cn.com.zalmelia.android.common.widget.sectionlist.PinnedHeaderListView;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.common.android.utils.BitmapDecoder;

import java.util.List;

public class ClubAreaListSectionListViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
	PinnedHeaderListView.PinnedHeaderAdapter, SectionIndexer, AbsListView.OnScrollListener {

	private static final String TAG = ClubAreaListSectionListViewAdapter.class.getSimpleName();

	protected final LayoutInflater inflater;
	
	private ImageFetcher imageFetcher;
	
	private Bitmap bitmap;
	
	private AdapterView.OnItemClickListener linkedListener;
	
	private List<? extends City> dataList = null;
	
	/**
	 * Id of the row to mark as selected; null or empty marks none. Set through refreshData.
	 */
	private String seclectedCityId;
	
	protected Integer getLinkedPosition(int position) {
		return position;
	}
	
	protected void setSectionText(String section, View sectionView) {
		TextView tv = (TextView) sectionView.findViewById(R.id.car_pinnedheaderlistview_header_text_padding20) ;
		tv.setText(section);
	}
	
	/**
	 * A null context skips the placeholder decode. Registering the observer before the first
	 * updateTotalCount means every later notifyDataSetChanged also rebuilds the sections.
	 */
	public ClubAreaListSectionListViewAdapter(LayoutInflater inflater,
			List<? extends City> dataList,Context context) {
		this.dataList = dataList;
		this.inflater = inflater;
		this.context = context;
		if(context!=null){
			int	defId =R.drawable.app_thumb_default_80_60;
			if(Env.isNightMode){
				defId=R.drawable.app_thumb_default_80_60_night;
			}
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
	 * Number of letter runs. It sizes mSections and mCounts, so updateTotalCount sets it before
	 * fillSections allocates them.
	 */
	private int mSectionCounts = 0;
	
	private String[] mSections;
	private int[] mCounts;
	private SectionIndexer mIndexer;
	
	private boolean isTheSame(String mPreviousLetter,String mCurrentLetter){
		return (mPreviousLetter == null ? mCurrentLetter == null :mPreviousLetter.equals(mCurrentLetter));
	}
	
	/**
	 * Records each run's letter and size in parallel arrays. The counter resets after a new
	 * section's first item is counted, so at the next opener it equals the size of the section
	 * just closed. The first section is never reset and is written as counter - 1. For letters
	 * A,B,B: B opens with counter 2, giving 1 for A; the last B closes with 1 + 1 = 2, so mCounts
	 * is [1,2].
	 */
	private void fillSections() {
		mSections = new String[mSectionCounts];
		mCounts = new int[mSectionCounts];
		int count = 0 ;
		if(dataList != null){
			count = dataList.size();
		}
		
		int newSectionIndex = 0;
		int newSectionCounts = 0;
		String previousSection = null;
		
		for (int i = 0; i < count; i++) {
			++newSectionCounts;
			
			String currentSection = dataList.get(i).getLetter();
			if(!isTheSame(previousSection, currentSection)){
				mSections[newSectionIndex] = currentSection;
				previousSection = currentSection;
				
				if(newSectionIndex == 1){
					mCounts[0] = newSectionCounts - 1 ;
				}else if(newSectionIndex != 0){
					mCounts[newSectionIndex-1] = newSectionCounts;
				}
				if(i != 0){
					newSectionCounts = 0;
				}
				newSectionIndex ++;
				// A new section on the last item holds only that item, so its size is 1.
				if(i == count -1){
					mCounts[newSectionIndex-1] = 1;
				}
			}else{
				// The final section's size is written here, adding back its opener unless it is
				// the first section, whose opener was already counted.
				if(i == count -1){
					mCounts[newSectionIndex-1] = newSectionCounts + (newSectionIndex == 1 ? 0 : 1);
				}
			}
		}
	}

	/**
	 * 列表分组统计
	 */
	private synchronized void updateTotalCount() {
		String mCurrentLetter = null;
		mSectionCounts = 0;
		// With a null dataList the loop never runs, leaving zero sections and empty arrays.
		int count = -1;
		if (dataList != null) {
			count = dataList.size();
		}
		for (int i = 0; i < count; i++) {
			City item = dataList.get(i);
			if (!isTheSame(mCurrentLetter, item.getLetter())) {
				mSectionCounts++;
				mCurrentLetter = item.getLetter();
			}
		}
		fillSections();
		mIndexer = new MySectionIndexer(mSections, mCounts);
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

	private Context context ;
	
	/**
	 * Rows are inflated once and reused, but because no holder is stored, the views are looked up
	 * again on every call. Background and colour are reset each time because a reused row may
	 * carry another row's selected styling.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		City bean = (City)getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bbs_carseries_list_listview_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.friends_item);
		ImageView imageview_selected = (ImageView) convertView.findViewById(R.id.imageview_selected);
		name.setText(bean.getCityName());
		if(Env.isNightMode){
			name.setTextColor(context.getResources().getColor(R.color.app_listview_othertextcolor_night));
			name.setBackgroundResource(R.drawable.app_listview_item_bg_night);
		}else{
			name.setTextColor(Color.BLACK);
			name.setBackgroundResource(R.drawable.app_listview_item_bg);
		}
		// The selected row is matched by city id, and a null or empty id selects nothing. The text
		// colour set here replaces the one set just above, except that night mode keeps it for
		// rows that are not selected.
		if(TextUtils.isEmpty(seclectedCityId) ||!seclectedCityId.equals(bean.getCityId())){
			imageview_selected.setVisibility(View.GONE);
			if(!Env.isNightMode){
				name.setTextColor(Color.BLACK);
			}
		}else{
			imageview_selected.setVisibility(View.VISIBLE);
			// Selected rows get the blue text in both day and night mode.
			name.setTextColor(Color.parseColor("#2a96e9"));
		}
		
		return convertView;
	}
	
	private void setSectionVisible(int position, Forum currentData, View v) {
	}
	
	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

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
	 * Returns 2 on the last row of a section, so the next header can push this one up, and 1 on
	 * other rows. Negative positions, or no indexer, give 0.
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
	 * position is a row index; the header shows that row's letter.
	 */
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		String title;
		if(dataList != null && dataList.size()>0){
			title = dataList.get(position).getLetter() ;
			TextView lSectionHeader = (TextView) header.findViewById(R.id.car_pinnedheaderlistview_header_text_padding20);
			lSectionHeader.setText(title);
		}
	}

	@Override
	public Object[] getSections() {
		if (mIndexer == null) {
			return new String[] {""};
		} else {
			return mIndexer.getSections();
		}
	}

	@Override
	public int getPositionForSection(int section) {
		if (mIndexer == null) {
			return -1;
		}
		return mIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (mIndexer == null) {
			return -1;
		}
		return mIndexer.getSectionForPosition(position);
	}
	
	/**
	 * Image loading pauses only during a fling and resumes on touch scrolling or idle.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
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
	 * Latest first visible row seen by onScroll, read back through getFirstVisibleItem.
	 */
	private int firstVisibleItem;
	 
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem ;
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}
	
	public int getFirstVisibleItem(){
		return firstVisibleItem;
	}

	private class Cache {
		private TextView header;
		private TextView name;
		private RecyclingImageView image;
		private TextView priceRange;
	}
	
	/**
	 * 当AdapterData数据发生变化时 计算总数以及归类信息
	 */

	private final DataSetObserver dataSetObserver = new DataSetObserver() {

		// Both callbacks rebuild the sections, so any data-change notification keeps the indexer
		// in step with dataList.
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
	 * Needs an exact match on the whole section name, unlike the province adapter's
	 * first-character match. With no match it returns the first row of section 0.
	 */
	public int getPositionbySection(String targetSection) {
		int sectionPos = 0;
		int length = mSections.length;
		for (int i = 0; i < length; i++) {
			if (targetSection.equals(mSections[i])) {
				sectionPos = i;
				break;
			}
		}
		
		return getPositionForSection(sectionPos);
	}
	
	/**
	 * Only swaps the list; the sections are rebuilt when notifyDataSetChanged runs, for example
	 * through refreshData.
	 */
	public ClubAreaListSectionListViewAdapter setDataList(
			List<City> dataList) {
		this.dataList = dataList;
		return this;
	}

	/**
	 * Stores the selection and refreshes the list; the refresh also rebuilds the sections through
	 * the observer.
	 */
	public void refreshData(String seclectedCityId) {
		this.seclectedCityId = seclectedCityId;
		notifyDataSetChanged();
	}
}
