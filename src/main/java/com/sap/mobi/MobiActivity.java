package com.sap.mobi;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.ui.NetworkNotificationDialogFragment;

/**
 * The network popup: ConnectivityReceiver starts it with the extra "connectionState" (0 network
 * lost, 1 network back) when the user asked to be told of network changes. It shows
 * NetworkNotificationDialogFragment, whose buttons go offline, log in again or close this activity.
 */
public class MobiActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			int connectionState = getIntent().getIntExtra("connectionState", 0);
			NetworkNotificationDialogFragment.newInstance(getString(R.string.network_notification_title),
					connectionState).show(getSupportFragmentManager(), "network");
		}
	}
}
