/*
 * Adds nothing to SMPConnectionFragment; onCreateView only delegates to the parent, so both
 * fragments build the same view.
 */
package com.sap.mobi.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SMPCloudConnectionFragment extends SMPConnectionFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
