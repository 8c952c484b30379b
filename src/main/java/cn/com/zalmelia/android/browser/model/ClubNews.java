/*
 * A bean for one club post, holding topic, forum and author ids and names, flags, up to three
 * image URLs and a publish time in milliseconds. Text fields start as "", and ids, times and flags
 * start at 0 or false.
 */
package cn.com.zalmelia.android.browser.model;

/**
 * 车友会成员发的帖子 (车友会资讯)，pubTime 为毫秒。
 */
public class ClubNews {

	/**
	 * Ids are longs that default to 0 when never set.
	 */
	private long clubId;
	private long topicId;
	private String title = "";
	private long pubTime;
	private long forumId;
	private String forumName = "";
	private long authorId;
	private String authorName = "";
	private String authorAvatar = "";
	/**
	 * pick and recommend are separate flags, both false by default.
	 */
	private boolean pick;
	private boolean recommend;
	/**
	 * hasPic is set on its own; nothing here ties it to whether the image URLs are filled.
	 */
	private boolean hasPic;
	/**
	 * The three image URL slots are independent, and any of them can stay "".
	 */
	private String img1Url = "";
	private String img2Url = "";
	private String img3Url = "";
	private int contributionOilPoint;

	public void setClubId(long clubId) {
		this.clubId = clubId;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getPubTime() {
		return pubTime;
	}

	public void setPubTime(long pubTime) {
		this.pubTime = pubTime;
	}

	public long getForumId() {
		return forumId;
	}

	public void setForumId(long forumId) {
		this.forumId = forumId;
	}

	public String getForumName() {
		return forumName;
	}

	public void setForumName(String forumName) {
		this.forumName = forumName;
	}

	public long getAuthorId() {
		return authorId;
	}

	public void setAuthorId(long authorId) {
		this.authorId = authorId;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getAuthorAvatar() {
		return authorAvatar;
	}

	public void setAuthorAvatar(String authorAvatar) {
		this.authorAvatar = authorAvatar;
	}

	public boolean isPick() {
		return pick;
	}

	public void setPick(boolean pick) {
		this.pick = pick;
	}

	public void setRecommend(boolean recommend) {
		this.recommend = recommend;
	}

	public boolean isHasPic() {
		return hasPic;
	}

	public void setHasPic(boolean hasPic) {
		this.hasPic = hasPic;
	}

	/**
	 * Returns "" when the first image slot was never set.
	 */
	public String getImg1Url() {
		return img1Url;
	}

	public void setImg1Url(String img1Url) {
		this.img1Url = img1Url;
	}

	public String getImg2Url() {
		return img2Url;
	}

	public void setImg2Url(String img2Url) {
		this.img2Url = img2Url;
	}

	public String getImg3Url() {
		return img3Url;
	}

	public void setImg3Url(String img3Url) {
		this.img3Url = img3Url;
	}

	public void setContributionOilPoint(int contributionOilPoint) {
		this.contributionOilPoint = contributionOilPoint;
	}
}
