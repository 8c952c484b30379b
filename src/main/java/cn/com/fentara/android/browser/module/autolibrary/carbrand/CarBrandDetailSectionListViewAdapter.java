/*
 * Adapter for a sectioned list of car brand detail rows, where each row's section string groups
 * consecutive rows under a pinned header. The constructor registers a data set observer on the
 * adapter itself, so every notifyDataSetChanged re-runs updateTotalCount. updateTotalCount counts
 * the runs of equal sections, fillSections records each run's label and length, and both arrays
 * are handed to a MySectionIndexer. The SectionIndexer and pinned header methods then answer from
 * that indexer. getView fills recycled row views and shows the in-row header only on the first row
 * of a section. onScroll lets a PinnedHeaderListView reposition its header.
 */
package cn.com.fentara.android.browser.module.autolibrary.carbrand;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarBrandDetail.CarBrandDetailB;
import cn.com.zalmelia.android.common.widget.sectionlist.MySectionIndexer;
import cn.com.zalmelia.android.common.widget.sectionlist.PinnedHeaderListView;
import cn.com.zalmelia.android.common.widget.sectionlist.PinnedHeaderListView.PinnedHeaderAdapter;
import cn.com.zalmelia.android.common.widget.sectionlist.SectionListItem;

import java.util.ArrayList;

