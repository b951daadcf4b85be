/*
 * Entry activity that re-enables the connectivity receiver and then either shows an offline dialog
 * or forwards to HomeActionBarActivity and finishes itself.
 */
package com.sap.mobi.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.ConnectivityReceiver;

public class HomeActivity extends BaseActivity {
	
	final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	private String TAG;
	SDMLogger sdmLogger;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());	
		SharedPreferences.Editor prefsEdit = prefs.edit();
		boolean isOfflineDialogRequired = true;
		super.onCreate(savedInstanceState);
		TAG = getPackageName() + "." + this.getClass().getName() + " :::: ";
		sdmLogger = SDMLogger.getInstance(getApplicationContext());
		//Enable connectivity Receiver
		ComponentName recvCompName=new ComponentName(getApplicationContext(), ConnectivityReceiver.class);
		PackageManager pm=getApplicationContext().getPackageManager();
		// The receiver is switched on only if it is explicitly disabled; DONT_KILL_APP keeps the
		// running process alive during the change.
		if(pm.getComponentEnabledSetting(recvCompName)==PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
		{
			getApplicationContext().getPackageManager().setComponentEnabledSetting(recvCompName, 
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		}
		
		// The dialog is needed only when the app was opened through an SAP BI URL, the custom URL
		// has non-empty prompt values, and "work_offline" is true (default false); with prompts
		// but the preference unset, the activity forwards instead.
		if(((MobiContext)getApplicationContext()).isSapBiURL())
		{
			if(HomeStartUpActivity.getCustomURL().getPromptValues() != null &&
					!HomeStartUpActivity.getCustomURL().getPromptValues().isEmpty()){
				isOfflineDialogRequired = true;
			}else{
				isOfflineDialogRequired = false;
			}
			isOfflineDialogRequired = prefs.getBoolean("work_offline", false) && isOfflineDialogRequired;
		}
		else
			isOfflineDialogRequired = false;
		
		if(isOfflineDialogRequired){
			
			showOfflineDialog();
		}
		else
		{
			sdmLogger.i(TAG, "For Honeycomb devices and greater,HomeActivity starts HomeActionBarActivity");
			// Forwards with is_sample_home set to true, and finish drops this activity from the
			// back stack.
			Intent sampleActivity = new Intent(this, HomeActionBarActivity.class);
			sampleActivity.putExtra("is_sample_home", true);
			startActivity(sampleActivity);
			finish();
		}
	}
	
	private void showOfflineDialog(){
		FragmentTransaction fragmentTxn = getSupportFragmentManager().beginTransaction();
		
		fragmentTxn.add(OfflineFilterOperationDialogFragment.newInstance(getResources().getString(R.string.offline_alert)), "Offline");
		// Allowing state loss lets the commit go through even after the activity state is saved,
		// but the dialog may then be lost on restore.
		fragmentTxn.commitAllowingStateLoss();
	}
}
