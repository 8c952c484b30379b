/*
 * Two-level holder for the brand list: CarBrand keeps a total and the letter groups, each
 * CarBrandA keeps its index and its brands, and CarBrandB items extend SectionListItem so a
 * section list can group them. total and rowNum are write-only here.
 */
package cn.com.fentara.android.browser.model;

import cn.com.zalmelia.android.common.widget.sectionlist.SectionListItem;

import java.util.ArrayList;

/**
 * 车库品牌列表：按首字母分组（CarBrandA），每组若干品牌（CarBrandB）
 */
public class CarBrand {

	/**
	 * Set separately; not derived from or checked against the group lists.
	 */
	private int total;
	private ArrayList<CarBrandA> carBrandAList;

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<CarBrandA> getCarBrandAList() {
		return carBrandAList;
	}

	public void setCarBrandAList(ArrayList<CarBrandA> carBrandAList) {
		this.carBrandAList = carBrandAList;
	}

	/**
	 * 一个字母分组
	 */
	public static class CarBrandA {

		private String index;
		private int rowNum;
		private ArrayList<CarBrandB> carBrandBList;

		public String getIndex() {
			return index;
		}

		public void setIndex(String index) {
			this.index = index;
		}

		public void setRowNum(int rowNum) {
			this.rowNum = rowNum;
		}

		public ArrayList<CarBrandB> getCarBrandBList() {
			return carBrandBList;
		}

		public void setCarBrandBList(ArrayList<CarBrandB> carBrandBList) {
			this.carBrandBList = carBrandBList;
		}
	}

	/**
	 * 一个品牌，section 为它的首字母
	 */
	public static class CarBrandB extends SectionListItem {

		private String id;
		private String name;
		private String logo;
		/**
		 * Held apart from the section stored by SectionListItem; nothing here keeps the two equal.
		 */
		private String letter;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		/**
		 * Returns this so building and naming an item can be chained.
		 */
		public CarBrandB setName(String name) {
			this.name = name;
			return this;
		}

		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		public String getLetter() {
			return letter;
		}

		public void setLetter(String letter) {
			this.letter = letter;
		}
	}
}
