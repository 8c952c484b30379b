/*
 * A mutable bean for the logged-in account, filled field by field through setters and printed by
 * toString. Text fields start as "" except sessionId and photoUrl, which start as null.
 */
package cn.com.zalmelia.android.browser.model;

/**
 * 登录帐号。type: 1 通行证, 2 新浪, 3 腾讯。serialId 为 "0" 或 "" 时没有认证车系。
 */
public class Account {

	private String userId = "";
	/**
	 * sessionId has no default, so it reads null until set, and callers must check for null.
	 */
	private String sessionId;
	private String displayName = "";
	/**
	 * photoUrl also starts as null rather than "".
	 */
	private String photoUrl;
	private String level = "";
	private int type;
	private boolean vip;
	private int fans;
	private int friends;
	/**
	 * Because serialId starts as "", a fresh Account counts as having no certified series.
	 */
	private String serialId = "";
	private String serialName = "";

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public void setFriends(int friends) {
		this.friends = friends;
	}

	public String getSerialId() {
		return serialId;
	}

	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}

	public String getSerialName() {
		return serialName;
	}

	public void setSerialName(String serialName) {
		this.serialName = serialName;
	}

	/**
	 * Only userId, displayName and type are printed; sessionId and the other fields are left out.
	 */
	public String toString() {
		return "Account[" + userId + ", " + displayName + ", type " + type + "]";
	}
}
