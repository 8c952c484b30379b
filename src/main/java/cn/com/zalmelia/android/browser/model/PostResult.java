/*
 * Holds one page of posts: page number, page size and total kept as strings, each empty by
 * default, plus the post list.
 */
package cn.com.zalmelia.android.browser.model;

import java.util.ArrayList;

/**
 * 一页帖子，分页数字按接口原样以文字保存。
 */
public class PostResult {

	private String pageNo = "";
	private String pageSize = "";
	private String total = "";
	private ArrayList<Posts> postList;

	public String getPageNo() {
		return pageNo;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public ArrayList<Posts> getPostList() {
		return postList;
	}

	public void setPostList(ArrayList<Posts> postList) {
		this.postList = postList;
	}

	/**
	 * Debug text in which a null list counts as 0 posts; for example pageNo "2", total "45" and 20
	 * posts give "PostResult[pageNo 2, total 45, 20 posts]".
	 */
	public String toString() {
		return "PostResult[pageNo " + pageNo + ", total " + total + ", "
				+ (postList == null ? 0 : postList.size()) + " posts]";
	}
}
