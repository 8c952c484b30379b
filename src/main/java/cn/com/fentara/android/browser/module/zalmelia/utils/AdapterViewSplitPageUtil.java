/*
 * Drives page loading from list scrolling. A subclass gives the URL for a page number and fetches
 * and appends that page. This class tracks the page number and the row count at the last request.
 * Call setOnScrollListener once to attach the footer and the listener, and call resetPageNo when
 * the list starts again from page 1.
 */
package cn.com.fentara.android.browser.module.zalmelia.utils;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;

/**
 * 列表分页：滑到底部且还有数据时请求下一页（页码从 1 开始），上一页到达前不重复请求；
 * 列表条数达到总数后隐藏底部的加载中；快速滑动时暂停取图
 */
public abstract class AdapterViewSplitPageUtil {
	private int total;
	private int pageNo = 1;
	/** 请求下一页时列表的条数，条数变多说明那一页已经到了 */
	private int countAtRequest;
	private BaseAdapter adapter;
	private View footerView;
	private ImageFetcher imageFetcher;

	public AdapterViewSplitPageUtil(int total, BaseAdapter adapter, View footerView, ImageFetcher imageFetcher) {
		this.total = total;
		this.adapter = adapter;
		this.footerView = footerView;
		this.imageFetcher = imageFetcher;
	}

	/** 第 pageNo 页的数据地址 */
	protected abstract String calcJsonUrl(int pageNo);

	/** 请求并追加一页数据 */
	protected abstract void downJson(String jsonUrl);

	public void setOnScrollListener(ListView listView) {
		// The footer is added as a row that can't be selected. On older Android versions a footer
		// has to be added before setAdapter, so call this before the adapter is set.
		listView.addFooterView(footerView, null, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (imageFetcher != null) {
					imageFetcher.setPauseWork(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int count = adapter.getCount();
				footerView.setVisibility(count < total ? View.VISIBLE : View.GONE);
				// Requests a page only when rows remain, the list has grown since the last
				// request, and the last row is on screen. For example, with total 50 and 20 rows,
				// page 2 is requested once, and nothing more is requested until the adapter holds
				// more than 20 rows.
				if (count < total && count > countAtRequest && firstVisibleItem + visibleItemCount >= totalItemCount) {
					countAtRequest = count;
					pageNo++;
					downJson(calcJsonUrl(pageNo));
				}
			}
		});
	}

	public void resetPageNo() {
		pageNo = 1;
		countAtRequest = 0;
	}
}
