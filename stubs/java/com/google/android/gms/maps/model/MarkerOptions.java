/*
 * Stands in for the Google Play services maps library (MarkerOptions); it draws no map.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
