/*
 * Two-level holder for price search results: CarPrice keeps the manufacturer groups, each
 * CarPriceA keeps name, letter and its series, and CarPriceB items extend SectionListItem so a
 * section list can group them. Manufacturer photo and series id can be set but not read back.
 */
package cn.com.fentara.android.browser.model;

import cn.com.zalmelia.android.common.widget.sectionlist.SectionListItem;

import java.util.ArrayList;

/**
 * 按价格找车的结果：按厂商分组（CarPriceA），每组若干车系（CarPriceB）
 */
public class CarPrice {

	private ArrayList<CarPriceA> carPriceAList;

	/**
	 * Null until setCarPriceAList is called.
	 */
	public ArrayList<CarPriceA> getCarPriceAList() {
		return carPriceAList;
	}

	public void setCarPriceAList(ArrayList<CarPriceA> carPriceAList) {
		this.carPriceAList = carPriceAList;
	}

	/**
	 * 一个厂商
	 */
	public static class CarPriceA {

		/**
		 * Together with letter, the basis of each series' section text.
		 */
		private String manufacturerName;
		private String letter;
		private String photo;
		private ArrayList<CarPriceB> carPriceBList;

		public String getManufacturerName() {
			return manufacturerName;
		}

		public void setManufacturerName(String manufacturerName) {
			this.manufacturerName = manufacturerName;
		}

		public String getLetter() {
			return letter;
		}

		public void setLetter(String letter) {
			this.letter = letter;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public ArrayList<CarPriceB> getCarPriceBList() {
			return carPriceBList;
		}

		public void setCarPriceBList(ArrayList<CarPriceB> carPriceBList) {
			this.carPriceBList = carPriceBList;
		}
	}

	/**
	 * 一个车系，section 为"首字母 厂商名"
	 */
	public static class CarPriceB extends SectionListItem {

		private String id;
		private String name;
		private String photo;
		private String kind;
		/**
		 * Kept as display text, separate from the numeric bounds in CarPriceRange.
		 */
		private String priceRange;

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public String getKind() {
			return kind;
		}

		public void setKind(String kind) {
			this.kind = kind;
		}

		public String getPriceRange() {
			return priceRange;
		}

		public void setPriceRange(String priceRange) {
			this.priceRange = priceRange;
		}
	}
}
