/*
 * Holds, in one shared instance, the current city plus the city and province lists parsed from a
 * location JSON response. Callers run parse first and then read the results through the getters,
 * which return null until a response has been parsed.
 */
package cn.com.zalmelia.android.browser.parser;

import cn.com.zalmelia.android.browser.model.City;
import cn.com.zalmelia.android.browser.model.Province;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvinceCityParser extends BaseParser {

	private static ProvinceCityParser instance = null;

	private List<Province> pros = null;
	private List<City> citys = null;
	private City selectedCity=null;

	private ProvinceCityParser() {
	}

	public static ProvinceCityParser getInstance() {
		// The instance is created on the first call and reused afterwards, so every caller reads
		// the values left by the most recent parse.
		if (instance == null) {
			instance = new ProvinceCityParser();
		}
		return instance;
	}

	public void parse(JSONObject obj) {
		if (!isError(obj)) {
			selectedCity = new City();
			selectedCity.setCityName(obj.optString("cityName"));
			selectedCity.setCityId(obj.optString("cityCode"));
			selectedCity.setProvName(obj.optString("provinceName"));
			selectedCity.setProvId(obj.optString("provinceId"));
			JSONArray jac = obj.optJSONArray("citys");
			// A response without "citys" leaves the list from an earlier parse in place, and the
			// "areas" block below follows the same rule for provinces.
			if (jac != null) {
				citys = new ArrayList<City>();
				for (int i = 0; i < jac.length(); i++) {
					JSONObject jo = jac.optJSONObject(i);
					City city = new City();
					city.setCityId(jo.optString("cityCode"));
					city.setCityName(jo.optString("cityName"));
					citys.add(city);
				}
			}
			JSONArray jaa = obj.optJSONArray("areas");
			if (jaa != null) {
				pros = new ArrayList<Province>();
				for (int i = 0; i < jaa.length(); i++) {
					JSONObject jo = jaa.optJSONObject(i);
					Province pro = new Province();
					pro.setProvId(jo.optString("areaCode"));
					pro.setProvName(jo.optString("areaName"));
					pros.add(pro);
				}
			}
		}
	}

	public List<City> getCitys() {
		return citys;
	}

	public List<Province> getPros() {
		return pros;
	}

	public City getSelectedCity() {
		return selectedCity;
	}
}
