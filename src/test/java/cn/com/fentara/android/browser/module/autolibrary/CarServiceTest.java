/*
 * Feeds hand-built JSON objects straight to CarService's static parsers and checks the model lists
 * the section-list screens read. Groups come back in input order, each row carries a section key,
 * and price ranges lose their trailing unit character. Robolectric runs the tests with a plain
 * Application.
 */
package cn.com.fentara.android.browser.module.autolibrary;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.fentara.android.browser.model.CarBrand;
import cn.com.fentara.android.browser.model.CarBrandDetail;
import cn.com.fentara.android.browser.model.CarPrice;
import cn.com.fentara.android.browser.model.CarPriceRange;

/**
 * The car library's lists (brands by letter, series by brand and by price) as CarService reads
 * them for the section-list screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CarServiceTest {

	@Test
	public void brandListIsGroupedByLetterWithEachBrandInItsLetterSection() throws Exception {
		// Three brands in two letter groups. The third brand has an empty logo.
		CarBrand brand = CarService.getCarBrandJsonData(new JSONObject("{\"total\":3,\"sections\":["
				+ "{\"index\":\"A\",\"rowNum\":1,\"brands\":[{\"id\":\"1\",\"name\":\"奥迪\",\"logo\":\"http://img.example/a.png\",\"letter\":\"A\"}]},"
				+ "{\"index\":\"B\",\"rowNum\":2,\"brands\":[{\"id\":\"2\",\"name\":\"宝马\",\"logo\":\"http://img.example/b.png\",\"letter\":\"B\"},"
				+ "{\"id\":\"3\",\"name\":\"奔驰\",\"logo\":\"\",\"letter\":\"B\"}]}]}"));

		ArrayList<CarBrand.CarBrandA> groups = brand.getCarBrandAList();
		// There is one group per sections entry, although total is 3.
		assertEquals(2, groups.size());
		assertEquals("A", groups.get(0).getIndex());
		assertEquals("B", groups.get(1).getIndex());
		CarBrand.CarBrandB bmw = groups.get(1).getCarBrandBList().get(0);
		assertEquals("2", bmw.getId());
		assertEquals("宝马", bmw.getName());
		assertEquals("http://img.example/b.png", bmw.getLogo());
		assertEquals("B", bmw.getLetter());
		// A brand's section key equals its letter field.
		assertEquals("B", bmw.getSection());
		// Brands keep their input order within a group.
		assertEquals("奔驰", groups.get(1).getCarBrandBList().get(1).getName());
	}

	@Test
	public void seriesByPriceKeepEveryMakerUnderLetterAndMakerSection() throws Exception {
		// Two ranges, each with numeric min and max and a title.
		ArrayList<CarPriceRange> ranges = CarService.getCarPriceRangeJsonData(new JSONObject(
				"{\"data\":[{\"indexId\":0,\"min\":0,\"max\":5,\"title\":\"5万以下\"},{\"indexId\":1,\"min\":10,\"max\":15,\"title\":\"10-15万\"}]}"));
		assertEquals(2, ranges.size());
		// Values are read from the second entry as given, with no reordering.
		assertEquals(10, ranges.get(1).getMin());
		assertEquals(15, ranges.get(1).getMax());
		assertEquals("10-15万", ranges.get(1).getTitle());

		CarPrice price = CarService.getCarPriceJsonData(new JSONObject("{\"data\":["
				+ "{\"manufacturerName\":\"一汽-大众\",\"letter\":\"D\",\"photo\":\"\",\"serials\":["
				+ "{\"id\":\"11\",\"name\":\"速腾\",\"photo\":\"http://img.example/s.jpg\",\"kind\":\"紧凑型车\",\"priceRange\":\"13.18-19.68万\"}]},"
				+ "{\"manufacturerName\":\"上汽大众\",\"letter\":\"S\",\"photo\":\"\",\"serials\":["
				+ "{\"id\":\"12\",\"name\":\"朗逸\",\"photo\":\"\",\"kind\":\"紧凑型车\",\"priceRange\":\"10.99-15.99万\"}]}]}"));

		ArrayList<CarPrice.CarPriceA> makers = price.getCarPriceAList();
		assertEquals(2, makers.size());
		assertEquals("S", makers.get(1).getLetter());
		CarPrice.CarPriceB sagitar = makers.get(0).getCarPriceBList().get(0);
		// A price-list series is keyed by its maker's letter, a space, then the maker's name.
		assertEquals("D 一汽-大众", sagitar.getSection());
		assertEquals("速腾", sagitar.getName());
		assertEquals("紧凑型车", sagitar.getKind());
		// The trailing unit character of priceRange is removed: 13.18-19.68 followed by the unit
		// becomes 13.18-19.68.
		assertEquals("13.18-19.68", sagitar.getPriceRange());
		assertEquals("http://img.example/s.jpg", sagitar.getPhoto());
		// Each series takes its own maker's key, not the first maker's.
		assertEquals("S 上汽大众", makers.get(1).getCarPriceBList().get(0).getSection());
	}

	@Test
	public void seriesOfABrandAreSectionedByManufacturer() throws Exception {
		// Two makers under one brand, one series each.
		CarBrandDetail detail = CarService.getCarBrandDetailJsonData(new JSONObject("{\"manufacturers\":["
				+ "{\"brandName\":\"奥迪\",\"name\":\"一汽-大众奥迪\",\"brandIntroduction\":\"\",\"serials\":["
				+ "{\"id\":123,\"name\":\"奥迪A4L\",\"kind\":\"中型车\",\"priceRange\":\"27.28-40.07万\",\"photo\":\"http://img.example/a4l.jpg\",\"count\":10}]},"
				+ "{\"brandName\":\"奥迪\",\"name\":\"奥迪(进口)\",\"brandIntroduction\":\"\",\"serials\":["
				+ "{\"id\":124,\"name\":\"奥迪A8\",\"kind\":\"豪华车\",\"priceRange\":\"87.98-253.8万\",\"photo\":\"\",\"count\":4}]}]}"));

		ArrayList<CarBrandDetail.CarBrandDetailA> makers = detail.getCarBrandDetailAList();
		assertEquals(2, makers.size());
		assertEquals("奥迪(进口)", makers.get(1).getName());
		CarBrandDetail.CarBrandDetailB a4l = makers.get(0).getCarBrandDetailBList().get(0);
		// In a brand's detail, the section key is the maker name alone, with no letter.
		assertEquals("一汽-大众奥迪", a4l.getSection());
		assertEquals("奥迪A4L", a4l.getName());
		assertEquals("中型车", a4l.getKind());
		assertEquals("27.28-40.07", a4l.getPriceRange());
		assertEquals("http://img.example/a4l.jpg", a4l.getPhoto());
		// count is read as a number.
		assertEquals(10, a4l.getCount());
		assertEquals("奥迪(进口)", makers.get(1).getCarBrandDetailBList().get(0).getSection());
	}

	@Test
	public void aSeriesWithoutPriceRangeStaysInBothLists() throws Exception {
		// The first series has no priceRange key at all.
		CarBrandDetail detail = CarService.getCarBrandDetailJsonData(new JSONObject("{\"manufacturers\":["
				+ "{\"brandName\":\"奥迪\",\"name\":\"一汽-大众奥迪\",\"brandIntroduction\":\"\",\"serials\":["
				+ "{\"id\":125,\"name\":\"奥迪Q2L\",\"kind\":\"小型SUV\",\"photo\":\"\",\"count\":0},"
				+ "{\"id\":123,\"name\":\"奥迪A4L\",\"kind\":\"中型车\",\"priceRange\":\"27.28-40.07万\",\"photo\":\"\",\"count\":10}]}]}"));
		ArrayList<CarBrandDetail.CarBrandDetailB> series = detail.getCarBrandDetailAList().get(0).getCarBrandDetailBList();
		// The series without a price is still listed, ahead of the priced one.
		assertEquals(2, series.size());
		// A missing priceRange is read as an empty string.
		assertEquals("", series.get(0).getPriceRange());
		assertEquals("27.28-40.07", series.get(1).getPriceRange());

		// Here the first series has an empty priceRange string rather than a missing key.
		CarPrice price = CarService.getCarPriceJsonData(new JSONObject("{\"data\":["
				+ "{\"manufacturerName\":\"一汽-大众\",\"letter\":\"D\",\"photo\":\"\",\"serials\":["
				+ "{\"id\":\"13\",\"name\":\"高尔夫\",\"photo\":\"\",\"kind\":\"紧凑型车\",\"priceRange\":\"\"},"
				+ "{\"id\":\"11\",\"name\":\"速腾\",\"photo\":\"\",\"kind\":\"紧凑型车\",\"priceRange\":\"13.18-19.68万\"}]}]}"));
		ArrayList<CarPrice.CarPriceB> inRange = price.getCarPriceAList().get(0).getCarPriceBList();
		// The unpriced series is kept in the price list too.
		assertEquals(2, inRange.size());
		assertEquals("", inRange.get(0).getPriceRange());
		assertEquals("13.18-19.68", inRange.get(1).getPriceRange());
	}
}
