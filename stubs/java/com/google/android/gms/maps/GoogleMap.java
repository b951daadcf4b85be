/*
 * Stands in for the Google Play services maps library (com.google.android.gms.maps.GoogleMap), which
 * is not served here. It draws no map: it keeps the markers added to it and the last camera move,
 * and reports the map as loaded once its loaded callback is set. Each marker is a small view (tagged
 * with its Marker) in the map fragment's view; a tap on it does what a tap on a marker does: the
 * marker click listener runs and, unless it takes the tap, the marker's info window is shown.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraUpdate camera;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	/** The map fragment's view, which holds the marker views and the info window shown */
	private FrameLayout view;
	private View infoWindow;

	void setView(FrameLayout view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options.getPosition());
		markers.add(marker);
		if (view != null) {
			View point = new View(view.getContext());
			point.setTag(marker);
			point.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tap(marker);
				}
			});
			view.addView(point, new FrameLayout.LayoutParams(20, 20));
		}
		return marker;
	}

	/** A tap on a marker: the click listener, then the info window that the adapter gives. */
	private void tap(Marker marker) {
		if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
			return;
		}
		if (infoWindow != null) {
			view.removeView(infoWindow);
			infoWindow = null;
		}
		if (infoWindowAdapter != null) {
			View window = infoWindowAdapter.getInfoWindow(marker);
			infoWindow = window != null ? window : infoWindowAdapter.getInfoContents(marker);
		}
		if (infoWindow != null) {
			view.addView(infoWindow);
		}
	}

	/** Removes every marker (and the info window). */
	public void clear() {
		markers.clear();
		if (view != null) {
			view.removeAllViews();
		}
		infoWindow = null;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/**
	 * Nothing is drawn, so the map counts as loaded at once: the callback runs on the main thread
	 * after the current message.
	 */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onMapLoaded();
				}
			});
		}
	}
}
