/*
 * Holds one page of a product's article list: paging values kept as strings plus the list of
 * ListItemInfo entries. Only the list and the items' image and title can be read back; total,
 * paging, product id, channel and item id are write-only here.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

/**
 * 产品资讯列表
 */
public class ArticleInfomation {

	/**
	 * Paging numbers stay as text; nothing here converts or checks them.
	 */
	private String total;
	private String pageCount;
	private String pageNo;
	private String pageSize;
	private String productId;
	/**
	 * Null until setListItemInfo is called; the setter keeps the caller's list, not a copy.
	 */
	private List<ListItemInfo> listItemInfo;

	public void setTotal(String total) {
		this.total = total;
	}

	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public List<ListItemInfo> getListItemInfo() {
		return listItemInfo;
	}

	public void setListItemInfo(List<ListItemInfo> listItemInfo) {
		this.listItemInfo = listItemInfo;
	}

	/**
	 * 一条资讯
	 */
	public static class ListItemInfo {

		private String channel;
		private String id;
		private String image;
		private String title;

		public void setChannel(String channel) {
			this.channel = channel;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
