/*
 * Shows a non-cancellable alert telling the user the app password was wrong, with the number of
 * tries filled into the body text. The positive button opens ResetAppPasswordDialogFragment and
 * closes this dialog, and the negative button only closes it. The try count must be passed through
 * the int constructor before the dialog is shown, because onCreateDialog reads it when building
 * the text.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;

public class AppPwdInvalidDialogFragment extends DialogFragment{
	private static SDMLogger mLogger;
	private String TAG = "AppPwdInvalidDialogFragment";
	/**
	 * Try count passed in by the int constructor; the no-argument constructor leaves it at 0.
	 */
	private int numTries ;
	AlertDialog alertDialog;

	public AppPwdInvalidDialogFragment() {
	}

	public AppPwdInvalidDialogFragment(int numberoftries) {
		this.numTries = numberoftries;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A fragment restored from saved state is recreated through the no-argument constructor,
		// so numTries would be 0; the restored instance dismisses itself instead of showing that
		// count.
		if (savedInstanceState != null)
		{
			dismiss();

		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mLogger = SDMLogger.getInstance(getActivity().getApplicationContext());
    	mLogger.i(TAG, "onCreateDialog method entered");
    	 AlertDialog.Builder builder;
    	 ContextThemeWrapper contextThemeWrapper;
    	 // The app's own DialogTheme is used when UIUtility.isGingerBread() is true, otherwise the
    	 // platform Holo Light dialog theme; the inflater below comes from this wrapper, so the
    	 // custom layout gets the same theme.
    	 if(UIUtility.isGingerBread()){
    		 contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.DialogTheme); 
    	 }
    	 else 
    	 {
    		 contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog); 
    	 }
    	 builder = new AlertDialog.Builder(contextThemeWrapper);

    	 LayoutInflater inflater = (LayoutInflater) contextThemeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	 View alertView = inflater.inflate(R.layout.custom_dialog_layout, null);

    	 TextView tv = (TextView) alertView.findViewById(R.id.header_text);
    	 tv.setText(getString(R.string.wrong_pwd));

    	 TextView bodytext = (TextView) alertView.findViewById(R.id.body_text);
    	 // wrong_pwd_text is a format string, so numTries replaces its placeholder; for example, 3
    	 // gives the body text with "3" in that place.
    	 bodytext.setText(String.format(getString(R.string.wrong_pwd_text), numTries));

    	 Button pos = (Button) alertView.findViewById(R.id.pos);
    	 pos.setText(getString(R.string.reset_cmd));
    	 pos.setOnClickListener(new View.OnClickListener() {
    		 @Override
    		 public void onClick(View v) {
    			 // The reset dialog is shown before this one is dismissed, so getActivity() is
    			 // still valid when its fragment manager is fetched.
    			 DialogFragment newFragment = new ResetAppPasswordDialogFragment();
    			 newFragment.show(getActivity()
    					 .getSupportFragmentManager(), "app_pwd_dialog");
    			 getDialog().dismiss();
    		 }
    	 });

    	 Button neg = (Button) alertView.findViewById(R.id.neg);
    	 neg.setText(getString(R.string.cancel));
    	 neg.setOnClickListener(new View.OnClickListener() {
    		 @Override
    		 public void onClick(View v) {
    			 getDialog().dismiss();
    		 }
    	 });

    	 builder.setView(alertView);
    	 alertDialog = builder.create();
    	 // A touch outside the dialog does not close it, so it only closes through one of the two
    	 // buttons.
    	 alertDialog.setCanceledOnTouchOutside(false);
    	 return alertDialog;
	}
}
