// Stand-in for the MapABC map SDK's error (no registry serves it): thrown when a geocoding answer cannot be had.
package com.mapabc.mapapi.core;

public class MapAbcException extends Exception {

	private static final long serialVersionUID = 1L;

	public MapAbcException(String message) {
		super(message);
	}
}
