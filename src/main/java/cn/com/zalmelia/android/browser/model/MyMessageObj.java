/*
 * Holds one page of reply notifications: the page number, page size, total count and message list,
 * each filled through a setter.
 */
package cn.com.zalmelia.android.browser.model;

import java.util.ArrayList;

/**
 * 一页回复提醒，totalCount 为总页数。
 */
public class MyMessageObj {

	private int pageNo;
	private int pageSize;
	private int totalCount;
	/**
	 * Null until setMyMessages is called; the getter returns this same list object, so a caller's
	 * changes to it show here.
	 */
	private ArrayList<MyMessage> myMessages;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public ArrayList<MyMessage> getMyMessages() {
		return myMessages;
	}

	public void setMyMessages(ArrayList<MyMessage> myMessages) {
		this.myMessages = myMessages;
	}
}
