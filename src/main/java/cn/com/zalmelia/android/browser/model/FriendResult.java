/*
 * One page of a friend list, holding paging numbers as strings plus the list itself.
 */
package cn.com.zalmelia.android.browser.model;

import java.util.ArrayList;

/**
 * 一页好友。
 */
public class FriendResult {

	private String pageNo = "";
	private String pageSize = "";
	/**
	 * total is a string that defaults to ""; parse it with care.
	 */
	private String total = "";
	/**
	 * friendList is null until setFriendtList is called.
	 */
	private ArrayList<Friend> friendList;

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

	/**
	 * Returns the stored list itself, so changes made by the caller change this page.
	 */
	public ArrayList<Friend> getFriendList() {
		return friendList;
	}

	public void setFriendtList(ArrayList<Friend> friendList) {
		this.friendList = friendList;
	}
}
