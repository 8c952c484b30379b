/*
 * Generic list adapter base that keeps its items in its own ArrayList. Every constructor chains to
 * the Context one, which creates the list and inflater. Other constructors also copy in initial
 * items and remember a ListView or GridView for subclasses to use. None of the data methods call
 * notifyDataSetChanged, so callers must refresh the view themselves after changing data.
 */
package cn.com.zalmelia.android.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 带数据项的适配器基类
 */
public abstract class BaseDataAdapter<T> extends BaseAdapter {

    private static final String TAG = "BaseDataAdapter";

    /** 展示数据集 */
    private List<T> mDatas = null;

    /** ListView */
    protected ListView mListView = null;

    /** GridView */
    protected GridView mGridView = null;

    /** 图片加载器 */
    protected ImageFetcher mImageFetcher = null;

    /** 生成布局 */
    protected LayoutInflater mInflater = null;

    /** 触发跳转的上下文 */
    public Context mContext;

    /**
     * Every constructor reaches this one, so the list and inflater exist before any data method
     * runs.
     */
    public BaseDataAdapter(Context ctx) {
        mContext = ctx;
        init();
    }

    public BaseDataAdapter(Context ctx, ListView listView) {
        this(ctx);
        mListView = listView;
    }

    public BaseDataAdapter(Context ctx, GridView gridView) {
        this(ctx);
        mGridView = gridView;
    }

    /**
     * Items are copied into the adapter's own list instead of keeping the caller's list; a null
     * list leaves the adapter empty.
     */
    public BaseDataAdapter(Context ctx, List<T> datas) {
        this(ctx);
        if (null != datas) {
            clearData();
            addAll(datas);
        }
    }

    public BaseDataAdapter(Context ctx, List<T> datas, ListView listView) {
        this(ctx, datas);
        mListView = listView;
    }

    public BaseDataAdapter(Context ctx, List<T> datas, GridView gridView) {
        this(ctx, datas);
        mGridView = gridView;
    }

    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    /**
     * 设置图片加载器
     * 
     * @param fetcher
     */
    public void setImageFetcher(ImageFetcher fetcher) {
        mImageFetcher = fetcher;
    }

    private void init() {
        mDatas = new ArrayList<T>();
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return (mDatas != null ? mDatas.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end gives null, but a negative position still throws from
        // ArrayList.get.
        return (mDatas != null && position < mDatas.size() ? mDatas
                .get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    /**
     * 重置展示数据内容
     * 
     * @param datas
     */
    public void resetData(List<T> datas) {
        // Passing null empties the adapter, because addAll ignores null.
        clearData();
        addAll(datas);
    }

    public void addData(T data) {
        mDatas.add(data);
    }

    /**
     * The index must be between 0 and getCount() inclusive, or ArrayList throws.
     */
    public void addData(int index, T data) {
        mDatas.add(index, data);
    }

    public void clearData() {
        mDatas.clear();
    }

    public void addAll(List<T> datas) {
        if (null != datas) {
            mDatas.addAll(datas);
        }
    }

    public T getData(int position) {
        // A typed form of getItem with the same bounds rule.
        return (position < mDatas.size() ? mDatas.get(position) : null);
    }

    /**
     * 获取概览数据集
     * 
     * @return
     */
    public List<T> getDatas() {
        // The live internal list is returned, so changes made through it change what the adapter
        // shows.
        return mDatas;
    }

    public void remove(T obj) {
        // Only the first element equal to obj (by equals) is removed.
        mDatas.remove(obj);
    }

}
