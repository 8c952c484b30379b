/*
 * Write-only holder: four string fields with setters and no getters, filled from synced favorite
 * data.
 */
package cn.com.fentara.android.browser.model;

/**
 * 同步收藏的一项：favorateId 为收藏记录的 id，id 为被收藏的论坛/帖子/车系/车型的 id，url 为图片
 */
public class Favorate {

	private String favorateId;
	private String id;
	private String title;
	private String url;

	public void setFavorateId(String favorateId) {
		this.favorateId = favorateId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
