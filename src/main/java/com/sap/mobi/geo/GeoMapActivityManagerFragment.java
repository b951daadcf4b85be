/*
 * Runs embedded activities inside a fragment by owning a LocalActivityManager and forwarding each
 * fragment lifecycle callback (create, pause, resume, stop, destroy, save state) to it, so hosted
 * activities follow the fragment. Subclasses reach the manager through getLocalActivityManager
 * once onCreate has run.
 */
package com.sap.mobi.geo;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewSwitcher;

/**
 * A Fragment that hosts activities through a LocalActivityManager.
 */
@SuppressWarnings("deprecation")
public class GeoMapActivityManagerFragment extends Fragment implements
		View.OnTouchListener, ViewSwitcher.ViewFactory {
	/**
	 * Key under which the manager's own saved state is nested in the fragment's bundle, so
	 * onCreate gets back exactly what onSaveInstanceState stored.
	 */
	private static final String STATE_BND_KEY = "geomapActivityManagerState";
	private LocalActivityManager geomapActivityManager;

	public View makeView() {
		return null;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle state = savedInstanceState != null ? savedInstanceState
				.getBundle(STATE_BND_KEY) : null;

		// Created here, so every other lifecycle method and getLocalActivityManager depend on
		// onCreate having run first; the true argument puts the manager in single mode.
		geomapActivityManager = new LocalActivityManager(getActivity(), true);
		geomapActivityManager.dispatchCreate(state);
	}

	public void onDestroy() {
		super.onDestroy();

		// isFinishing tells the hosted activities whether the host is going away for good.
		geomapActivityManager.dispatchDestroy(getActivity().isFinishing());
	}

	public void onPause() {
		super.onPause();

		geomapActivityManager.dispatchPause(getActivity().isFinishing());
	}

	public void onResume() {
		super.onResume();

		geomapActivityManager.dispatchResume();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBundle(STATE_BND_KEY, geomapActivityManager
				.saveInstanceState());
	}

	public void onStop() {
		super.onStop();

		geomapActivityManager.dispatchStop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch unconsumed.
		return false;
	}

	protected LocalActivityManager getLocalActivityManager() {
		return geomapActivityManager;
	}
}
