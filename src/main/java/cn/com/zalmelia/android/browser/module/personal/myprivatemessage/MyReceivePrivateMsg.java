/*
 * Holds one received private message in plain fields filled through setters; only content,
 * createAt and senderId can be read back.
 */
package cn.com.zalmelia.android.browser.module.personal.myprivatemessage;

/**
 * 收到的私信，createAt 为毫秒。
 */
public class MyReceivePrivateMsg {

	private int id;
	private int accountId;
	/**
	 * Starts as an empty string, so a message whose content is never set shows no text instead of
	 * null.
	 */
	private String content = "";
	/**
	 * Stays 0 until setCreateAt is called.
	 */
	private long createAt;
	private int senderId;
	private int status;
	private int replyId;
	private int showStatus;

	public void setId(int id) {
		this.id = id;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateAt() {
		return createAt;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}

	public void setShowStatus(int showStatus) {
		this.showStatus = showStatus;
	}
}
