/*
 * A bean for one city entry in the city chooser. Every field is a String defaulting to "".
 */
package cn.com.zalmelia.android.browser.model;

/**
 * 城市选择用的城市信息 (area_tree.config)：id 为地区 id，character 为所在字母分组。
 */
public class CityInfo {

	/**
	 * The id is kept as a string, so compare it with equals.
	 */
	private String id = "";
	private String city = "";
	private String cityIp = "";
	/**
	 * pro starts as "" and is set only through setPro.
	 */
	private String pro = "";
	private String character = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityIp() {
		return cityIp;
	}

	public void setCityIp(String cityIp) {
		this.cityIp = cityIp;
	}

	public String getPro() {
		return pro;
	}

	public void setPro(String pro) {
		this.pro = pro;
	}

	public void setCharacter(String character) {
		this.character = character;
	}
}
