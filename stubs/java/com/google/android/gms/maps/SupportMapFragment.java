/*
 * Stands in for the Google Play services maps library (SupportMapFragment). It draws no map: its
 * view is a frame that holds the markers' views, and getMap() hands out the one GoogleMap stand-in
 * of the fragment.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		map.setView(view);
		return view;
	}
}
