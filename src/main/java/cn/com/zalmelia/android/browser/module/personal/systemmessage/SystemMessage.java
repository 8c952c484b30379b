/*
 * Holds one system notification: its content, creation time and type, each set and read through
 * accessors.
 */
package cn.com.zalmelia.android.browser.module.personal.systemmessage;

/**
 * 系统通知，content 为 HTML，createTime 为毫秒。
 */
public class SystemMessage {

	private String content = "";
	private long createTime;
	private MessageType type;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	/**
	 * A null type prints an empty name; for example, with no type and createTime 0 the result is
	 * "SystemMessage[, 0]".
	 */
	public String toString() {
		return "SystemMessage[" + (type == null ? "" : type.getName()) + ", " + createTime + "]";
	}
}
