/*
 * Holds one result page of ProductItem entries with the total and pageCount numbers, all stored as
 * given and never derived from the list.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

public class ProductListView {

	private List<ProductItem> listViewDatas;
	private int total;
	private int pageCount;

	public List<ProductItem> getListViewDatas() {
		return listViewDatas;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getTotal() {
		return total;
	}

	public void setListViewDatas(List<ProductItem> listViewDatas) {
		this.listViewDatas = listViewDatas;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
