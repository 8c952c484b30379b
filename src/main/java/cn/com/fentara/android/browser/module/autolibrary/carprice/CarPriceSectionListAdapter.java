/*
 * Adapts a flat list of car series rows, already ordered by section, for a pinned-header list with
 * a letter index. On creation and after every notify, the observer runs updateTotalCount, which
 * counts runs of equal sections. fillSections then records each run's name and size, and a
 * MySectionIndexer built from those arrays answers the section and position lookups. getView draws
 * each row and shows its header only where a new section begins, while onScroll and
 * configurePinnedHeader keep the pinned header text in step with the first visible row.
 */
package cn.com.fentara.android.browser.module.autolibrary.carprice;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarPrice;
import cn.com.zalmelia.android.common.widget.sectionlist.MySectionIndexer;
import cn.com.zalmelia.android.common.widget.sectionlist.PinnedHeaderListView;
import cn.com.zalmelia.android.common.widget.sectionlist.SectionListItem;

import java.util.ArrayList;

public class CarPriceSectionListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, PinnedHeaderListView.PinnedHeaderAdapter, SectionIndexer, AbsListView.OnScrollListener {
    /**
     * Receives the item clicks forwarded by onItemClick; it is null until setOnItemClickListener
     * is called.
     */
    private AdapterView.OnItemClickListener linkedListener;
    protected final LayoutInflater inflater;
    /**
     * Must not be null, because updateTotalCount and getCount call size() on it without a check.
     */
    private ArrayList<? extends SectionListItem> data = null;
    private int mSectionCounts = 0;
    private String[] mSections;
    private int[] mCounts;
    private SectionIndexer mIndexer;
    private ImageFetcher imageFetcher;
    // 数据变化时重新统计分组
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

    public CarPriceSectionListAdapter(LayoutInflater inflater, ArrayList<? extends SectionListItem> data) {
        this.data = data;
        this.inflater = inflater;
        registerDataSetObserver(dataSetObserver);
        updateTotalCount();

    }

    /**
     * Walks the rows once. last counts the rows since the previous boundary and is written to the
     * previous section's slot when a new section starts; because last is not reset at row 0, the
     * first section stores last - 1. Sections A, A, B, C, C give mCounts[0]=3-1=2 at row 2 and
     * mCounts[1]=1 at row 3. At the last row, still in C, they give mCounts[2]=1+1=2, so the
     * counts are 2, 1, 2, and a section that starts on the last row gets 1.
     */
    private void fillSections() {
        mSections = new String[mSectionCounts];
        mCounts = new int[mSectionCounts];
        String section = null;
        String preSection = null;
        int last = 0;
        int sectionIndex = 0;
        for (int i = 0, size = data.size(); i < size; i++) {
            last++;
            section = ((CarPrice.CarPriceB) data.get(i)).getSection();
            if (!isTheSame(preSection, section)) {
                mSections[sectionIndex] = section;
                if (sectionIndex == 1) {
                    mCounts[0] = last - 1;
                } else if (sectionIndex != 0) {
                    mCounts[sectionIndex - 1] = last;
                }
                if (i != 0) {
                    last = 0;
                }
                if (i == size - 1) {
                    mCounts[sectionIndex] = 1;
                }
                sectionIndex++;
            } else {
                if (i == size - 1) {
                    // Closes the open section at the last row. When only one section exists, last
                    // already includes row 0, so it is stored without adding 1; for A, A this
                    // gives 2.
                    mCounts[sectionIndex - 1] = sectionIndex == 1 ? last : last + 1;
                }
            }
            preSection = section;
        }
    }

    /**
     * Compares section names, treating null as equal to null.
     */
    private boolean isTheSame(String preItem, String nextItem) {
        return preItem == null ? nextItem == null : preItem.equals(nextItem);
    }

