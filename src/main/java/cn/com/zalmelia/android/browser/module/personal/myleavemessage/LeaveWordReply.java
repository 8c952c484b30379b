/*
 * Holds a single reply to a message as a Serializable bean: its id, the replier's name and user
 * id, the content, a creation time and four image URLs. createAt is a boxed Long that stays null
 * until set, unlike the primitive time in the message bean, and replyUserId defaults to "" while
 * the other strings start as null.
 */
package cn.com.zalmelia.android.browser.module.personal.myleavemessage;

import java.io.Serializable;

public class LeaveWordReply implements Serializable {

	private static final long serialVersionUID = 1L;
	private String replyId;
	private String replyName;
	private String replyContent;
	/**
	 * Callers that unbox this value get a NullPointerException when it was never set.
	 */
	private Long createAt;
	private String image1big;
	private String image2big;
	private String image1small;
	private String image2small;
	private String replyUserId = "";

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replayId) {
		this.replyId = replayId;
	}
	
	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replayName) {
		this.replyName = replayName;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replayContent) {
		this.replyContent = replayContent;
	}

	public Long getCreateAt() {
		return createAt;
	}

	public void setCreateAt(Long createAt) {
		this.createAt = createAt;
	}

	
	public String getImage1big() {
		return image1big;
	}

	public void setImage1big(String image1big) {
		this.image1big = image1big;
	}

	public String getImage2big() {
		return image2big;
	}

	public void setImage2big(String image2big) {
		this.image2big = image2big;
	}

	public String getImage1small() {
		return image1small;
	}

	public void setImage1small(String image1small) {
		this.image1small = image1small;
	}

	public String getImage2small() {
		return image2small;
	}

	public void setImage2small(String image2small) {
		this.image2small = image2small;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}
	
}
