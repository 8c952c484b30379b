/*
 * Plain data holder for one article row: string fields for link, id, title, image, date, summary,
 * tags and several counters, plus an int comment count, pinned position and type. Summary,
 * counter, click, 3d counters and type have setters but no getters, so they can be filled here but
 * not read back through this class.
 */
package cn.com.fentara.android.browser.model;

/**
 * 资讯列表中的一条文章
 */
public class ArticlListItem {

	private String url;
	private String id;
	private String title;
	private String image;
	private String pubDate;
	private String summary;
	private String tags;
	/**
	 * Counters are kept as raw text, not parsed into numbers.
	 */
	private String counter;
	private String viewCounter;
	private String clickCounter;
	private String click3dCounter;
	private String view3dCounter;
	/**
	 * Unlike the string counters, the comment count is held as an int.
	 */
	private int cmtCount;
	/** 置顶文章的位置，从 1 开始 */
	private int seq;
	/** 1 为置顶文章 */
	private int type;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setCounter(String counter) {
		this.counter = counter;
	}

	public String getViewCounter() {
		return viewCounter;
	}

	public void setViewCounter(String viewCounter) {
		this.viewCounter = viewCounter;
	}

	public void setClickCounter(String clickCounter) {
		this.clickCounter = clickCounter;
	}

	public void setClick3dCounter(String click3dCounter) {
		this.click3dCounter = click3dCounter;
	}

	public void setView3dCounter(String view3dCounter) {
		this.view3dCounter = view3dCounter;
	}

	public int getCmtCount() {
		return cmtCount;
	}

	public void setCmtCount(int cmtCount) {
		this.cmtCount = cmtCount;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setType(int type) {
		this.type = type;
	}
}
