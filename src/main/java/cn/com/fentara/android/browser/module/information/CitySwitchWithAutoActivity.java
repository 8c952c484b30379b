/*
 * Adds a header row to the inherited city picker. The header starts a location lookup and shows
 * the result, and once a city name is known, a tap on it picks that city through selectCity.
 */
package cn.com.fentara.android.browser.module.information;

import android.view.View;
import android.widget.TextView;

import cn.com.fentara.android.browser.utils.LocationUtils;
import cn.com.zalmelia.android.browser.utils.ChannelUtils;

/**
 * 资讯切换城市：列表头显示定位到的城市，点它就选定位城市
 */
public class CitySwitchWithAutoActivity extends InformationSelectCityActivity {
	/**
	 * Null until the location callback runs, and it stays null when the lookup reports no city.
	 */
	private String locatedCity;

	@Override
	protected void initHeader() {
		final TextView header = new TextView(this);
		header.setPadding(20, 20, 20, 20);
		header.setText("定位中...");
		listView.addHeaderView(header);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = ChannelUtils.getAreaIdByCity(CitySwitchWithAutoActivity.this, locatedCity);
				// A tap does nothing when the city name maps to an empty area id.
				if (!"".equals(id)) {
					selectCity(id, locatedCity);
				}
			}
		});
		new LocationUtils().getLocation(this, new LocationUtils.LocationResult() {
			@Override
			public void localResult(String cityName) {
				locatedCity = cityName;
				// A null name means the lookup failed and shows 定位失败. Otherwise the found city is
				// shown.
				header.setText(cityName == null ? "定位失败" : "定位城市：" + cityName);
			}
		});
	}
}
