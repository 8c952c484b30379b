/*
 * Backs a pinned-header list of forums grouped into runs of consecutive rows that share a letter.
 * The constructor and every data set change call updateTotalCount, which counts the runs, has
 * fillSections build parallel arrays of run letters and row counts, and wraps them in a
 * MySectionIndexer. getPositionForSection, getSectionForPosition and getPinnedHeaderState all read
 * that indexer. getView binds each row, shows its letter header only on the first row of a run,
 * and highlights the selected row while the layer is open. The object is also the scroll listener
 * that drives the pinned header and pauses image loads during flings, and the click listener that
 * forwards clicks to a linked listener.
 */
package cn.com.zalmelia.android.browser.module.bbs.adapter;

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
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.sectionlist.MySectionIndexer;
import cn.com.zalmelia.android.common.widget.sectionlist.PinnedHeaderListView;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.common.android.utils.BitmapDecoder;
import cn.com.fentara.common.android.utils.Logs;

import java.util.List;

/**
 * 车系适配器
 */
public class BBSCarSeriesBrandSectionListAdapter extends BaseAdapter implements
	AdapterView.OnItemClickListener,PinnedHeaderListView.PinnedHeaderAdapter,SectionIndexer,AbsListView.OnScrollListener {

    private static final String TAG = BBSCarSeriesBrandSectionListAdapter.class.getSimpleName(); 
	private List<? extends Forum> dataList;
	protected final LayoutInflater inflater;
	private AdapterView.OnItemClickListener linkedListener;
	/**
	 * Row index that setSelectItemBackgroundColor highlights; -1 matches no row, so nothing is
	 * highlighted until setSelectItemPosition is called.
	 */
	private int selectItemPos = -1;
	private int itemLayoutH;
	/**
	 * Highlighting of selectItemPos applies only while this is true; otherwise every row gets the
	 * plain day or night background.
	 */
	private boolean isOpened;
	private ImageFetcher imageFetcher;
	/**
	 * Number of letter runs. It sizes mSections and mCounts, so it must be recomputed before
	 * fillSections runs.
	 */
	private int mSectionCounts = 0;
	/**
	 * mSections[i] holds the letter of run i and mCounts[i] its row count, in list order.
	 */
	private String[] mSections;
	private int[] mCounts;
	private Context mContext;
	private SectionIndexer mIndexer;
	Drawable drawable;
	/**
	 * Placeholder decoded once in the constructor and scaled to the small list image dimensions;
	 * it stays null when no context was given.
	 */
	private Bitmap bitmap;
	private Resources mRes;
	public interface CarBrandSectionAdapterOnScrollListener {
		void onScroll();
	}
	/**
	 * Optional callback fired on scroll state changes; once it is set, every scroll state change
	 * also refreshes the list.
	 */
	private CarBrandSectionAdapterOnScrollListener onSrcollListener;
	
	public BBSCarSeriesBrandSectionListAdapter(LayoutInflater inflater,
			List<? extends Forum> datas, Context context) {

		dataList = datas;
		this.inflater = inflater;
		mContext = context;
		if (context != null){
			this.mRes = context.getResources();
		}
		if (context != null) {
			int resId;
			if (Env.isNightMode) {
				resId = R.drawable.app_thumb_default_80_60_night;
			} else {
				resId = R.drawable.app_thumb_default_80_60;
			}
			// Picks the night or day placeholder from the night-mode flag at construction time;
			// later mode switches do not decode it again.
			this.bitmap = BitmapDecoder.decodeBitmapFromResource(context.getResources(), resId,
					(int)context.getResources().getDimension(R.dimen.small_img_list_bg_w),
					(int)context.getResources().getDimension(R.dimen.small_img_list_bg_h));
		}
		// The observer field is already set here because field initialisers run before the
		// constructor body. From now on, notifyDataSetChanged rebuilds the sections.
		registerDataSetObserver(dataSetObserver);
		updateTotalCount();
	}
	
	/**
	 * Counts a new run each time a row's letter differs from the previous row's letter, and treats
	 * two null letters as equal; for example, letters A, A, B, C give 3. It is synchronized, like
	 * getCount and getItem.
	 */
	protected synchronized void updateTotalCount() {
		int count;
		String tempLetter = null;
		mSectionCounts = 0;
		if (null != dataList) {
			count = dataList.size();
			for (int i = 0; i < count; i++) {
				Forum data = dataList.get(i);
				if (!isTheSame(tempLetter, data.getLetter())) {
					mSectionCounts++;
					tempLetter = data.getLetter();
				}
			}
		}
		fillSections();
		// The indexer is rebuilt on every call, so it always wraps the arrays just filled.
		mIndexer = new MySectionIndexer(mSections, mCounts);
	}
	
	/**
	 * Fills each run's letter and row count in one pass. sectionCount is reset when a new run
	 * starts, except at row 0. It then counts from the old run's second row through the new run's
	 * first row, which equals the old run's length; the first run is never reset and subtracts its
	 * closing row instead. Trace A, B, B, C, C: at row 1 mCounts[0] = 2 - 1 = 1, at row 3
	 * mCounts[1] = 2, and the last row sets mCounts[2] = 1 + 1 = 2.
	 */
	private void fillSections() {
		mSections = new String[mSectionCounts];
		mCounts = new int[mSectionCounts];
		int count;
		if (null != dataList) {
			count = dataList.size();
			int index = 0;
			int sectionCount = 0;
			String temp = null;
			for (int i = 0; i < count; i++) {
				sectionCount++;
				String letter = dataList.get(i).getLetter();
				if (!isTheSame(temp, letter)) {
					temp = letter;
					mSections[index] = letter;
					if (index == 1) {
						mCounts[0] = sectionCount - 1;
					} else if (index != 0) {
						mCounts[index - 1] = sectionCount;
					}
					if (i != 0) {
						sectionCount = 0;
					}
					index++;
					if (i == count - 1) {
						// A run that starts on the last row holds only that row.
						mCounts[index - 1] = 1;
					}
				} else if (i == count - 1) {
					// The last row closes the open run. After a reset the +1 restores the run's first
					// row, which was counted before the reset; the first run is never reset.
					mCounts[index - 1] = index == 1 ? sectionCount : sectionCount + 1;
				}
			}
		}
	}
	
	private boolean isTheSame(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/**
	 * Returns the start row of the first run whose letter begins with paramString, skipping null
	 * or empty letters. When nothing matches it falls back to run 0. paramString must not be null.
	 */
	public int getPositionbySection(String paramString) {
		int state = 0;
		int l = mSections.length;
		for (int i = 0; i < l; i++) {
			if (mSections[i] != null
					&& !"".equals(mSections[i])
					&& paramString.equals(new StringBuilder().append(mSections[i].charAt(0)).toString())) {
				state = i;
				break;
			}
		}
		return getPositionForSection(state);
	}
	
	/**
	 * Only swaps the list. Sections are rebuilt when notifyDataSetChanged or
	 * notifyDataSetInvalidated reaches the registered observer, so call one of them after this.
	 */
	public BBSCarSeriesBrandSectionListAdapter setDataList(
			List<? extends Forum> list) {
		dataList = list;
		return this;
	}
	
	public BBSCarSeriesBrandSectionListAdapter setImageFetcher(
			ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
		return this;
	}
	public BBSCarSeriesBrandSectionListAdapter setLayerIsOpened(boolean isOpened) {
		this.isOpened = isOpened;
		return this;
	}

	public BBSCarSeriesBrandSectionListAdapter setSelectItemPosition(int selectItemPos) {
		this.selectItemPos = selectItemPos;
		return this;
	}

	@Override
	public synchronized int getCount() {
		return null != dataList ? dataList.size() : 0;
	}

	@Override
	public synchronized Object getItem(int position) {
		return (null != dataList ? dataList.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Maps each row one-to-one to its own position.
	 */
	protected Integer getLinkedPosition(int position) {
		return Integer.valueOf(position);
	}
	/**
	 * 设置Section的文本
	 */
	protected void setSectionText(String title,View v) {
		TextView text = (TextView)v.findViewById(R.id.car_brand_listview_header);
		text.setText(title);
	}
	/**
	 * Recycled views keep their child views in a Cache tag. Theme colours and the fetcher's
	 * loading image are reapplied on every bind, because a recycled row may have been styled under
	 * the other mode.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Cache cache;
		
		if (convertView == null) {
			cache = new Cache();
			convertView = inflater.inflate(R.layout.bbs_carseries_brand_listview_item, null);
			cache.header = (TextView) convertView.findViewById(R.id.car_brand_listview_header);
			cache.itemLayout = (RelativeLayout) convertView.findViewById(R.id.car_brand_listview_item_layout);
			cache.name = (TextView) convertView.findViewById(R.id.friends_item);
			cache.image = (RecyclingImageView) convertView.findViewById(R.id.car_brand_listview_image);
			convertView.setTag(cache);
		} else {
			cache = (Cache) convertView.getTag();
		}
		
		if (Env.isNightMode) {
			cache.header.setBackgroundResource(R.drawable.app_listitem_tag_bg_night);
			if (mRes != null) {
				cache.name.setTextColor(mRes.getColor(R.color.app_listview_othertextcolor_night));
			} 
			if (imageFetcher != null) {
				imageFetcher.setLoadingImage(R.drawable.car_brand_img_bg_night);
			}
		} else {
			cache.header.setBackgroundResource(R.drawable.app_listitem_tag_bg);
			if (mRes != null) {
				cache.name.setTextColor(mContext.getResources().getColor(R.color.black));
			}
			if (imageFetcher != null) {
				imageFetcher.setLoadingImage(R.drawable.car_brand_img_bg);
			}
		}
		
		if (null != dataList) {

			Forum me = (Forum) getItem(position);

			cache.header.setText(me.getLetter());

			String lable = me.getName();

			if (me.getName() != null)
				cache.name.setText(lable);
			else
				cache.name.setText("");

			String path = me.getLogo();
			
			Logs.d(TAG, (null == lable ? "[name]" : lable) + " " + 
					(null == path ? "[url]" : path));
			// Uses the fetcher for non-empty logo paths, otherwise the decoded placeholder. When
			// no placeholder could be decoded, it sets a day or night background resource instead.
			if (path != null && !"".equals(path) && imageFetcher != null) {
				imageFetcher.loadImage(path, cache.image);
			} else if (bitmap != null) {
				cache.image.setImageBitmap(bitmap);
			} else {
				if (Env.isNightMode) {
					cache.image.setBackgroundResource(R.drawable.car_brand_img_bg_night);
				} else {
					cache.image.setBackgroundResource(R.drawable.car_brand_img_bg);
				}
			}
			// Letter headers show only on a run's first row.
			setSectionVisible(position, me, cache.header);
		}
		setSelectItemBackgroundColor(position, cache);
		return convertView;
	}
	/**
	 * Records the row layout height the first time it reads nonzero. While the layer is open, the
	 * row at selectItemPos gets the selection background and the other rows get the plain one;
	 * while it is closed, every row gets the plain one.
	 */
	private void setSelectItemBackgroundColor(int position, Cache cache) {
		if(itemLayoutH == 0) {
			itemLayoutH = cache.itemLayout.getHeight();
		}
		if (isOpened) {
			if (position == selectItemPos) {
				drawable = cache.itemLayout.getBackground();
				if (drawable != null) {
					// Detaches the outgoing background's callback before it is replaced, so the
					// discarded drawable no longer calls back into this view.
					drawable.setCallback(null);
					drawable = null;
				}
				if (Env.isNightMode) {
					cache.itemLayout.setBackgroundResource(R.drawable.bbs_carseries_brand_list_select_night);
				} else {
					cache.itemLayout.setBackgroundResource(R.drawable.car_brand_list_select);
				}
			} else {
				setDayOrNightBg(cache);
			}
		} else {
			drawable = cache.itemLayout.getBackground();
			if (drawable != null) {
				drawable.setCallback(null);
				drawable = null;
			}
			setDayOrNightBg(cache);
		}
	}
	
	private void setDayOrNightBg(Cache cache) {
		if (Env.isNightMode) {
			cache.itemLayout.setBackgroundResource(R.drawable.app_listview_item_bg_night);
		} else {
			cache.itemLayout.setBackgroundResource(R.drawable.app_listview_item_bg);
		}
	}
	
	/**
	 * Compares each row with the previous row's letter; row 0 always shows its header. A negative
	 * position leaves the header's visibility unchanged.
	 */
	private void setSectionVisible(int position,Forum me,View v){
		if (position > 0) {
			Forum meLast = (Forum) getItem(position - 1);
			if (!isTheSame(me.getLetter(), meLast.getLetter())) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
		} else if (position == 0) {
			v.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The pinned header follows the first visible row; other list types are ignored.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Besides notifying the callback, this refreshes the list, which also rebuilds the
		// sections through the observer.
		if (onSrcollListener != null) {
			onSrcollListener.onScroll();
			notifyDataSetChanged();
		}
        if (imageFetcher == null) {
        	return;
        }
        // A fling pauses the fetcher's work, and idle or touch scrolling resumes it.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            	imageFetcher.setPauseWork(false);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            	imageFetcher.setPauseWork(false);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            	imageFetcher.setPauseWork(true);
                break;
            default:
                break;
        }
	}
	
	@Override
	public int getPositionForSection(int section) {
		return (mIndexer == null ? -1 : mIndexer.getPositionForSection(section));
	}
	
	@Override
	public int getSectionForPosition(int position) {
		return (mIndexer == null ? -1 : mIndexer.getSectionForPosition(position));
	}
	
	@Override
	public Object[] getSections() {
		// Without an indexer, a single empty section is reported, so callers still get a non-empty
		// array.
		return (mIndexer == null ? new String[] { "" } : mIndexer.getSections());
	}
	
	/**
	 * Returns 0 when there is no indexer or the position is negative, 2 when the row is the last
	 * of its run and a next run exists, and 1 otherwise. With run A on rows 0–1 and run B starting
	 * at row 2, row 1 sees the next section start at 2 and returns 2, while row 0 returns 1.
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		int state = 0;
		int realPosition = position;
		
		if (null != mIndexer) {
			if (realPosition >= 0) {
				int section = getSectionForPosition(realPosition);

				int nextSecPosition = getPositionForSection(section + 1);
				// A -1 from the indexer is treated as having no next run.
				if (nextSecPosition != -1 && realPosition == nextSecPosition - 1) {
					// last item of a section: header is pushed up
					state = 2;
				} else {
					// header is visible
					state = 1;
				}
			} else {
				state = 0;
			}
		}
		return state;
	}
	
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		if (dataList != null && dataList.size() > 0) {
			// Reads the letter of the given row, so position must be a valid row index.
			String headerValue = dataList.get(position).getLetter();
			TextView headerTextView = (TextView) header
					.findViewById(R.id.car_pinnedheaderlistview_header_text_padding15);
			headerTextView.setText(headerValue);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Clicks are forwarded only when a listener was set through setOnItemClickListener;
		// otherwise they are dropped.
		if (linkedListener != null) {
			linkedListener.onItemClick(parent, view, position, id);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		linkedListener = onItemClickListener;
	}
	
	/**
	 * View holder stored as the row's tag, so recycled rows skip the findViewById lookups.
	 */
	private class Cache {
		private TextView header; 
		private RelativeLayout itemLayout; 
		private RecyclingImageView image; 
		private TextView name; 
	}
	/**
	 * BaseAdapter数据集观察者
	 */
	private final DataSetObserver dataSetObserver = new DataSetObserver() {

		public void onChanged() {
			super.onChanged();
			updateTotalCount();
		}

		public void onInvalidated() {
			super.onInvalidated();
			updateTotalCount();
		}
	};

	public BBSCarSeriesBrandSectionListAdapter  setOnScrollListener(CarBrandSectionAdapterOnScrollListener onSrcollListener) {
		this.onSrcollListener = onSrcollListener;
		return this;
	}

}
