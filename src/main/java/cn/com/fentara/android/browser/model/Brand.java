/*
 * Plain data holder for a brand: id, name, letter, and a recommended flag that can be set but not
 * read back here.
 */
package cn.com.fentara.android.browser.model;

/**
 * 产品库品牌。推荐品牌（tuiJian）的 letter 存的是品牌 logo 地址，其余品牌存的是首字母
 */
public class Brand {

	private String id;
	private String letter;
	private String name;
	/**
	 * Tells which meaning letter carries for this brand.
	 */
	private boolean tuiJian;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTuiJian(boolean tuiJian) {
		this.tuiJian = tuiJian;
	}
}