public class CarBrandDetailSectionListViewAdapter extends BaseAdapter implements OnItemClickListener,
		PinnedHeaderAdapter,SectionIndexer,OnScrollListener{

	/**
	 * Supplied at construction and used to inflate every new row view in getView.
	 */
	protected  final  LayoutInflater inflater;
	private int mSectionCounts = 0;// Section个数
	private String[] mSections; // section数组.
	/**
	 * Row count of each section, indexed like mSections; the two arrays always have mSectionCounts
	 * entries.
	 */
	private int[] mCounts;
	private ArrayList< ? extends SectionListItem> dataList = null;
	/**
	 * Receives the clicks that onItemClick forwards; null means clicks are dropped.
	 */
	private AdapterView.OnItemClickListener linkedListener;
	/**
	 * Rebuilt by every updateTotalCount; the null checks below return fallbacks if it was never
	 * built.
	 */
	private SectionIndexer mIndexer;
	/**
	 * Must be set through setImageFetcher before any row with a non-empty photo URL is drawn,
	 * because getView calls it without a null check.
	 */
	private ImageFetcher imageFetcher;

	public interface CarBrandDetailSectionListAdapterInterface{
		View setGetView(int position, View convertView, ViewGroup parent);
	}

	/**
	 * Every element of dataList must be a CarBrandDetailB, since the section and row code casts to
	 * it.
	 */
	public CarBrandDetailSectionListViewAdapter(LayoutInflater inflater,
			ArrayList< ? extends SectionListItem> dataList) {
		this.dataList = dataList;
		this.inflater = inflater;
		// dataSetObserver is a field initializer, so it is already assigned here even though it is
		// declared further down the class.
		registerDataSetObserver(dataSetObserver);
		this.updateTotalCount();
		
	}
	/**
	 * Walks the list once, using j as a running row count; a section's length is written when the
	 * next section starts, and the final section's length is written at the last row. For A, A, B
	 * the loop writes mCounts[0] = 3 - 1 = 2 when B appears and mCounts[1] = 1 at the last row,
	 * giving {2, 1}. The first section subtracts one because j is not reset at i == 0.
	 */
	private void fillSections() {
        mSections = new String[mSectionCounts];
        mCounts = new int[mSectionCounts];
        int size = dataList.size();
        int i = 0;
        int j = 0;
        int k = 0;
        String str1 = null;
        while (i < size) {
            j++;
            // A null section is treated as a value in its own right by isTheSame, so a leading
            // null section differs from the initial str1 only if it is non-null.
            String str2 = ((CarBrandDetailB) dataList.get(i)).getSection();
            if (!isTheSame(str1, str2)) {
                this.mSections[k] = str2;
                if (k == 1)
                    this.mCounts[0] = (j - 1);
                else if (k != 0)
                    this.mCounts[(k - 1)] = j;
                k++;
                if (i != 0)
                    j = 0;
                if (i == size - 1)
                    this.mCounts[(k - 1)] = 1;
            }
            else if (i == size - 1) {
                this.mCounts[(k - 1)] = k == 1 ? j : (j + 1);
            }
            i++;
            str1 = str2;
        }
    }

    /**
     * Null-tolerant equality: two nulls match, and a null never matches a non-null string.
     */
    private boolean isTheSame(String section, String it) {
        if(section==null)
        	return it==null;
        return section.equals(it);
    }
	
	/**
	 * 设置标题是否可见
	 */
	private void setSectionVisible(int position,CarBrandDetailB carBrand,final View view){
		// A row shows its header when its section differs from the row above it. This call uses
		// equals on getSection, so it needs a non-null section.
		if(position>0){
			CarBrandDetailB lastSection = (CarBrandDetailB) getItem(position-1);
			if(!(carBrand.getSection().equals(lastSection.getSection()))){
				view.findViewById(R.id.car_brand_detail_fragment_listview_header).setVisibility(View.VISIBLE);
			}else{
				view.findViewById(R.id.car_brand_detail_fragment_listview_header).setVisibility(View.GONE);
			}
		}
		if(position==0){
			view.findViewById(R.id.car_brand_detail_fragment_listview_header).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Counts runs rather than distinct values, so a section that reappears after a different one
	 * is counted again. That keeps mSectionCounts equal to the number of labels fillSections
	 * writes.
	 */
	private synchronized void updateTotalCount() {
        String section = null;
        this.mSectionCounts = 0;
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
        	CarBrandDetailB item = (CarBrandDetailB) dataList.get(i);
            if (!isTheSame(section, item.getSection())) {
                this.mSectionCounts = (1 + this.mSectionCounts);
                section = item.getSection();
            }
        }
        fillSections();
        mIndexer = new MySectionIndexer(mSections, mCounts);
    }
	

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// position indexes dataList directly, so the header text is the section of the first
		// visible row.
		if(dataList!=null && dataList.size()>0){
			String section = dataList.get(position).getSection();
			TextView textView = (TextView) header.findViewById(R.id.car_brand_detail_fragment_pinnedheaderlistview_header);
	        textView.setText(section);
		}
	}

	@Override
	public synchronized int getCount() {
		return dataList.size();
	}

	@Override
	public synchronized Object getItem(int position) {
		return dataList != null ? dataList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		// Row views are recycled, and their child views are looked up once and kept in a Cache
		// stored as the view's tag.
		Cache cache;
	    if (convertView == null){
	    	cache = new Cache();
	    	convertView = inflater.inflate(R.layout.car_brand_detail_fragment_listview_item, null);
	    	cache.header = (TextView) convertView.findViewById(R.id.car_brand_detail_fragment_listview_header);
	    	cache.image = (ImageView) convertView.findViewById(R.id.car_brand_detail_fragment_listview_image);
	    	cache.name = (TextView) convertView.findViewById(R.id.car_brand_detail_fragment_listview_name);
	    	cache.kind = (TextView) convertView.findViewById(R.id.car_brand_detail_fragment_listview_kind);
	    	cache.priceRange = (TextView) convertView.findViewById(R.id.car_brand_detail_fragment_listview_pricerange);
	    	convertView.setTag(cache);
	    }else{
	    	cache = (Cache) convertView.getTag();
	    }
		
		if(dataList!=null && dataList.size()>0){
			CarBrandDetailB carBrand = (CarBrandDetailB)getItem(position);
		    cache.header.setText(carBrand.getSection());
		    
		    // Resets the image before the fetch so that a recycled row does not keep the previous
		    // brand's picture while the new one loads.
		    cache.image.setImageResource(R.drawable.app_thumb_default_80_60);
		    
		    String url = carBrand.getPhoto();
			if(url!=null && !"".equals(url))
				imageFetcher.loadImage(url, cache.image);
		    
            cache.name.setText(carBrand.getName());
            cache.kind.setText(carBrand.getKind());
            cache.priceRange.setText(carBrand.getPriceRange());
            setSectionVisible(position,carBrand,convertView);
		}

		return convertView;
	}
	/**
	 * View holder for one row; itemLayout is never assigned in getView.
	 */
	class Cache{
		RelativeLayout itemLayout;
    	TextView header;
    	ImageView image;
    	TextView name;
    	TextView kind;
    	TextView priceRange;
	}

	@Override
	public int getPositionForSection(int section) {
		return mIndexer == null ? -1 : mIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
	}

	@Override	
	public Object[] getSections() {
		return mIndexer == null ? new String[] { "" } : mIndexer.getSections();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(linkedListener != null)
			linkedListener.onItemClick(parent, view, position, id);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView)
		{
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	/**
	 * Replaces the list without rebuilding sections; the indexer is rebuilt only when
	 * notifyDataSetChanged reaches the registered observer.
	 */
	public CarBrandDetailSectionListViewAdapter setDataList(
			ArrayList<CarBrandDetailB> dataList) {
		this.dataList = dataList;
		return this;
	}
	
	protected void setSectionText(String str,View view){
		TextView textView = (TextView) view.findViewById(R.id.car_brand_detail_fragment_listview_header);
        textView.setText(str);
	}
	
	//数据集Observer
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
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

	protected Integer getLinkedPosition(int position) {
		return position;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Returns 0 for no header, 2 when this row is the last one of its section, so the next
		// header pushes it up, and 1 otherwise. With sections of lengths {2, 1}, row 1 returns 2
		// because the next section starts at 2.
		if (mIndexer == null || position < 0) {
			// No data, or we're out of range in the list view: header gone.
			return 0;
		} 
		// If this is the last item in the section, the header is pushed up
		int nextSectionPosition = getPositionForSection(getSectionForPosition(position)+1);
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1 ) {
			return 2;
		}
		// Otherwise, we need to make sure the header is visible.
		return 1;
	}
	
    /**
     * Linear search over the section labels. section must not be null, since equals is called on
     * it.
     */
    public int getPositionbySection(String section) {
        
        for (int i = 0; i < this.mSections.length; i++) {
          if (!section.equals(this.mSections[i])) {
            continue;
          } else
            return getPositionForSection(i);
        }
        // Unknown section falls back to the first one
        return getPositionForSection(0);
    }

	public void setImageFetcher(
			ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}
	
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.linkedListener = listener;
    }
}
