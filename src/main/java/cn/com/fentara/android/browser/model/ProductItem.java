/*
 * A product list entry that holds names, price, icon path, url and flags. Its identity is only the
 * int id: equals compares ids and hashCode returns the id, so items with the same id count as
 * duplicates in sets and as the same map key, even if other fields differ. Price is stored as a
 * primitive double but set through an Object parameter, and that parameter must be a Double.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

public class ProductItem {
	private List<String> items;
	private int hotNew;
	private int id;
	/**
	 * The field is named isUltrabook, so the bean accessors are isUltrabook() and setUltrabook().
	 */
	private boolean isUltrabook;

	/**产品新闻小图标路径**/
	private String idxPic;
	private String noPriceMsg;
	/**
	 * Primitive, so an item whose price was never set reads as 0.0 rather than null.
	 */
	private double price;
	private String shortName;
	private String url;

	/**
	 * Only ids are compared: two items with id 42 are equal even if their names or prices differ,
	 * and an object that is not a ProductItem (including null) is never equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ProductItem) {
			ProductItem ni = (ProductItem) o;
			return ni.id == id;
		}
		return false;
	}

	/**
	 * Returns the id itself, e.g. 42 hashes to 42, which keeps hashCode consistent with the
	 * id-only equals.
	 */
	@Override
	public int hashCode() {
		return id;
	}

	public int getHotNew() {
		return hotNew;
	}

	public int getId() {
		return id;
	}

	/**产品新闻小图标路径**/
	public String getIdxPic() {
		return idxPic;
	}

	public List<String> getItems() {
		return items;
	}

	public String getNoPriceMsg() {
		return noPriceMsg;
	}

	public double getPrice() {
		return price;
	}

	public String getShortName() {
		return shortName;
	}

	public String getUrl() {
		return url;
	}

	public boolean isUltrabook() {
		return isUltrabook;
	}

	public void setHotNew(int hotNew) {
		this.hotNew = hotNew;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**产品新闻小图标路径**/
	public void setIdxPic(String idxPic) {
		this.idxPic = idxPic;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

	public void setNoPriceMsg(String noPriceMsg) {
		this.noPriceMsg = noPriceMsg;
	}

	/**
	 * The argument is cast to Double and unboxed, so anything else, such as an Integer, throws
	 * ClassCastException, and null throws NullPointerException.
	 */
	public void setPrice(Object price) {
		this.price = (Double) price;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setUltrabook(boolean isUltrabook) {
		this.isUltrabook = isUltrabook;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
