// Stand-in for the MapABC map SDK's geocoder (no registry serves it): answers from Android's own Geocoder.
package com.mapabc.mapapi.geocoder;

import java.util.List;

import android.content.Context;
import android.location.Address;

import com.mapabc.mapapi.core.MapAbcException;

public class Geocoder {

	private android.location.Geocoder geocoder;

	public Geocoder(Context context, String apiKey) {
		geocoder = new android.location.Geocoder(context);
	}

	/** An empty answer is reported as an error, like a failed lookup. */
	public List<Address> getFromLocation(double latitude, double longitude, int maxResults)
			throws MapAbcException {
		List<Address> addresses;
		try {
			addresses = geocoder.getFromLocation(latitude, longitude, maxResults);
		} catch (Exception e) {
			throw new MapAbcException(e.toString());
		}
		if (addresses == null || addresses.isEmpty()) {
			throw new MapAbcException("no address for " + latitude + "," + longitude);
		}
		return addresses;
	}
}
