/*
 * A Serializable bean for a club activity. setStatus derives the status code from joined, the
 * current time and the three millisecond time points, and that code is then returned by getStatus
 * and printed by toString.
 */
package cn.com.zalmelia.android.browser.model;

import java.io.Serializable;

/**
 * 车友会活动。Serializable: 以 "ClubActive_bean" 在 Intent 中传递。时间均为毫秒。
 */
public class ClubActive implements Serializable {

	/**
	 * This stays fixed so instances serialized with the same field layout deserialize; changing
	 * the field layout changes the serialized form.
	 */
	private static final long serialVersionUID = 1L;

	private long clubId;
	private String clubName = "";
	private long activeId;
	private String title = "";
	private String content = "";
	private long createAt;
	private String createBy = "";
	private String money = "";
	private int adminType;
	/**
	 * imgUrl starts as null, unlike the other text fields, so callers must check for null.
	 */
	private String imgUrl;
	private String address = "";
	private String timeRange = "";
	private long signUpEndTime;
	private long startTime;
	private long endTime;
	private boolean joined;
	/**
	 * status starts as 4 and stays 4 until setStatus runs, and getStatus does not recompute it as
	 * time passes.
	 */
	private int status = 4;

	public long getClubId() {
		return clubId;
	}

	public void setClubId(long clubId) {
		this.clubId = clubId;
	}

	public String getClubName() {
		return clubName;
	}

	public void setClubName(String clubName) {
		this.clubName = clubName;
	}

	public long getActiveId() {
		return activeId;
	}

	public void setActiveId(long activeId) {
		this.activeId = activeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public int getAdminType() {
		return adminType;
	}

	public void setAdminType(int adminType) {
		this.adminType = adminType;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTimeRange() {
		return timeRange;
	}

	public void setTimeRange(String timeRange) {
		this.timeRange = timeRange;
	}

	public long getSignUpEndTime() {
		return signUpEndTime;
	}

	public void setSignUpEndTime(long signUpEndTime) {
		this.signUpEndTime = signUpEndTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public boolean isJoined() {
		return joined;
	}

	public void setJoined(boolean joined) {
		this.joined = joined;
	}

	/**
	 * 0 活动中, 1 已报名, 2 火热报名, 3 报名结束, 4 活动结束
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 由是否已报名、当前时间和三个时间点得出状态，须在其他字段都设置之后调用。
	 * 已结束的活动为 4；未结束时已报名为 1，已开始为 0，报名截止前为 2，否则为 3。
	 */
	public void setStatus() {
		// The time is read once so every comparison below uses the same instant.
		long now = System.currentTimeMillis();
		// The comparison is strict, so at exactly endTime the activity is not yet ended. An unset
		// endTime of 0 makes every real time later, which gives 4.
		if (now > endTime) {
			status = 4;
		} else if (joined) {
			status = 1;
		} else if (now >= startTime) {
			status = 0;
		} else if (now <= signUpEndTime) {
			status = 2;
		} else {
			status = 3;
		}
	}

	/**
	 * status is printed as last computed, not recomputed here.
	 */
	public String toString() {
		return "ClubActive[" + activeId + ", " + title + ", status " + status + "]";
	}
}
