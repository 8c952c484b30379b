// Stand-in for the Mofang share SDK's share content (no registry serves it): holds what the app wants to share.
package com.imofan.android.develop.sns;

public class MFSnsShareContent {

	private String title;
	private String content;
	private String url;
	private String wapUrl;
	private String image;
	private String hideContent;
	private String qqWeiboHideContent;
	private String description;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setHideContent(String hideContent) {
		this.hideContent = hideContent;
	}

	public void setQqWeiboHideContent(String qqWeiboHideContent) {
		this.qqWeiboHideContent = qqWeiboHideContent;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return title + " " + url;
	}
}
