/*
 * Converts JSON responses from the car price service into the app's model objects. It also holds
 * the request URLs and config file names the car library screens use. Each parser is a static
 * method that returns null for null JSON. Otherwise it returns a fresh model whose nested lists
 * mirror the JSON's two-level arrays: an outer group holding an inner list of entries. Missing
 * fields become empty strings or zero through the opt getters. The detail URLs are prefixes:
 * callers append a min/max price pair or a brand id.
 */
package cn.com.fentara.android.browser.module.autolibrary;

import cn.com.fentara.android.browser.model.CarBrand;
import cn.com.fentara.android.browser.model.CarBrand.CarBrandA;
import cn.com.fentara.android.browser.model.CarBrand.CarBrandB;
import cn.com.fentara.android.browser.model.CarBrandDetail;
import cn.com.fentara.android.browser.model.CarBrandDetail.CarBrandDetailA;
import cn.com.fentara.android.browser.model.CarBrandDetail.CarBrandDetailB;
import cn.com.fentara.android.browser.model.CarCondition;
import cn.com.fentara.android.browser.model.CarCondition.CarConditionA;
import cn.com.fentara.android.browser.model.CarCondition.CarConditionB;
import cn.com.fentara.android.browser.model.CarPrice;
import cn.com.fentara.android.browser.model.CarPrice.CarPriceA;
import cn.com.fentara.android.browser.model.CarPrice.CarPriceB;
import cn.com.fentara.android.browser.model.CarPriceRange;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarService {

	public static final String CAR_PRICE_URL = "http://mrobot.carsite.example/v3/price/getPriceList";

	public static final String CAR_BRAND_URL = "http://price.carsite.example/interface/iphone/brand_list.jsp";

	public static final String CAR_CONDITION_URL = "http://mrobot.carsite.example/v2/price/models/criterion";

	/**
	 * Prefix and separator of the price-filter URL: the minimum goes after the first part and the
	 * maximum after the second, e.g. "...minPrice=10&maxPrice=20".
	 */
	public static final String CAR_PRICE_DETAIL_URL1 = "http://mrobot.carsite.example/v3/price/getSerialListByPrice?minPrice=";

	public static final String CAR_PRICE_DETAIL_URL2 = "&maxPrice=";

	/**
	 * Callers append the brand id directly to this path, as the brand detail fragment does in
	 * reLoadData.
	 */
	public static final String CAR_BRAND_DETAIL_URL = "http://mrobot.carsite.example/v3/price/getSerialListByBrandId/";

	public static final String PRICE_CONFIG = "price.config";

	public static final String BRAND_CONFIG = "brand.config";

	public static final String CONDITION_CONFIG = "condition.config";

	public static final int CAR_VS_MAX_NUMN = 6;

	/**
	 * Builds a CarPrice from the "data" array. Each element becomes a CarPriceA for one
	 * manufacturer, and its "serials" array becomes that manufacturer's CarPriceB list. It returns
	 * null only for null input; a missing "data" array yields a CarPrice whose list was never set.
	 */
	public static CarPrice getCarPriceJsonData(JSONObject json) {

		CarPrice carPrice = null;

		if (json != null) {

			carPrice = new CarPrice();

			ArrayList<CarPriceA> carPriceAList = new ArrayList<CarPriceA>();
			CarPriceA carPriceA = null;

			JSONArray jArray = json.optJSONArray("data");

			if (jArray != null) {

				CarPriceB carPriceB = null;
				ArrayList<CarPriceB> carPriceBList = null;
				int length = jArray.length();

				for (int i = 0; i < length; i++) {

					JSONObject jo = jArray.optJSONObject(i);

					// Null elements are skipped, so the result can hold fewer groups than the JSON
					// array has entries.
					if (jo != null) {

						carPriceA = new CarPriceA();

						carPriceA.setManufacturerName(jo.optString("manufacturerName"));

						carPriceA.setLetter(jo.optString("letter"));

						carPriceA.setPhoto(jo.optString("photo"));

						JSONArray array = jo.optJSONArray("serials");

						if (array != null) {

							carPriceBList = new ArrayList<CarPrice.CarPriceB>();

							int len = array.length();

							for (int j = 0; j < len; j++) {

								JSONObject obj = array.optJSONObject(j);

								if (obj != null) {

									carPriceB = new CarPriceB();

									carPriceB.setId(obj.optString("id"));

									carPriceB.setName(obj.optString("name"));

									carPriceB.setPhoto(obj.optString("photo"));

									carPriceB.setKind(obj.optString("kind"));

									String priceRange = obj.optString("priceRange");
									// Drops the last character of a non-empty range, e.g. "12-20x"
									// becomes "12-20". The length check keeps an empty field from
									// reaching substring(0, -1), which would throw.
									carPriceB.setPriceRange(priceRange.length() == 0 ? "" : priceRange.substring(0, priceRange.length() - 1));

									// Each serial carries its group heading, letter then
									// manufacturer, e.g. letter "A" and manufacturer "Foo" give "A
									// Foo". A flattened list of serials can therefore still show
									// section headers.
									carPriceB.setSection(carPriceA.getLetter() + " " + carPriceA.getManufacturerName());

									carPriceBList.add(carPriceB);
								}
							}

							carPriceA.setCarPriceBList(carPriceBList);
						}

						carPriceAList.add(carPriceA);
					}

					// This runs once per element, so the same growing list is set again each time.
					// An empty "data" array leaves the list unset.
					carPrice.setCarPriceAList(carPriceAList);
				}
			}
		}

		return carPrice;
	}

	/**
	 * Reads the "data" array into flat price-range entries with an index, bounds and title;
	 * numeric fields missing from an element become 0. Null input gives null, while a missing or
	 * empty array gives an empty list.
	 */
	public static ArrayList<CarPriceRange> getCarPriceRangeJsonData(JSONObject json) {

		ArrayList<CarPriceRange> carPriceRangeList = null;

		if (json != null) {

			carPriceRangeList = new ArrayList<CarPriceRange>();
			CarPriceRange carPriceRange = null;

			JSONArray jArray = json.optJSONArray("data");

			if (jArray != null) {

				int length = jArray.length();

				for (int i = 0; i < length; i++) {

					JSONObject jo = jArray.optJSONObject(i);

					if (jo != null) {

						carPriceRange = new CarPriceRange();

						carPriceRange.setIndexId(jo.optInt("indexId"));

						carPriceRange.setMax(jo.optInt("max"));

						carPriceRange.setMin(jo.optInt("min"));

						carPriceRange.setTitle(jo.optString("title"));

						carPriceRangeList.add(carPriceRange);
					}
				}
			}
		}

		return carPriceRangeList;
	}

	/**
	 * Builds a CarBrand from the top-level "total" and the "sections" array. Each section (an
	 * index string and a row count) holds a "brands" array that becomes its CarBrandB list.
	 */
	public static CarBrand getCarBrandJsonData(JSONObject json) {

		CarBrand carBrand = null;

		if (json != null) {

			carBrand = new CarBrand();

			carBrand.setTotal(json.optInt("total"));

			ArrayList<CarBrandA> carBrandAList = new ArrayList<CarBrandA>();

			CarBrandA carBrandA = null;

			JSONArray jArray = json.optJSONArray("sections");

			if (jArray != null) {

				int length = jArray.length();

				for (int i = 0; i < length; i++) {

					JSONObject jo = jArray.optJSONObject(i);

					if (jo != null) {

						carBrandA = new CarBrandA();

						carBrandA.setIndex(jo.optString("index"));

						carBrandA.setRowNum(jo.optInt("rowNum"));

						JSONArray array = jo.optJSONArray("brands");

						if (array != null) {

							ArrayList<CarBrandB> carBrandBList = new ArrayList<CarBrandB>();

							CarBrandB carBrandB = null;

							int len = array.length();

							for (int l = 0; l < len; l++) {

								JSONObject obj = array.optJSONObject(l);

								if (obj != null) {

									carBrandB = new CarBrandB();

									carBrandB.setId(obj.optString("id"));

									carBrandB.setName(obj.optString("name"));

									carBrandB.setLogo(obj.optString("logo"));

									// Section and letter both take the "letter" field, so each
									// brand is grouped under its own initial.
									carBrandB.setSection(obj.optString("letter"));

									carBrandB.setLetter(obj.optString("letter"));

									carBrandBList.add(carBrandB);
								}
							}

							carBrandA.setCarBrandBList(carBrandBList);
						}

						carBrandAList.add(carBrandA);
					}

					// As in the price parser, this is set once per section with the same list, and
					// it stays unset when "sections" is empty.
					carBrand.setCarBrandAList(carBrandAList);
				}
			}
		}

		return carBrand;
	}

	/**
	 * Parses a brand's manufacturers: each one becomes a CarBrandDetailA, and its serials become
	 * CarBrandDetailB entries. The manufacturer list is set once after the loop, and only when the
	 * "manufacturers" array exists.
	 */
	public static CarBrandDetail getCarBrandDetailJsonData(JSONObject json) {

		CarBrandDetail carBrandDetail = null;

		if (json != null) {

			carBrandDetail = new CarBrandDetail();
			CarBrandDetailA carBrandDetailA = null;
			ArrayList<CarBrandDetailA> carBrandDetailAList = new ArrayList<CarBrandDetail.CarBrandDetailA>();

			JSONArray jArray = json.optJSONArray("manufacturers");

			if (jArray != null) {

				int length = jArray.length();
				JSONObject jo = null;

				for (int i = 0; i < length; i++) {

					carBrandDetailA = new CarBrandDetailA();

					jo = jArray.optJSONObject(i);

					carBrandDetailA.setBrandName(jo.optString("brandName"));

					carBrandDetailA.setName(jo.optString("name"));

					carBrandDetailA.setBrandIntroduction(jo.optString("brandIntroduction"));

					JSONArray array = jo.optJSONArray("serials");

					if (array != null) {

						CarBrandDetailB carBrandDetailB = null;
						ArrayList<CarBrandDetailB> carBrandDetailBList = new ArrayList<CarBrandDetail.CarBrandDetailB>();

						JSONObject obj = null;

						int len = array.length();

						for (int j = 0; j < len; j++) {

							obj = array.optJSONObject(j);

							if (obj != null) {

								carBrandDetailB = new CarBrandDetailB();

								// Serials are tagged with their manufacturer's name, so the
								// fragment can flatten them into one list and still group them by
								// section.
								carBrandDetailB.setSection(carBrandDetailA.getName());

								carBrandDetailB.setId(obj.optInt("id"));

								carBrandDetailB.setName(obj.optString("name"));

								carBrandDetailB.setKind(obj.optString("kind"));

								String priceRange = obj.optString("priceRange");
								// Same trimming as the price list: a non-empty range loses its
								// final character, and an empty one stays empty.
								carBrandDetailB.setPriceRange(priceRange.length() == 0 ? "" : priceRange.substring(0, priceRange.length() - 1));

								carBrandDetailB.setPhoto(obj.optString("photo"));

								carBrandDetailB.setCount(obj.optInt("count"));

								carBrandDetailBList.add(carBrandDetailB);
							}
						}

						carBrandDetailA.setCarBrandDetailBList(carBrandDetailBList);
					}

					carBrandDetailAList.add(carBrandDetailA);
				}

				carBrandDetail.setCarBrandDetailAList(carBrandDetailAList);
			}
		}

		return carBrandDetail;
	}

	/**
	 * Reads the "criterion" array into filter groups, each with a name and value. Each group holds
	 * its "cris" options as name/value pairs.
	 */
	public static CarCondition getCarConditionJsonData(JSONObject json) {

		CarCondition carCondition = null;

		if (json != null) {

			carCondition = new CarCondition();

			CarConditionA carConditionA = null;
			ArrayList<CarConditionA> carConditionAList = new ArrayList<CarConditionA>();

			JSONObject jo = null;
			JSONArray jArray = json.optJSONArray("criterion");

			if (jArray != null) {

				int length = jArray.length();

				for (int i = 0; i < length; i++) {

					jo = jArray.optJSONObject(i);

					if (jo != null) {

						carConditionA = new CarConditionA();

						carConditionA.setName(jo.optString("name"));

						carConditionA.setValue(jo.optString("value"));

						JSONArray array = jo.optJSONArray("cris");

						if (array != null) {

							CarConditionB carConditionB = null;
							ArrayList<CarConditionB> carConditionBList = new ArrayList<CarCondition.CarConditionB>();

							JSONObject obj = null;
							int len = array.length();

							for (int j = 0; j < len; j++) {

								obj = array.optJSONObject(j);

								if (obj != null) {

									carConditionB = new CarConditionB();

									carConditionB.setName(obj.optString("name"));

									carConditionB.setValue(obj.optString("value"));

									carConditionBList.add(carConditionB);
								}
							}

							carConditionA.setCarConditionBList(carConditionBList);
						}

						carConditionAList.add(carConditionA);
					}

					carCondition.setCarConditionAList(carConditionAList);
				}
			}
		}

		return carCondition;
	}

}