    /**
     * Shows the row's header at position 0 and wherever the row's section differs from the
     * previous row's, and hides it otherwise, so each section shows one header on its first row.
     */
    private void setSectionVisible(int position, CarPrice.CarPriceB item, View convertView) {
        if (position > 0) {
            CarPrice.CarPriceB before = (CarPrice.CarPriceB) getItem(position - 1);
            if (!item.getSection().equals(before.getSection())) {
                convertView.findViewById(R.id.car_price_fragment_right_listview_header).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.car_price_fragment_right_listview_header).setVisibility(View.GONE);
            }
        } else if (position == 0) {
            convertView.findViewById(R.id.car_price_fragment_right_listview_header).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void configurePinnedHeader(View pinnedView, int position, int alpha) {
        // Sets the pinned header text to the section of the given row, and does nothing when the
        // list is empty.
        if (data != null && data.size() > 0) {
            String section = data.get(position).getSection();
            TextView myView = (TextView) pinnedView.findViewById(R.id.car_price_fragment_pinnedheaderlistview_header);
            myView.setText(section);
        }
    }

    /**
     * Counts sections as runs of consecutive rows with the same section, so a section that
     * reappears after another one counts twice. It then rebuilds the arrays and the indexer.
     */
    private synchronized void updateTotalCount() {
        String preSection = null;
        mSectionCounts = 0;
        for (int i = 0, size = data.size(); i < size; i++) {
            CarPrice.CarPriceB data_i = (CarPrice.CarPriceB) data.get(i);
            if (!isTheSame(preSection, data_i.getSection())) {
                mSectionCounts++;
                preSection = data_i.getSection();
            }
        }
        fillSections();
        mIndexer = new MySectionIndexer(mSections, mCounts);
    }

    public synchronized int getCount() {
        return data.size();
    }

    public synchronized Object getItem(int position) {
        return data != null ? data.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    protected Integer getLinkedPosition(int position) {
        return position;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        int listPosition = position;
        if (mIndexer == null || listPosition < 0) {
            return 0;
        } else {
            // The header should get pushed up if the top item shown
            // is the last item in a section for a particular letter.
            int section = getSectionForPosition(listPosition);
            int nextSectionPosition = getPositionForSection(section + 1);
            if (nextSectionPosition != -1 && listPosition == nextSectionPosition - 1) {
                return 2;
            }
            return 1;
        }
    }

    public int getPositionForSection(int section) {
        return mIndexer == null ? -1 : mIndexer.getPositionForSection(section);
    }

    /**
     * Matches the given letter against the first character of each section name and returns that
     * section's first row. Without a match it falls back to section 0. It reads mSections, which
     * is set when the adapter is built.
     */
    public int getPositionbySection(String section) {

        int len = mSections.length;
        for (int i = 0; i < len; i++) {
            if (section.equals(mSections[i].charAt(0) + "")) {
                return getPositionForSection(i);
            }
        }
        return getPositionForSection(0);
    }

    public int getSectionForPosition(int position) {
        return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
    }

    public Object[] getSections() {
        return mIndexer == null ? new String[] { "" } : mIndexer.getSections();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cache cache;
        if (convertView == null) {
            cache = new Cache();
            convertView = inflater.inflate(R.layout.car_price_fragment_right_listview_item, null);
            cache.section = (TextView) convertView.findViewById(R.id.car_price_fragment_right_listview_header);
            cache.imageUrl = (ImageView) convertView.findViewById(R.id.car_price_fragment_right_listview_image);
            cache.name = (TextView) convertView.findViewById(R.id.car_price_fragment_right_listview_name);
            cache.kind = (TextView) convertView.findViewById(R.id.car_price_fragment_right_listview_kind);
            cache.priceRange = (TextView) convertView.findViewById(R.id.car_price_fragment_right_listview_pricerange);

            convertView.setTag(cache);
        } else {
            cache = (Cache) convertView.getTag();
        }
        if (data != null) {
            CarPrice.CarPriceB carPriceB = (CarPrice.CarPriceB) getItem(position);
            cache.section.setText(carPriceB.getSection());
            // Resets the image to the placeholder before any load, so a reused view does not keep
            // the previous row's picture. Rows with a null or empty photo keep the placeholder.
            cache.imageUrl.setImageResource(R.drawable.app_thumb_default_80_60);
            String imageUrl = carPriceB.getPhoto();
            if (imageUrl != null && !"".equals(imageUrl)) {
                imageFetcher.loadImage(imageUrl, cache.imageUrl);
            }
            cache.name.setText(carPriceB.getName());
            cache.kind.setText(carPriceB.getKind());
            cache.priceRange.setText(carPriceB.getPriceRange());
            setSectionVisible(position, carPriceB, convertView);
        }
        return convertView;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (linkedListener != null) {
            linkedListener.onItemClick(adapterView, view, position, l);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Replaces the list without recounting; the counts are rebuilt only when notifyDataSetChanged
     * reaches the observer.
     */
    public CarPriceSectionListAdapter setDataList(ArrayList<CarPrice.CarPriceB> dataList) {
        data = dataList;
        return this;
    }

    public CarPriceSectionListAdapter setImageFetcher(ImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
        return this;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        linkedListener = listener;
    }

    protected void setSectionText(String section, View convertView) {
        TextView text = (TextView) convertView.findViewById(R.id.car_price_fragment_right_listview_header);
        text.setText(section);
    }

    public interface CarPriceSectionListAdapterInterface {
        public View setGetView(int position, View convertView, ViewGroup parent);
    }

    class Cache {
        public TextView section;
        public ImageView imageUrl;
        public TextView name;
        public TextView kind;
        public TextView priceRange;
    }
}
