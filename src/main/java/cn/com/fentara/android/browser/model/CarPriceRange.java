/*
 * Plain holder for one price range: int min and max bounds, a title, and an index id that can be
 * set but not read back.
 */
package cn.com.fentara.android.browser.model;

/**
 * 一个价格区间（来自 price.config），min / max 为查询车系时的价格上下限
 */
public class CarPriceRange {

	private int indexId;
	private int min;
	private int max;
	private String title;

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
