// Stand-in for the Mofang feedback SDK's message (no registry serves it): one feedback text or reply, its sender type and time.
package com.imofan.android.basic.feedback;

/**
 * userType 0 是用户自己发出的反馈，1 是客服的回复；timestamp 是秒数的字符串。
 */
public class MFFeedback {

	private String feedback;
	private int userType;
	private String timestamp;

	public MFFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getFeedback() {
		return feedback;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
