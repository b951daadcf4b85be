package com.sap.mobi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sap.mobi.R;

/**
 * 
 * CustomProgressDialog is a dialog which contains progress bar
 * 
 *
 */
public class CustomProgressDialog extends Dialog
{	
	/**
	 * 
	 * <b>[CustomProgressDialog]: Constructor of class CustomProgressDialog </b>
	 * 
	 * @param context context of dialog
	 */
	public CustomProgressDialog( Context context )
	{
		// Every instance uses the LoadingChartsDialog style; the static show methods are what add
		// content to it.
		super( context, R.style.LoadingChartsDialog );
	}

	/**
	 * 
	 * <b>[show]: Show dialog business logic</b>
	 * 
	 * @param context context
	 * @param title title Text
	 * @param message message Text
	 * @return object
	 */
	public static CustomProgressDialog show( Context context, CharSequence title, CharSequence message ) 
	{
		// The shorter overloads all delegate to the six-argument show: not indeterminate,
		// cancelable with back and no cancel listener unless given.
		return show( context, title, message, false );
	}

	/**
	 * 
	 * <b>[show]: Show method in CustomProgressDialog</b>
	 * 
	 * @param context context
	 * @param title title Text
	 * @param message message Text
	 * @param indeterminate <b>true</b> or <b>false</b>
	 * @return object
	 */
	public static CustomProgressDialog show( Context context, CharSequence title, CharSequence message, boolean indeterminate )
	{
		return show( context, title, message, indeterminate, true, null );
	}

	/**
	 * 
	 * <b>[show]: Show method for CustomProgressDialog</b>
	 * 
	 * @param context context
	 * @param title title Text
	 * @param message message Text
	 * @param indeterminate <b>true</b> or <b>false</b>
	 * @param cancelable <b>true</b> or <b>false</b>
	 * @return object
	 */
	public static CustomProgressDialog show( Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable ) 
	{
		return show( context, title, message, indeterminate, cancelable, null );
	}
	
	/**
	 * 
	 * <b>[show]: Show method for CustomProgressDialog</b>
	 * 
	 * @param context context
	 * @param title title Text
	 * @param message message Text
	 * @param indeterminate <b>true</b> or <b>false</b>
	 * @param cancelable <b>true</b> or <b>false</b>
	 * @param cancelListener OnCancelListener
	 * @return object
	 */
	public static CustomProgressDialog show( Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener )
	{
		// The dialog is shown before it is returned, so this must run on the UI thread with a
		// context that can host a window.
		CustomProgressDialog dialog = new CustomProgressDialog( context );
		
		dialog.setTitle( title );
		// When cancelable is true, back cancels the dialog; cancelListener, when not null, is then notified.
		dialog.setCancelable( cancelable );
		dialog.setOnCancelListener( cancelListener );
		
		/* The next line will add the ProgressBar to the dialog. */
		ProgressBar progressBarControl = new ProgressBar( context );
		// The ProgressBar is the only content view, and wrap-content keeps the dialog sized to the
		// spinner.
		dialog.addContentView( progressBarControl, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
		dialog.show();
		
		return dialog;
	}
}
