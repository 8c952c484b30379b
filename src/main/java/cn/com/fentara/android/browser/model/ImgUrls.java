/*
 * Pairs a large and a small image path as two independent strings that nothing links or checks.
 */
package cn.com.fentara.android.browser.model;

public class ImgUrls {
	private String bigPath;
	private String smallPath;

	public String getBigPath() {
		return bigPath;
	}

	public String getSmallPath() {
		return smallPath;
	}

	public void setBigPath(String bigPath) {
		this.bigPath = bigPath;
	}

	public void setSmallPath(String smallPath) {
		this.smallPath = smallPath;
	}
}
