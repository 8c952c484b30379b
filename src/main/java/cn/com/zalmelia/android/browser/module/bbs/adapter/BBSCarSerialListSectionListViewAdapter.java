/*
 * Shows Forum entries in a list grouped under letter headers, with a pinned header, a section
 * index and a highlighted selected row. Sections are runs of consecutive entries with equal
 * getLetter() values, so an unsorted list yields repeated letters. updateTotalCount counts the
 * runs and fillSections records each run's letter and size; both arrays then feed a
 * MySectionIndexer that backs the SectionIndexer and pinned-header methods. The adapter observes
 * itself, so each notifyDataSetChanged rebuilds the sections. As a scroll listener it pauses the
 * image fetcher during flings and keeps the pinned header in step with the top row.
 */
package cn.com.zalmelia.android.browser.module.bbs.adapter;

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
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.sectionlist.MySectionIndexer;
import cn.com.zalmelia.android.common.widget.sectionlist.PinnedHeaderListView;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.common.android.utils.BitmapDecoder;

import java.util.ArrayList;

public class BBSCarSerialListSectionListViewAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener, PinnedHeaderListView.PinnedHeaderAdapter, SectionIndexer,
        AbsListView.OnScrollListener {
    private static final String TAG = BBSCarSerialListSectionListViewAdapter.class.getSimpleName();

    private Context context;
    /**
     * Parallel to mCounts: the letter of each section in list order, with both arrays sized to
     * mSectionCounts.
     */
    private String[] mSections;
    private int[] mCounts;
    private int mSectionCounts = 0;
    private ArrayList<? extends Forum> dataList = null;
    protected final LayoutInflater inflater;
    private ImageFetcher imageFetcher;
    /**
     * Placeholder thumbnail decoded once in the constructor, sized by the list-image dimensions;
     * it stays null when no context is given.
     */
    private Bitmap bitmap;
    private AdapterView.OnItemClickListener linkedListener;
    private int firstVisibleItem;
    /**
     * Pid of the selected entry, set by refreshData and matched against getPid() in getView.
     */
    private String seriesId;

    public BBSCarSerialListSectionListViewAdapter(
            LayoutInflater inflateLayout,
            ArrayList<? extends Forum> list,
            Context context) {
        this.dataList = list;
        this.inflater = inflateLayout;
        this.context = context;
        if (context != null) {
            int resId = R.drawable.app_thumb_default_80_60;
            if (Env.isNightMode) {
                resId = R.drawable.app_thumb_default_80_60_night;
            }
            bitmap = BitmapDecoder.decodeBitmapFromResource(
                    context.getResources(),
                    resId,
                    (int) context.getResources().getDimension(R.dimen.small_img_list_bg_w),
                    (int) context.getResources().getDimension(R.dimen.small_img_list_bg_h));
        }
        // Registered before the first count so that later notifyDataSetChanged calls, including
        // the one from refreshData, rebuild the sections; the call below builds them for the
        // initial list.
        registerDataSetObserver(dataSetObserver);
        updateTotalCount();
    }

    /**
     * Null-safe equality: two null letters match, while a null and a non-null letter never do.
     */
    private boolean isTheSame(String lastSection, String currentSection) {
        return lastSection == null ? currentSection == null : lastSection
                .equals(currentSection);
    }

    // gen sections
    private void fillSections() {
        // Arrays are sized from mSectionCounts, so updateTotalCount must set it first; a null or
        // empty list leaves both arrays empty.
        mSections = new String[mSectionCounts];
        mCounts = new int[mSectionCounts];
        int count = 0;
        int size = 0;
        if (dataList != null) {
            size = dataList.size();
        }
        int total = 0;
        String lastSectionName = null;
        // Worked example for letters A,A,B,B,B,C: the start of B writes mCounts[0]=3-1=2 and
        // resets total, and the start of C, which is also the last item, writes mCounts[2]=1 and
        // mCounts[1]=3, giving [2,3,1]; for A,B,B the last-item branch writes mCounts[1]=1+1=2.
        for (int i = 0; i < size; i++) {
            total++;
            String sectionName = dataList.get(i).getLetter();
            if (!isTheSame(lastSectionName, sectionName)) {
                mSections[count] = sectionName;
                lastSectionName = sectionName;
                // A section's count is written only when the next section starts. The first count
                // drops the new section's item from total. The last section is written at the
                // final item, here or in the branch below.
                if (i == size - 1) {
                    mCounts[count] = 1;
                }
                if (count == 1) {
                    mCounts[0] = total - 1;
                } else if (count != 0) {
                    mCounts[count - 1] = total;
                }
                if (i != 0) {
                    total = 0;
                }
                count++;
            } else if (i == size - 1) {
                // 如果是最后一个了，总的需要1个; the first section is never reset, so it needs none
                mCounts[count - 1] = count == 1 ? total : total + 1;
            }
        }
    }

    // 更新分组数
    private synchronized void updateTotalCount() {
        mSectionCounts = 0;
        String lastSectionName = null;
        // With a null list the size stays -1, so the loop is skipped and zero sections are built.
        int size = -1;
        if (dataList != null) {
            size = dataList.size();
        }
        for (int i = 0; i < size; i++) {
            Forum hotSeries = dataList.get(i);
            String sectionName2 = hotSeries.getLetter();
            if (!isTheSame(lastSectionName, sectionName2)) {
                mSectionCounts++;
                lastSectionName = sectionName2;
            }
        }
        fillSections();
        // The index is rebuilt on every change instead of being updated, so it always matches the
        // current arrays.
        mIndexer = new MySectionIndexer(mSections, mCounts);
    }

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

    @Override
    public synchronized int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public synchronized Object getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list changes.
        return position;
    }

    protected Integer getLinkedPosition(int position) {
        return position;
    }

    protected void setSectionText(String section, View convertView) {
        TextView headerText = (TextView) convertView.findViewById(R.id.car_pinnedheaderlistview_header_text_padding20);
        headerText.setText(section);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // convertView's layout is reused, but its views are looked up again on every bind.
        Forum bean = (Forum) getItem(position);
        if (convertView == null) {
            view = inflater.inflate(R.layout.bbs_carseries_list_listview_item, null);
        } else {
            view = convertView;
        }
        TextView title = (TextView) view.findViewById(R.id.friends_item);
        ImageView imageViewSelected = (ImageView) view.findViewById(R.id.imageview_selected);
        title.setText(bean.getPname());
        // Theme colours are reapplied on every bind because a recycled row may still carry the
        // selection colour.
        if (Env.isNightMode) {
            title.setTextColor(context.getResources().getColor(R.color.app_listview_othertextcolor_night));
            title.setBackgroundResource(R.drawable.app_listview_item_bg_night);
        } else {
            title.setTextColor(Color.BLACK);
            title.setBackgroundResource(R.drawable.app_listview_item_bg);
        }

        // A row is selected when seriesId is non-empty and equals its pid; the check mark is then
        // shown and the title turns blue, otherwise the mark is hidden and the theme colour
        // restored.
        if (!TextUtils.isEmpty(seriesId) && seriesId.equals(bean.getPid())) {
            imageViewSelected.setVisibility(View.VISIBLE);
            title.setTextColor(Color.parseColor("#2a96e9"));
        } else {
            imageViewSelected.setVisibility(View.GONE);
            if (Env.isNightMode) {
                title.setTextColor(context.getResources().getColor(R.color.app_listview_othertextcolor_night));
            } else {
                title.setTextColor(Color.BLACK);
            }
        }

        return view;
    }

    private void setSectionVisible(int position, Forum currentData, View convertView) {
    }

    public void setImageFetcher(ImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
    }


    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view, int position, long id) {
        // Clicks are passed on only when a listener was set with setOnItemClickListener.
        if (linkedListener != null) {
            linkedListener.onItemClick(parent, view, position, id);
        }
    }

    /**
     * Set OnItemClickListener
     * 
     * @param linkedListener
     *            originListView has a OnItemClickListener,you may let the
     *            parameter = originListView original OnItemClickListener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener linkedListener) {
        this.linkedListener = linkedListener;
    }

    // headview@---------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 0 for a negative position or a missing index, 2 when position is the last row
        // before the next section starts, and 1 otherwise; e.g. if section 1 begins at 5, position
        // 4 yields 2.
        int realPosition = position;
        if (realPosition < 0 || mIndexer == null) {
            return 0;
        }
        // The header should get pushed up if the top item shown
        // is the last item in a section for a particular letter.
        int section = getSectionForPosition(realPosition);
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1
                && realPosition == nextSectionPosition - 1) {
            return 2;
        }
        return 1;
    }

    // 配置顶部的固定view数据
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        if (dataList != null && dataList.size() > 0) {
            // position indexes dataList directly, so it must lie within the list.
            String title = dataList.get(position).getLetter();
            TextView headerText = (TextView) header.findViewById(R.id.car_pinnedheaderlistview_header_text_padding20);
            headerText.setText(title);
        }
    }

    // 数据的索引，a-z
    private SectionIndexer mIndexer;

    @Override
    public Object[] getSections() {
        return mIndexer == null ? new String[] { "" } : mIndexer
                .getSections();
    }

    @Override
    public int getPositionForSection(int section) {
        return mIndexer == null ? -1 : mIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
    }

    // headview@---------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (imageFetcher != null) {
            switch (scrollState) {
                // Image fetching pauses only while the list flings, and resumes when the list is
                // idle or touch-scrolled.
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    imageFetcher.setPauseWork(false);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    imageFetcher.setPauseWork(false);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    imageFetcher.setPauseWork(true);
                default:
                    break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Stored for getFirstVisibleItem; the header is reconfigured only when the scrolling view
        // is a PinnedHeaderListView.
        this.firstVisibleItem = firstVisibleItem;
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    public int getFirstVisibleItem() {
        return firstVisibleItem;
    }

    /**
     * 描述：根据字母返回所选位置 .
     * @param section
     *            the section letter
     * @return the position of the section
     */
    public int getPositionbySection(String section) {
        // Linear search of mSections, where a letter that is not present falls back to section 0;
        // e.g. sections [A,B,C] with "B" give index 1 and then getPositionForSection(1).
        int sectionPos = 0;
        int size = mSections.length;
        for (int i = 0; i < size; i++) {
            if (section.equals(mSections[i])) {
                sectionPos = i;
                break;
            }
        }
        return getPositionForSection(sectionPos);
    }

    public BBSCarSerialListSectionListViewAdapter setDataList(ArrayList<Forum> bbsSerialBeanList) {
        // Does not rebuild the sections itself; they follow the new list on the next
        // notifyDataSetChanged, such as the one from refreshData.
        this.dataList = bbsSerialBeanList;
        return this;
    }

    public void refreshData(String seriesId) {
        // Notifying both redraws the rows with the new selection and, through the observer,
        // recomputes the sections.
        this.seriesId = seriesId;
        notifyDataSetChanged();
    }

    private class Cache {
        private TextView    header;
        private RecyclingImageView   image;
        private TextView    name;
        private TextView    priceRange;
    }
}
