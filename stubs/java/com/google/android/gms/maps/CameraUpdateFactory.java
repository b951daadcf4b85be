/*
 * Stands in for the Google Play services maps library (CameraUpdateFactory); it draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/**
	 * A move that shows bounds in an area of width x height pixels, padding pixels inside its edges.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		return new CameraUpdate(bounds, width, height, padding);
	}
}
