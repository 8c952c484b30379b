/*
 * A bean for one city: province id and name, city id and name, plus extra text fields. Every field
 * is a String that starts as "".
 */
package cn.com.zalmelia.android.browser.model;

/**
 * 城市，属于一个省份 (Province.getCitys)。
 */
public class City {

	/**
	 * The ids are kept as strings, so compare them with equals rather than as numbers.
	 */
	private String provId = "";
	private String provName = "";
	private String cityId = "";
	private String cityName = "";
	/**
	 * cityIP starts as "" like the other fields.
	 */
	private String cityIP = "";
	private String letter = "";

	public String getProvId() {
		return provId;
	}

	public void setProvId(String provId) {
		this.provId = provId;
	}

	public String getProvName() {
		return provName;
	}

	public void setProvName(String provName) {
		this.provName = provName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCityIP(String cityIP) {
		this.cityIP = cityIP;
	}

	public String getLetter() {
		return letter;
	}
}
