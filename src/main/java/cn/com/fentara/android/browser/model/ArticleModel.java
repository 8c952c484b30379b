/*
 * Serializable record of getters and setters; every field, including the pages array, is
 * non-transient and so goes into the serialized form carried by the Intent. url43g can be set but
 * not read back.
 */
package cn.com.fentara.android.browser.model;

import java.io.Serializable;

/**
 * 资讯文章：由文章页的元数据解析而来，作为 Intent 参数传给评论页面
 */
public class ArticleModel implements Serializable {

	/**
	 * Fixed version id, kept while the field set stays compatible with copies already serialized.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String url;
	private String orgUrl;
	private String topicUrl;
	private String wapUrl;
	private String preView;
	/** 评论数 */
	private String total;
	private String url43g;
	/**
	 * Stored separately from pages; nothing here keeps it equal to pages.length.
	 */
	private int pageTotal;
	private String[] pages;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getOrgUrl() {
		return orgUrl;
	}

	public void setOrgUrl(String orgUrl) {
		this.orgUrl = orgUrl;
	}

	public String getTopicUrl() {
		return topicUrl;
	}

	public void setTopicUrl(String topicUrl) {
		this.topicUrl = topicUrl;
	}

	public String getWapUrl() {
		return wapUrl;
	}

	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}

	public String getPreView() {
		return preView;
	}

	public void setPreView(String preView) {
		this.preView = preView;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setUrl43g(String url43g) {
		this.url43g = url43g;
	}

	public int getPageTotal() {
		return pageTotal;
	}

	public void setPageTotal(int pageTotal) {
		this.pageTotal = pageTotal;
	}

	public String[] getPages() {
		return pages;
	}

	/**
	 * Keeps the caller's array, not a copy, so later edits to it show through getPages.
	 */
	public void setPages(String[] pages) {
		this.pages = pages;
	}
}
