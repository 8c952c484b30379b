/*
 * Finds the current province and city. Location updates are requested from each enabled "gps" or
 * "lbs" provider. The first fix is reverse-geocoded on a background task, and the result goes to
 * the listener on the main thread. When neither provider is enabled, the listener gets empty
 * strings at once. It also gets empty strings when the lookup finds no address or throws.
 */
package cn.com.zalmelia.android.browser.service;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;

import com.mapabc.mapapi.core.MapAbcException;
import com.mapabc.mapapi.geocoder.Geocoder;
import com.mapabc.mapapi.location.LocationManagerProxy;

import java.util.List;

/**
 * 定位当前所在的省份和城市: MapABC 定位(gps 或 lbs)得到第一个位置后反查地址.
 * 没有可用的定位方式或反查不到地址时, 结果的省份和城市为 "".
 */
public class FentaRaLocationService {

	public interface LocationSuccessListener {
		public void onLocationResult(LocationResult result);
	}

	public static class LocationResult {
		private String province;
		private String city;

		/**
		 * Null parts become "", so the getters never return null.
		 */
		LocationResult(String province, String city) {
			this.province = province == null ? "" : province;
			this.city = city == null ? "" : city;
		}

		public String getProvince() {
			return province;
		}

		public String getCity() {
			return city;
		}
	}

	public static void startLocation(Context context, final LocationSuccessListener listener) {
		final LocationManagerProxy manager = LocationManagerProxy.getInstance(context, null);
		final Geocoder geocoder = new Geocoder(context, null);
		LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(final Location location) {
				// Updates for this listener stop at the first fix, so one fix leads to one lookup.
				manager.removeUpdates(this);
				new AsyncTask<Void, Void, LocationResult>() {
					@Override
					protected LocationResult doInBackground(Void... params) {
						try {
							// The geocoder call runs here, off the main thread, and asks for only
							// one address.
							List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
							if (addresses == null || addresses.isEmpty()) {
								return new LocationResult("", "");
							}
							Address address = addresses.get(0);
							String city = address.getLocality();
							// City falls back to the sub-admin area when the locality is null or
							// empty.
							return new LocationResult(address.getAdminArea(), city == null || city.length() == 0
									? address.getSubAdminArea() : city);
						} catch (MapAbcException e) {
							e.printStackTrace();
							return new LocationResult("", "");
						}
					}

					@Override
					protected void onPostExecute(LocationResult result) {
						listener.onLocationResult(result);
					}
				}.execute();
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		boolean requested = false;
		for (String provider : manager.getProviders(true)) {
			if ("gps".equals(provider) || "lbs".equals(provider)) {
				manager.requestLocationUpdates(provider, 1000, 10f, locationListener);
				requested = true;
			}
		}
		// With no enabled gps or lbs provider, the result is reported right away with both fields
		// empty.
		if (!requested) {
			listener.onLocationResult(new LocationResult("", ""));
		}
	}
}
