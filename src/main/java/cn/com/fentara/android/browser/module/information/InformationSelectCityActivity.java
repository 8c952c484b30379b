/*
 * Lets the user pick a city from the list in the app's city config file, saves it and closes with
 * RESULT_OK. onCreate chooses the storage key from the is_product extra, loads the cities, calls
 * initHeader so subclasses can add header rows, then sets the adapter. Row taps and subclass
 * headers both end in selectCity, which stores the city under the chosen key and finishes.
 */
package cn.com.fentara.android.browser.module.information;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.model.CityInfo;
import cn.com.zalmelia.android.browser.utils.ChannelUtils;
import cn.com.zalmelia.android.browser.utils.InternalConfigUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：城市列表来自 area_tree.config，选中的城市存到 ChannelUtils（产品报价用 product_city，资讯用 information），然后返回
 */
public class InformationSelectCityActivity extends BaseFragmentActivity {
	protected ListView listView;
	private List<CityInfo> cities = new ArrayList<CityInfo>();
	/**
	 * Default key for the news section. It is replaced by PRODUCT_SELECT_CITY when the is_product
	 * extra is true.
	 */
	private String key = "information";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getBoolean("is_product")) {
			key = ChannelUtils.PRODUCT_SELECT_CITY;
		}
		listView = new ListView(this);
		setContentView(listView);
		try {
			cities = InformationApiService.getCityInfos(
					InternalConfigUtil.getJsonObjectByFile(this, ChannelUtils.CITY_LIST_INFO), new ArrayList<String>());
		} catch (IOException e) {
			// On a read failure, cities keeps its initial empty list, so the screen shows no rows.
			e.printStackTrace();
		}
		ArrayList<String> names = new ArrayList<String>();
		for (CityInfo city : cities) {
			names.add(city.getCity());
		}
		// Runs before setAdapter, so any header view a subclass adds is in place when the adapter
		// is attached. Older platform versions reject headers added after an adapter.
		initHeader();
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count header rows first. With one header, tapping position 3 selects
				// the city at index 2. A tap on the header gives -1 and is skipped here.
				int index = position - listView.getHeaderViewsCount();
				if (index >= 0) {
					selectCity(cities.get(index).getId(), cities.get(index).getCity());
				}
			}
		});
	}

	/** 列表头，子类可以在这里加 */
	protected void initHeader() {
	}

	protected void selectCity(String id, String name) {
		// Stores the city under key, then finishes with RESULT_OK so the caller can tell a city
		// was chosen.
		ChannelUtils.setSelectedCity(this, key, id, name, name, "");
		setResult(RESULT_OK);
		finish();
	}
}
