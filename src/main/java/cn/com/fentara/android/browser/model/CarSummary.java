/*
 * Outer class only groups the nested CarSummaryItem; the item is Serializable so it can travel
 * inside CarVsSelect, while CarSummary itself is not.
 */
package cn.com.fentara.android.browser.model;

import java.io.Serializable;

/**
 * 车系综述
 */
public class CarSummary {

	/**
	 * 综述列表中的一款车型，header 为它所在分组的标题；isAdd 表示已加入对比
	 */
	public static class CarSummaryItem implements Serializable {

		/**
		 * Fixed version id for serialized copies of the item.
		 */
		private static final long serialVersionUID = 1L;

		private String header;
		private String name;
		private String price;
		private String quotedPrice;
		/**
		 * Changed when the model joins or leaves the comparison.
		 */
		private boolean isAdd;

		public String getHeader() {
			return header;
		}

		public CarSummaryItem setHeader(String header) {
			this.header = header;
			return this;
		}

		public String getName() {
			return name;
		}

		public CarSummaryItem setName(String name) {
			this.name = name;
			return this;
		}

		public String getPrice() {
			return price;
		}

		public CarSummaryItem setPrice(String price) {
			this.price = price;
			return this;
		}

		public String getQuotedPrice() {
			return quotedPrice;
		}

		public CarSummaryItem setQuotedPrice(String quotedPrice) {
			this.quotedPrice = quotedPrice;
			return this;
		}

		public boolean getIsAdd() {
			return isAdd;
		}

		/**
		 * Unlike the other setters this returns nothing, so it cannot be chained.
		 */
		public void setIsAdd(boolean isAdd) {
			this.isAdd = isAdd;
		}
	}
}
