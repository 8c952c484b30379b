/*
 * A Serializable bean for a reply notice: who replied, when, what they wrote, and which topic and
 * floor it belongs to. It is filled through setters and read through getters with no logic in
 * between.
 */
package cn.com.zalmelia.android.browser.model;

import java.io.Serializable;

/**
 * 回复提醒。type 3 为评论回复，其他为帖子回复。Serializable: 以 "message" 在 Intent 中传递。
 */
public class MyMessage implements Serializable {

	/**
	 * This stays fixed so instances serialized with the same field layout deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id = "";
	/**
	 * type defaults to 0, which falls in the post reply case because only 3 marks a comment reply.
	 */
	private int type;
	/**
	 * face starts as null, unlike the other text fields, so callers must check for null.
	 */
	private String face;
	private String userName = "";
	private String userId = "";
	private String noticeId = "";
	/**
	 * createAt is a long time value; this class does no conversion.
	 */
	private long createAt;
	private String toReply = "";
	private String content = "";
	private String topicId = "";
	private String topicUrl = "";
	private String title = "";
	/**
	 * floorId is a String, while floor is an int defaulting to 0.
	 */
	private String floorId = "";
	private int floor;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public long getCreateAt() {
		return createAt;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}

	public String getToReply() {
		return toReply;
	}

	public void setToReply(String toReply) {
		this.toReply = toReply;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTopicUrl() {
		// Returns "" when no topic URL was set.
		return topicUrl;
	}

	public void setTopicUrl(String topicUrl) {
		this.topicUrl = topicUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFloorId() {
		return floorId;
	}

	public void setFloorId(String floorId) {
		this.floorId = floorId;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}
}
