/*
 * Shows a progress dialog with the given title and, when it is destroyed, moves on to the next
 * startup prompt. That is either the dialog from UIUtility.showCCSLDialog or a
 * DataProtectionDialog carrying the EULA strings. The eulaLaunch flag set on MobiContext stops the
 * EULA dialog from being added again while that flag stays true.
 */
package com.sap.mobi.ui;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

public class ListingProgressDialogFragment extends CustomProgressDialogFragment{	
	
	/**
	 * Stores the title in the field inherited from CustomProgressDialogFragment.
	 */
	public ListingProgressDialogFragment(String title) {		
		this.title = title;		
	}
	
	private void eulaDialog() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		DataProtectionDialog dataProtaction = DataProtectionDialog.newInstance(getResources().getString(R.string.eulaLegal_title), getResources().getString(R.string.eula_msg));
		ft.add(dataProtaction, "Eula");
		// commitAllowingStateLoss lets the transaction go through even after the activity has
		// saved its state, which can happen here because this runs from onDestroy.
		ft.commitAllowingStateLoss();
	}
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Defaults to false, so with no stored preference the EULA path stays open.
    	Boolean isEulaCheck = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("isEulaCheck", false);
    	Boolean eulaLaunch =((MobiContext) getActivity().getApplicationContext()).getEulaLaunch();
    	// The shouldShowCCSL check takes precedence, and the EULA dialog is considered only when
    	// it is false.
    	if (Utility.shouldShowCCSL(getContext(), getActivity())) {
    		UIUtility.showCCSLDialog(getActivity());
    	}  else {
			// All four must hold: isEulaCheck unset, no EULA launch yet this session, not
			// isSapBiURL, and no agreement from hasUserAgreedtoCCSL.
			if ((!isEulaCheck && !eulaLaunch) && !(((MobiContext) getActivity().getApplicationContext()).isSapBiURL()) && !Utility.hasUserAgreedtoCCSL(getContext())) {			
			   eulaDialog();
			   ((MobiContext) getActivity().getApplicationContext()).setEulaLaunch(true);
			}
		}
    }
}
