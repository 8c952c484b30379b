/*
 * Builds the list of provinces, each with its cities, from the areas array of a region response;
 * it does not run the code check. One shared instance serves every caller and keeps no parse
 * results between calls.
 */
package cn.com.zalmelia.android.browser.parser;

import android.content.Context;

import cn.com.zalmelia.android.browser.model.City;
import cn.com.zalmelia.android.browser.model.Province;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityParser extends BaseParser {
	private final static String TAG = CityParser.class.getSimpleName();
	private static CityParser instance = null;
	private Context mContext = null;
	
	private CityParser() {
		
	}
	
	public static CityParser getInstance() {
		if(instance == null) {
			instance = new CityParser();
		}
		return instance;
	}
	
	public List<Province> parse(JSONObject root) {
		List<Province> list = null;
		
		// Null input, a missing or empty areas array, and any exception all give null.
		if(root == null) {
			return null;
		}
		try {
			JSONArray ja = root.optJSONArray(AREAS_LABEL);
			if(ja != null && ja.length() > 0) {
				list = new ArrayList<Province>();
				for(int i = 0; i < ja.length(); i++) {
					Province prov = new Province();
					JSONObject joa = ja.optJSONObject(i);
					prov.setProvId(joa.optString(AREACODE_LABEL));
					prov.setProvName(joa.optString(AREANAME_LABEL));
					
					List<City> citys = null;
					JSONArray jacitys = joa.optJSONArray(CITYS_LABEL);
					// A province with no cities array, or an empty one, gets a null city list
					// rather than an empty one.
					if(jacitys != null && jacitys.length() > 0) {
						citys = new ArrayList<City>();
						for(int j = 0; j < jacitys.length(); j++) {
							City city = new City();
							JSONObject joc = jacitys.optJSONObject(j); 
							// Each city takes its province's id and name, read back from prov so
							// they match the values just set.
							city.setProvId(prov.getProvId());
							city.setProvName(prov.getProvName());
							city.setCityId(joc.optString(CITYCODE_LABEL));
							city.setCityName(joc.optString(CITYNAME_LABEL));
							citys.add(city);
						} // end for j
					}// end if
					prov.setCitys(citys);
					list.add(prov);
				}
			} // end if
		} catch(Exception e) {
			Logs.e(TAG, "parse ex = " + e.toString());
			e.printStackTrace();
			// Partial results are dropped here, so a single bad entry gives null for the whole
			// response.
			list = null;
		}
		
		return list;
	}
}
