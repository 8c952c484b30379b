/*
 * Two-level holder for a brand's series: CarBrandDetail keeps the manufacturer groups, each
 * CarBrandDetailA keeps its name and series, and CarBrandDetailB items extend SectionListItem for
 * a section list. brandName and brandIntroduction can be set but not read back, and series id has
 * a setter only.
 */
package cn.com.fentara.android.browser.model;

import cn.com.zalmelia.android.common.widget.sectionlist.SectionListItem;

import java.util.ArrayList;

/**
 * 品牌下的车系：按厂商分组（CarBrandDetailA），每组若干车系（CarBrandDetailB）
 */
public class CarBrandDetail {

	/**
	 * Null until set; the setter keeps the caller's list.
	 */
	private ArrayList<CarBrandDetailA> carBrandDetailAList;

	public ArrayList<CarBrandDetailA> getCarBrandDetailAList() {
		return carBrandDetailAList;
	}

	public void setCarBrandDetailAList(ArrayList<CarBrandDetailA> carBrandDetailAList) {
		this.carBrandDetailAList = carBrandDetailAList;
	}

	/**
	 * 一个厂商
	 */
	public static class CarBrandDetailA {

		private String brandName;
		private String name;
		private String brandIntroduction;
		private ArrayList<CarBrandDetailB> carBrandDetailBList;

		public void setBrandName(String brandName) {
			this.brandName = brandName;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setBrandIntroduction(String brandIntroduction) {
			this.brandIntroduction = brandIntroduction;
		}

		public ArrayList<CarBrandDetailB> getCarBrandDetailBList() {
			return carBrandDetailBList;
		}

		public void setCarBrandDetailBList(ArrayList<CarBrandDetailB> carBrandDetailBList) {
			this.carBrandDetailBList = carBrandDetailBList;
		}
	}

	/**
	 * 一个车系，section 为厂商名；count 为 -1 的项是只有提示文字的占位行
	 */
	public static class CarBrandDetailB extends SectionListItem {

		private int id;
		/**
		 * Zero unless set; -1 marks a placeholder row, so readers should check it before treating
		 * the row as a real series.
		 */
		private int count;
		private String name;
		private String kind;
		/**
		 * Price range kept as display text, not as numbers.
		 */
		private String priceRange;
		private String photo;

		/**
		 * id, count and kind setters return this for chaining; name, priceRange and photo setters
		 * return nothing.
		 */
		public CarBrandDetailB setId(int id) {
			this.id = id;
			return this;
		}

		public int getCount() {
			return count;
		}

		public CarBrandDetailB setCount(int count) {
			this.count = count;
			return this;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getKind() {
			return kind;
		}

		public CarBrandDetailB setKind(String kind) {
			this.kind = kind;
			return this;
		}

		public String getPriceRange() {
			return priceRange;
		}

		public void setPriceRange(String priceRange) {
			this.priceRange = priceRange;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}
	}
}
