/*
 * Builds the fragment's view by starting the activity given by getActivityClass inside the
 * inherited LocalActivityManager and returning that activity window's decor view, passing mapTable
 * and geoDocId as intent extras. When Utility reports Google Maps missing, it returns a full-size
 * RelativeLayout with a centered error message instead.
 */
package com.sap.mobi.geo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.utils.Utility;

/**
 * A Fragment that embeds the window of a hosted map activity.
 */
@SuppressWarnings("deprecation")
public abstract class GeoMapHostFragment extends GeoMapActivityManagerFragment {
	/**
	 * Both public fields must be set before onCreateView runs, because their values are put into
	 * the intent there.
	 */
	public MapMetaData mapTable;
	public String geoDocId;

	protected abstract Class<? extends Activity> getActivityClass();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		Intent intent = new Intent(getActivity(), getActivityClass());
		intent.putExtra("mapTable", mapTable);
		intent.putExtra("geoDocId", geoDocId);

		// Check for Google Maps. If it is not installed on the device then
		// show the error.
		Window window = null;
		boolean googleMapInstalled = Utility.isGoogleMapsInstalled(getActivity());
		if (googleMapInstalled) {
			// The fixed id means the manager tracks the hosted activity under one name per
			// fragment.
			window = getLocalActivityManager().startActivity(
					"GeoMapHostFragment", intent);
			View view = null;
			if (window != null) {
				// If the manager returns no window, null is returned and the fragment shows no
				// view.
				view = window.getDecorView();

				if (view != null) {
					// Detach the view from its parent, if needed
					ViewParent parent = view.getParent();

					// A view can have only one parent, so returning it while it is still attached
					// elsewhere would fail when the fragment adds it.
					if (parent != null) {
						((ViewGroup) (parent)).removeView(view);
					}

					view.setVisibility(View.VISIBLE);
					view.setFocusableInTouchMode(true);
					// Focus goes to the group only if no descendant takes it
					if (view instanceof ViewGroup) {
						((ViewGroup) view)
								.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
					}
				}
			}
			return view;
		} else {
			// Fallback layout fills the container so the message centers on the whole fragment
			// area.
			RelativeLayout view = new RelativeLayout(getActivity());
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			parms.addRule(RelativeLayout.CENTER_VERTICAL);
			parms.addRule(RelativeLayout.CENTER_HORIZONTAL);
			TextView tv;
			tv = new TextView(getActivity());
			tv.setText(getActivity()
					.getResources()
					.getString(
							R.string.google_play_services_not_available));
			tv.setLayoutParams(parms);
			view.addView(tv);
			return view;
		}
	}
}
