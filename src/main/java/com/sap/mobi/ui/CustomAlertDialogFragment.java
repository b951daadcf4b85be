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

/**
 * The class {@link CustomAlertDialogFragment} shows custom alert with single button i.e. OK button
 *
 */
public class CustomAlertDialogFragment extends DialogFragment
{
    
	String message;
	private ContextThemeWrapper contextWrapper;
	AlertDialog alertDialog;
	LayoutInflater inflater = null;
	View.OnClickListener okListener;
	
    TextView contentText;
   
    Button okButton = null;
    
    private String TAG = null;
    SDMLogger logger;
    private boolean showSavePwdSecInfo = false;
    
    /**
     * instantiates the CustomAlertDialogFragment with message to be displayed
     * @param msg message to be displayed
     */
    public CustomAlertDialogFragment(String msg)
    {
    	message = msg;
    }
    
    public CustomAlertDialogFragment()
    {
    	
    }
  	
  	/**
  	 * Clicking OK while showSavePwdSecInfo is set only clears the flag and leaves the dialog open;
  	 * the next click dismisses it. This needs onCreateDialog to have run first, since logger is
  	 * set there.
  	 */
  	public void doOkClick()
    {
    	logger.i( TAG, "Cancel Button clicked" );    	
    	if(showSavePwdSecInfo == true)
    	{
    		showSavePwdSecInfo = false;
    	}
    	else 
    		getDialog().dismiss();
    }
  	
    @Override
  	public void onCreate(Bundle savedInstanceState)
    {
    	// When re-created from saved state the dialog is dismissed instead of shown again, because
    	// the message lives only in a field set by the constructor.
    	if (savedInstanceState != null)
    	{
    		dismiss();
    	}
    	super.onCreate(savedInstanceState);
    }
    
    @Override
  	public Dialog onCreateDialog(Bundle savedInstanceState)
    {    	
    	TAG = getActivity().getPackageName() + "." + this.getClass().getName() + " :::: ";     
    	logger = SDMLogger.getInstance( getActivity() );
    	logger.i( TAG, "OptionDialogFragment started" );
    	
    	// Gingerbread gets the app's own dialog theme; later versions get the platform Holo light
    	// dialog theme.
    	if( UIUtility.isGingerBread() )
    	{
    		contextWrapper = new ContextThemeWrapper( getActivity(), R.style.DialogTheme );
    	}
    	else
    	{
    		contextWrapper = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog );
    	}
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder( contextWrapper );

    	inflater = (LayoutInflater) contextWrapper.getSystemService( Context.LAYOUT_INFLATER_SERVICE );   

    	View layout = inflater.inflate( R.layout.custom_alert_dialog_layout, null );

    	contentText = (TextView)layout.findViewById( R.id.content_text );
    	contentText.setText( message );
    	
        builder.setView( layout );
        
        alertDialog = builder.create();
        
        // Disabling back button cancel
    	alertDialog.setCancelable( false );
    	
    	// Disabling touch outside the Dialog loading Area
    	alertDialog.setCanceledOnTouchOutside( false );
        
    	okButton = (Button)layout.findViewById( R.id.btnok );
    	// okListener is read only here, so setOkListener must be called before the dialog is
    	// created; a later call leaves the button unchanged.
    	okButton.setOnClickListener( okListener );
        
    	// Retaining the instance keeps message, okListener and the flag across configuration
    	// changes.
    	setRetainInstance( true );
    	
    	return alertDialog;
  	}

    /**
     * Overridden method for the Event onDestroyView
     */
    @Override
    public void onDestroyView()
    {
    	// Clearing the dismiss message stops the retained dialog from being dismissed when its
    	// view is destroyed during a configuration change.
    	if (getDialog() != null && getRetainInstance())
    	{
    		getDialog().setDismissMessage( null );
    	}
    	super.onDestroyView();
    }
    
    /**
     * sets the listener for Ok button
     * @param listener listener of the ok button
     */
    public void setOkListener( View.OnClickListener listener )
    {
    	okListener = listener;
    }
    
    /**
     * sets the flag save password security show info
     * @param showSavePwdSecInfo boolean value for flag
     */
    public void setShowSavePwdSecInfo(boolean showSavePwdSecInfo) 
    {
		this.showSavePwdSecInfo = showSavePwdSecInfo;
	}
    
    /**
     * sets the message to be displayed on the dialog 
     * @param message message to be displayed
     */
    public void updateUI( String message )
    {
    	// Valid only after onCreateDialog and while attached to an activity; otherwise
    	// contentText, okButton or getActivity() is null.
    	contentText.setText( message );	
    	okButton.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
    }
}
