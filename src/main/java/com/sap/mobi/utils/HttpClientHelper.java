package com.sap.mobi.utils;

import android.app.Activity;

public class HttpClientHelper {

	/*
	 * Instantiates an HTTPHelper depending on whether the device is a Honeycomb tablet
	 */
	public static HttpClientHelper createInstance(Activity activity) {
		// Callers get one of the two subclasses, selected by this device check.
		if (UIUtility.isHoneycombTablet(activity)) {
			return new HttpURLConnectionHelper();
		} else {
			return new ApacheHTTPHelper();
		}
	}
}
