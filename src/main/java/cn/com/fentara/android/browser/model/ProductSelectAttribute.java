/*
 * A product filter attribute that can hold nested options of its own type in selects, which makes
 * a tree of filter groups and values. Each node carries ids, a name, a value with a superValue, a
 * count held as a String, and a mutable isSelect flag that starts false. Accessors only store and
 * return fields, so any selection rules, such as one choice per group, must be enforced by
 * callers.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

public class ProductSelectAttribute {

	private String criId;
	/**
	 * Kept as a String, so numeric use needs parsing by the caller.
	 */
	private String count;
	private String id;
	private String name;
	private String superValue;
	private String value;
	/**
	 * Null until set, so code that walks the tree must check for null before recursing.
	 */
	private List<ProductSelectAttribute> selects;
	/**
	 * Starts false for every new node and changes only through setSelect.
	 */
	private boolean isSelect = false;

	public String getCount() {
		return count;
	}

	public String getCriId() {
		return criId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<ProductSelectAttribute> getSelects() {
		return selects;
	}

	public String getSuperValue() {
		return superValue;
	}

	public String getValue() {
		return value;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setCriId(String criId) {
		this.criId = criId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public void setSelects(List<ProductSelectAttribute> selects) {
		this.selects = selects;
	}

	public void setSuperValue(String superValue) {
		this.superValue = superValue;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
