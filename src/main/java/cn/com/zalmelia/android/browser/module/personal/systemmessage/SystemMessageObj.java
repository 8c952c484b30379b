/*
 * Holds one page of system notifications: page number, page size, page count, total and the
 * message list, each filled through a setter.
 */
package cn.com.zalmelia.android.browser.module.personal.systemmessage;

import java.util.ArrayList;

/**
 * 一页系统通知。
 */
public class SystemMessageObj {

	private int pageNo;
	private int pageSize;
	private int pageCount;
	private int total;
	/**
	 * Null until setMyMessages is called; the getter returns that same list object.
	 */
	private ArrayList<SystemMessage> myMessages;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<SystemMessage> getMyMessages() {
		return myMessages;
	}

	public void setMyMessages(ArrayList<SystemMessage> myMessages) {
		this.myMessages = myMessages;
	}
}
