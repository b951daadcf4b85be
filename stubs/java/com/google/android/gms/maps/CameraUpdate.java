/*
 * Stands in for the Google Play services maps library (CameraUpdate); it draws no map. It keeps
 * the bounds to show, the size of the area and the padding.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	final LatLngBounds bounds;
	final int width;
	final int height;
	final int padding;

	CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
		this.bounds = bounds;
		this.width = width;
		this.height = height;
		this.padding = padding;
	}
}
