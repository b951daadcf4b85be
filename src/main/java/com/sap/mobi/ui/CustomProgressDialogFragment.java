package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;

/**
 * The dialog box implements the class {@link CustomProgressDialogFragment} with a single button,
 * custom message and with progress bar.
 * 
 *
 */
public class CustomProgressDialogFragment extends DialogFragment
{
	private int action;
	private ContextThemeWrapper contextWrapper;
	TextView headerText;
	String title;
	AlertDialog dialog;
	LayoutInflater inflater = null;
	View.OnClickListener cancelListener;
   
    Button cancelButton = null;
    
    View separator = null;
    
    private String TAG = null;
    SDMLogger logger;
    private boolean showCancelBtn = true;
    
    /**
     * instantiates the CustomProgressDialogFragment with message to be displayed
     * @param msg message to be displayed
     */
    public CustomProgressDialogFragment(String msg)
    {
    	title = msg;
    }
    
    public CustomProgressDialogFragment()
    {
    }
  	
  	/**
  	 * Needs onCreateDialog to have run, since logger is set there; the null check allows a click
  	 * after the dialog is gone.
  	 */
  	public void doCancelClick()
    {
    	logger.i( TAG, "Cancel Button clicked" );
    	if (getDialog() != null)
    		getDialog().dismiss();
    }
  
	/**
	 * checks if the dialog box is showing
	 * @param dialogFragment dialog
	 * @return boolean true or false
	 */
	public boolean isShowing( DialogFragment dialogFragment )
    {
    	// Checks the fragment passed in, not this one. Returns true once its dialog has been
    	// created, whether or not it is still visible.
    	if ( dialogFragment.getDialog() == null )
    	{
			return false;
    	}
    	else
    	{
    		return true;
    	}
    }
  	
    @Override
  	public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    	TAG = getActivity().getPackageName() + "." + this.getClass().getName() + " :::: ";     
    	logger = SDMLogger.getInstance( getActivity() );
    	logger.i( TAG, "OptionDialogFragment started" );
    	
    	if( savedInstanceState != null )
    	{
    		title = savedInstanceState.getString( "title" );
    		action = savedInstanceState.getInt( "action" );
    		showCancelBtn = savedInstanceState.getBoolean( "showCancelBtn", true );
    	}
    	
    	if( UIUtility.isGingerBread() )
    	{
    		contextWrapper = new ContextThemeWrapper( getActivity(), R.style.DialogTheme );
    	}
    	else
    	{
    		contextWrapper = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog );
    	}
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder( contextWrapper );

    	inflater = (LayoutInflater)contextWrapper.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    	View layout = inflater.inflate( R.layout.custom_progress_dialog_layout, null );

    	headerText = (TextView)layout.findViewById( R.id.Header_text );
    	// title must be set by the constructor or setTitle before showing, because title.equals
    	// below throws on null.
    	headerText.setText( title );
    	
        builder.setView( layout );
        
        dialog = builder.create();
    	
    	// Disabling touch outside the Dialog loading Area
        dialog.setCanceledOnTouchOutside( false );
        
        dialog.setCancelable( false );
        
        cancelButton = (Button)layout.findViewById( R.id.neutral );
        // cancelListener, action and showCancelBtn are read only while building the dialog, so
        // their setters must be called before show.
        cancelButton.setOnClickListener( cancelListener );

        separator = layout.findViewById( R.id.hor_seperator );
        
        // Actions that cannot be cancelled hide the cancel button
        if (action == 39 ||
        	action == 62 ||
        	action == 6 ||
        	action == 4097 ||
        	action == 140 || action == 1 ||
        	title.equals(getActivity().getResources().getString(R.string.mesg_downloading_pending_reports)) )
        {
        	// For the listed action values, or when the title is the pending-reports message, the
        	// cancel button and its separator are disabled and removed for the life of the dialog.
        	cancelButton.setEnabled(false);
        	cancelButton.setVisibility( View.GONE );
        	if( separator != null )
        	{
	        	separator.setEnabled(false);
	        	separator.setVisibility( View.GONE );
        	}
        }
        
        // For actions 4 and 86 the button is hidden only after setCancelBtnShowState(false); it
        // stays enabled, just not visible.
        if( ( (action == 4) || 
        		(action == 86)) && !showCancelBtn )
        {
        	cancelButton.setVisibility( View.GONE );
        }
        
        // Consuming Search, Menu and Back keeps the dialog on screen; returning false lets all
        // other keys through.
        dialog.setOnKeyListener( new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        	switch( keyCode )
        	{
			case android.view.KeyEvent.KEYCODE_SEARCH:
			case android.view.KeyEvent.KEYCODE_MENU:
			case android.view.KeyEvent.KEYCODE_BACK:
				return true;	
			default:
				return false;
        	}
		}
		});
		
    	return dialog;
  	}

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
    	super.onSaveInstanceState( outState );
    	outState.putString( "title", title );
    	outState.putInt( "action", action );
    	outState.putBoolean( "showCancelBtn", showCancelBtn );
    }

    /**
     * Set the action for the current activity for handling events
     * @param action Action 
     */
    public void setAction(int action)
    {
    	this.action = action;
    }

    /**
     * sets the flag for cancel button show state
     * @param flag value of the flag
     */
    public void setCancelBtnShowState( boolean flag )
    {
    	showCancelBtn = flag;
    }
    
    /**
     * sets the listener of the cancel button
     * @param listener event listener for the cancel button
     */
    public void setCancelListener( View.OnClickListener listener )
    {
    	cancelListener = listener;
    }
    
    /**
     * sets the title shown in the header text
     * @param title title of the dialog
     */
    public void setTitle(String title)
    {
    	this.title = title;
    }
    
    
    /**
     * shows the dialog for the current activity
     * @param manager fragment manager 
     * @param tag tag of the dialog fragment
     */
    @Override
    public void show( FragmentManager manager, String tag )
    {
		try
		{
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add( this, tag );
			// commitAllowingStateLoss lets the dialog be added even after the activity saved its
			// state, at the cost of it not being restored.
			transaction.commitAllowingStateLoss();
		} 
		catch( IllegalStateException exception )
		{
			// logger is set in onCreateDialog, so an exception before the first creation is
			// swallowed without being logged.
			if( logger != null )
				logger.d(TAG, "Exception", exception);
		}
    }
    
    /**
     * updates message to be displayed on the header text
     * @param description message to be displayed
     */
    public void updateStepMessage(String description)
    {
    	// headerText is null until the dialog is created, so earlier calls are dropped; use
    	// setTitle to set the text beforehand.
    	if( headerText != null )
    		headerText.setText(description);
    }
    
    /**
     * updates the header text and disables the cancel button
     * @param description message to be displayed
     */
    public void updateUI( String description )
    {
    	if( getActivity() != null )
    	{
	    	// While form authentication is flagged, a call only resets the flag and leaves text
	    	// and button unchanged; the next call updates them.
	    	if( !((MobiContext)getActivity().getApplicationContext()).isFormAuthentication() )
			{
				if( headerText != null )
				{
					headerText.setText( description );
				}
				if( cancelButton != null )
				{
					cancelButton.setEnabled( false );
			    	cancelButton.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
				}
			}
			else
			{
				((MobiContext)getActivity().getApplicationContext()).setFormAuthentication( false );
			}
    	}
    }
}
