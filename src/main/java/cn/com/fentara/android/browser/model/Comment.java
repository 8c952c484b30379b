/*
 * Plain holder for one comment: text fields, a support count, display flags for expansion and
 * group starts, and the quoted floors. Each floor in storeys is itself a Comment, so a floor may
 * carry its own fields and storeys.
 */
package cn.com.fentara.android.browser.model;

import java.util.ArrayList;

/**
 * 文章评论。storeys 是这条评论引用的楼层，离它最近的一层在前，location 为该楼层的序号；
 * hotComment / firstNew 标记"最热评论"和"最新评论"两组的第一条
 */
public class Comment {

	private String id;
	private String nickName;
	private String createTime;
	private String content;
	/**
	 * Floor kept as text, while location is the int position inside a quote chain.
	 */
	private String floor;
	private int support;
	private int location;
	/**
	 * Display state only, defaulting to collapsed.
	 */
	private boolean expand;
	private boolean hotComment;
	private boolean firstNew;
	/**
	 * Null when the comment quotes nothing; the setter keeps the caller's list.
	 */
	private ArrayList<Comment> storeys;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public int getSupport() {
		return support;
	}

	public void setSupport(int support) {
		this.support = support;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public boolean isHotComment() {
		return hotComment;
	}

	public void setHotComment(boolean hotComment) {
		this.hotComment = hotComment;
	}

	public boolean isFirstNew() {
		return firstNew;
	}

	public void setFirstNew(boolean firstNew) {
		this.firstNew = firstNew;
	}

	public ArrayList<Comment> getStoreys() {
		return storeys;
	}

	public void setStoreys(ArrayList<Comment> storeys) {
		this.storeys = storeys;
	}
}
