/*
 * Shows a non-cancelable error dialog with a message, and handles its OK button. Pressing OK runs
 * doOkClick. It dismisses any progress fragments tagged "version" and "login" and clears several
 * app-wide flags. It then closes the dialog and calls back the host activity chosen by the action
 * code set with setAction. Callers set setAction and setFinish before OK is pressed. With the
 * default action of 100 no callback runs.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.annotations.ImageEditorActivity;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.viewer.hyperlink.HyperlinkViewerActivity;
import com.sap.mobi.viewer.lumx.LumxViewerActivity;
import com.sap.mobi.viewer.xcelsius.XCDViewerActivity;
import com.sap.mobi.viewer.zen.ZenViewerActivity;

/**
 * Custom Error Dialog
 * <p/>
 * A Dialog that pops up when there is an error
 * 
 */
public class ErrorDialogFragment extends DialogFragment {
	/**
	 * Error text shown in R.id.error_text; stays null when the no-argument constructor is used.
	 */
	private String eMessage = null;
	/**
	 * 100 matches no branch in doOkClick, so by default only the common reset runs.
	 */
	private int action = 100;
	/**
	 * Passed to the viewer activities' errorDialogOkClick.
	 */
	private boolean isFinish;
	
	/**
	 * Only the error text is stored; the context argument is not kept.
	 */
	public ErrorDialogFragment(Context context,
			String error) {
		this.eMessage = error;

	}

	public ErrorDialogFragment() {
	}
	
	/**
	 * Each progress fragment is dismissed and removed with commitAllowingStateLoss, so this can
	 * run after the activity saved its state. An IllegalStateException is logged instead of
	 * thrown, so doOkClick still finishes its reset and callback.
	 */
	private void clearDialog()
	{
		final FragmentTransaction ft = (getActivity()).getSupportFragmentManager()
                .beginTransaction();
		final CustomProgressDialogFragment customPrFragment = (CustomProgressDialogFragment) (getActivity()).getSupportFragmentManager()
		        .findFragmentByTag("version");
	ListingProgressDialogFragment mProgressfragment = (ListingProgressDialogFragment) getActivity().getSupportFragmentManager()
			.findFragmentByTag("login");
			
	 try{
	if (customPrFragment != null) {
		
			customPrFragment.dismiss();
			ft.remove(customPrFragment).commitAllowingStateLoss();
		
	}
	 }
	 catch(IllegalStateException exps)
	 {
		 SDMLogger.getInstance(getActivity().getApplicationContext()).e("IllegalStateException",
					exps.getMessage());
	 }
	 
	 
	 try{ 
	if (mProgressfragment != null) {
		
			mProgressfragment.dismiss();
			getActivity().getSupportFragmentManager().beginTransaction()
					.remove(mProgressfragment).commitAllowingStateLoss();
					
	 }
	
	 }
	 catch(IllegalStateException exps)
	 {
		 SDMLogger.getInstance(getActivity().getApplicationContext()).e("IllegalStateException",
					exps.getMessage());
	 }
	}
	
	/**
	 * Progress dialogs and flags are reset before the dialog closes and the activity is called
	 * back. The action code must match the host type, since the cast throws ClassCastException
	 * otherwise; for example, action 7 needs an XCDViewerActivity host.
	 */
	public void doOkClick() {
		
		clearDialog();
		((MobiContext) getActivity().getApplicationContext()).setSapBiURL(false);
		((MobiContext) getActivity().getApplicationContext()).setClicked(false);
		HomeStartUpActivity.resetCustomURL();
		MobiDbUtility.setROO(false);
		getDialog().dismiss();

		// Codes 0 and 11 go to MobiReportHolder without isFinish. 7, 5, 102, 8 and -2 go to the
		// matching viewer or editor with isFinish. 404 ends this app's own process.
		if (action == 0 || action == 11)
			((MobiReportHolder) getActivity()).errorDialogOkClick();
		else if (7 == action)
			((XCDViewerActivity) getActivity()).errorDialogOkClick(isFinish);
		else if (5 == action)
			((ZenViewerActivity) getActivity()).errorDialogOkClick(isFinish);
		else if (102 == action)
			((LumxViewerActivity) getActivity()).errorDialogOkClick(isFinish);
		else if (8 == action)
			((HyperlinkViewerActivity) getActivity()).errorDialogOkClick(isFinish);
		else if(-2 == action)
			((ImageEditorActivity) getActivity()).errorDialogOkClick(isFinish);
		else if(404 == action)
		   android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			// Dialog was automatically recreated dismiss the dialog
			dismiss();

		}
		super.onCreate(savedInstanceState);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		super.onCreateDialog(savedInstanceState);
		ContextThemeWrapper themedContext;
		View.OnClickListener editorListener;
		
		if (UIUtility.isGingerBread()) {
			themedContext = new ContextThemeWrapper(getActivity(), R.style.DialogTheme);
		} else {
			themedContext = new ContextThemeWrapper(getActivity(),android.R.style.Theme_Holo_Light_Dialog);
		}
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(themedContext);
		LayoutInflater factory = ((LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		final View textEntryView = factory.inflate(R.layout.error_layout, null);
		TextView headerText = ((TextView) textEntryView.findViewById(R.id.header_text));
		headerText.setText(R.string.error);
		TextView error_text = ((TextView) textEntryView.findViewById(R.id.error_text));
		error_text.setText(eMessage);
		alertBuilder.setView(textEntryView);

		final AlertDialog dialog = alertBuilder.create();
		// Both the dialog and the fragment are non-cancelable, so the back key cannot close it and
		// only the OK button does.
		dialog.setCancelable(false);
		setCancelable(false);
		editorListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doOkClick();

			}

		};

		final Button okbtn = (Button) textEntryView.findViewById(R.id.err_ok);
		okbtn.setOnClickListener(editorListener);

		
	
		dialog.show();
		
		// Also blocks closing by a touch outside the dialog window.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	/**
	 * Chooses which host callback doOkClick makes; see the code checks there.
	 */
	public void setAction(int action) {
		this.action = action;
	}

	/**
	 * Forwarded unchanged to the host's errorDialogOkClick for the viewer and editor action codes.
	 */
	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
		
	}

	
}
