/*
 * Stands in for the Google Play services maps library (Marker); it draws no map and keeps the
 * marker's position and icon.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;
	private BitmapDescriptor icon;

	public Marker(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}
}
