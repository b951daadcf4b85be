/*
 * Shows a data-protection notice as a DialogFragment whose onCreateDialog builds an AlertDialog
 * from a themed custom layout with a fixed header and body. The OK button only dismisses the
 * dialog. The second button first stores a true "isEulaCheck" flag in the default shared
 * preferences and then dismisses. onCreate dismisses any instance re-created from saved state, so
 * the notice is not shown again after recreation.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.utils.UIUtility;

/**
 * The dialog box implements the class {@link DataProtectionDialog} with multiple buttons
 * and custom message.
 * 
 *
 */
public class DataProtectionDialog extends DialogFragment
{
	
	private String title;
	
	String subtitle = null;
	/**
	 * constructor used by the framework when the fragment is re-created
	 */
	public DataProtectionDialog()
	{
	}

	/**
	 *<b> DataProtectionDialog</b> 
	 * @param title is title of the dialog.
	 * @param message is message of the dialog.
	 */
	public DataProtectionDialog( String title, String message )
	{
		this.title = title;
		subtitle = message;
	}

	/**
	 * Goes through the two-argument constructor; its values live only in fields, so a framework
	 * re-creation through the empty constructor starts without them.
	 */
	public static DataProtectionDialog newInstance( String title, String message )
	{
		return new DataProtectionDialog( title, message );
	}
    
    private String TAG = "DataProtectionDialog";
    
    @Override
	public void onCreate( Bundle savedInstanceState )
	{
		// A non-null bundle means the fragment is being re-created, for example after rotation, so
		// it is closed instead of being restored.
		if( savedInstanceState != null )
		{
			dismiss();
		}
		super.onCreate( savedInstanceState );
	}
    
    @Override
  	public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    	AlertDialog.Builder builder = null;
    	Context contextWrapper = null;

    	// The builder and the inflater both use this wrapper, so the inflated layout follows the
    	// chosen theme: DialogTheme when UIUtility.isGingerBread() is true, the platform Holo
    	// light dialog theme otherwise.
    	if( UIUtility.isGingerBread() )
    	{
    		contextWrapper = new ContextThemeWrapper( getActivity(), R.style.DialogTheme );
    	}
    	else
    	{
    		contextWrapper = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog );
    	}
    	
    	builder = new AlertDialog.Builder( contextWrapper );
    	
    	LayoutInflater inflater = (LayoutInflater) contextWrapper.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    	View content = inflater.inflate( R.layout.custom_dialog_layout, null );
    	
    	// Header and body come from fixed string resources rather than from the constructor
    	// arguments.
    	TextView headerText = (TextView) content.findViewById( R.id.header_text );
    	headerText.setText( R.string.eulaLegal_title );
    	TextView bodyText = (TextView) content.findViewById( R.id.body_text );
    	
    	bodyText.setText( R.string.eula_msg );
    	
    	Button pos = (Button)content.findViewById( R.id.pos );
    	Button neg = (Button)content.findViewById( R.id.neg );
    	
    	pos.setText( getString( R.string.ok ) );
    	pos.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				DataProtectionDialog dialog = DataProtectionDialog.this;
				dialog.getDialog().dismiss();
			}});
    	ImageView view_seperator = (ImageView) content.findViewById(R.id.ver_seperator);
   
   
    	

        		// The second button records acceptance, and commit writes the flag synchronously
        		// before the dialog closes.
        		neg.setText( getString( R.string.eula_check ) );
		    	neg.setOnClickListener( new View.OnClickListener(){
					@Override
					public void onClick(View v)
					{
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( getActivity() ).edit();
						editor.putBoolean("isEulaCheck", true);
						editor.commit();
						DataProtectionDialog dialog = DataProtectionDialog.this;
						dialog.getDialog().dismiss();
					}});
			
    	builder.setView( content );
    	builder.setView( content );
        AlertDialog dialog = builder.create();
        // Disabling touch outside the Dialog loading Area
        dialog.setCanceledOnTouchOutside( false );
		
    	return dialog;
    }
}
