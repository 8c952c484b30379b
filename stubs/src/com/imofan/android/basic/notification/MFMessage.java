// Stand-in for the Mofang push SDK's message (no registry serves it): one pushed message with its version and language filters.
package com.imofan.android.basic.notification;

public class MFMessage {

	private String msgId;
	private String msgContent;
	private long timeStamp;
	private String appVersion;
	private String osVersion;
	private String language;

	public MFMessage(String msgId, String msgContent, long timeStamp, String appVersion,
			String osVersion, String language) {
		this.msgId = msgId;
		this.msgContent = msgContent;
		this.timeStamp = timeStamp;
		this.appVersion = appVersion;
		this.osVersion = osVersion;
		this.language = language;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getLanguage() {
		return language;
	}
}
