// Stand-in for the MapABC map SDK's location manager (no registry serves it): answers from Android's LocationManager; its "lbs" provider is Android's network provider.
package com.mapabc.mapapi.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class LocationManagerProxy {

	private static final String LBS = "lbs";

	private LocationManager manager;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context, String apiKey) {
		return new LocationManagerProxy(context);
	}

	public List<String> getProviders(boolean enabledOnly) {
		List<String> providers = new ArrayList<String>();
		for (String p : manager.getProviders(enabledOnly)) {
			providers.add(LocationManager.NETWORK_PROVIDER.equals(p) ? LBS : p);
		}
		return providers;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			LocationListener listener) {
		String p = LBS.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		manager.requestLocationUpdates(p, minTime, minDistance, listener, Looper.getMainLooper());
	}

	public void removeUpdates(LocationListener listener) {
		manager.removeUpdates(listener);
	}
}
