/*
 * Holds one sent private message filled through setters; only content and createAt can be read
 * back, and MyPrivateSendMsgAdapter uses both.
 */
package cn.com.zalmelia.android.browser.module.personal.myprivatemessage;

/**
 * 发出的私信，createAt 为毫秒。
 */
public class MySendPrivateMsg {

	private int id;
	private int accountId;
	/**
	 * Starts as an empty string so the adapter never gets null text unless null is set.
	 */
	private String content = "";
	private long createAt;
	private int receiverId;

	public void setId(int id) {
		this.id = id;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	public String getContent() {
		return content;
	}

	public long getCreateAt() {
		return createAt;
	}
}
