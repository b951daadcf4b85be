/*
 * Stands in for the Google Play services maps library (UiSettings); it draws no map and only keeps
 * the settings given.
 */
package com.google.android.gms.maps;

public class UiSettings {

	private boolean zoomControlsEnabled = true;
	private boolean compassEnabled = true;
	private boolean rotateGesturesEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}
}
