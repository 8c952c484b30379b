/*
 * Finds the device's city name and returns it through a LocationResult callback. getLocation
 * stores the callback, builds a location manager and geocoder from an API key resource, and
 * registers one shared listener with the chosen providers. Each location update stores the
 * coordinates and starts a MyAsynTask. That task reverse-geocodes the coordinates on a worker
 * thread and hands the city or province name to the callback on the main thread. A static helper
 * also turns a JSON city list into CityInfo objects.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.model.CityInfo;

import com.mapabc.mapapi.core.MapAbcException;
import com.mapabc.mapapi.geocoder.Geocoder;
import com.mapabc.mapapi.location.LocationManagerProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationUtils {
	public interface LocationResult {
		public void localResult(String cityName);
	}
	/**
	 * Latest received latitude and longitude. Both stay 0.0 until a fix arrives, and MyAsynTask
	 * reads them from its worker thread.
	 */
	double mLat, mLon;
	/**
	 * Passed to requestLocationUpdates for each chosen provider, together with the 10 units of
	 * minimum distance below.
	 */
	private final long mLocationUpdateMinTime = 1000;// 定位同更新最小时间设置
	private final float mLocationUpdateMinDistance = 10f;// 定位同更新最小距离设置
	private LocationResult localReuslet;
	private LocationManagerProxy mLocationManager;// 定位管理器
	private Geocoder geocoder;

	private LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				mLat = location.getLatitude();
				mLon = location.getLongitude();
			}

			System.out.println(mLat + "     " + mLon);
			// Updates stop only once both coordinates are non-zero. Until then every callback
			// still starts a geocoding task, so the result callback can fire more than once.
			if (mLat != 0.0 && mLon != 0.0) {
				mLocationManager.removeUpdates(listener);
			}
			MyAsynTask myAsynTask = new MyAsynTask();
			myAsynTask.execute("");
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};

	/**
	 * 构造异步请求定位
	 * 
	 */
	class MyAsynTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// 开始地理位置编码
			String cityName = null;
			try {
				List<Address> addresses = geocoder.getFromLocation(mLat, mLon,
						1);
				if (addresses == null || addresses.isEmpty())
					return null;
				// The locality is preferred. An empty or null locality falls back to the first
				// address's admin area, which may itself be null.
				cityName = addresses.get(0).getLocality();
				if (cityName == null || cityName.equals(""))
					cityName = addresses.get(0).getAdminArea();
			} catch (MapAbcException e) {
				e.printStackTrace();
			}
			return cityName;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread. The result is null when geocoding threw a MapAbcException
			// or found no address.
			localReuslet.localResult(result);
		}
	}

	/**
	 * 获取城市列表
	 */
	public static List<CityInfo> citySwitchHandleJSON(JSONObject response) {
		// A null response gives null. A missing "select" array, or one of odd length, gives an
		// empty list. The array alternates id and name, so ["1","A","2","B"] yields two items: 1/A
		// and 2/B.
		if (response == null)
			return null;

		List<CityInfo> cityInfos = new ArrayList<CityInfo>();
		JSONArray jcities = response.optJSONArray("select");
		if (jcities != null && (jcities.length() & 1) == 0)
			for (int i = 0; i < jcities.length(); i += 2) {
				CityInfo item = new CityInfo();
				item.setId((String) jcities.opt(i));
				item.setCity((String) jcities.opt(i + 1));
				cityInfos.add(item);
			}

		return cityInfos;
	}

	/**
	 * 定位
	 * 
	 * @param context
	 *            上下文
	 * @param locationResult
	 *            定位回调
	 */
	public void getLocation(Context context, LocationResult locationResult) {
		// Must run before any update arrives, because the listener and the task use the callback,
		// manager and geocoder set here.
		localReuslet = locationResult;
		String apiKey = context.getResources().getString(R.string.maps_api_key);
		mLocationManager = LocationManagerProxy.getInstance(context, apiKey);
		geocoder = new Geocoder(context, apiKey);
		List<String> allProviders = mLocationManager.getProviders(true);
		// Only enabled providers named "gps" or "lbs" are registered, all with the same listener.
		// If neither is enabled, no update or callback ever happens.
		for (String p : allProviders) {
			if (p.equals("gps")
					|| "lbs".equals(p))
				mLocationManager.requestLocationUpdates(p, mLocationUpdateMinTime,
						mLocationUpdateMinDistance, listener);
		}
	}
}
