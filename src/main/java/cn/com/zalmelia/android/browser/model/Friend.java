/*
 * A bean for a friend entry, either followed or a fan, with every field a String defaulting to "".
 */
package cn.com.zalmelia.android.browser.model;

/**
 * 好友 (关注或粉丝)。
 */
public class Friend {

	private String id = "";
	private String name = "";
	private String avatarUrl = "";
	/**
	 * Counts are kept as strings, and Integer.parseInt("") throws NumberFormatException, so parse
	 * them with a guard for the "" default.
	 */
	private String attentionNum = "";
	private String fansNum = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getAttentionNum() {
		return attentionNum;
	}

	public void setAttentionNum(String attentionNum) {
		this.attentionNum = attentionNum;
	}

	public String getFansNum() {
		return fansNum;
	}

	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}
}
