/*
 * Shows a read-only dialog for the profile that JAMHelper returns as the clicked user: photo, full
 * name, company, email, and mobile, work and home numbers. The activity and helper come from the
 * constructor, so onCreate dismisses an instance restored from saved state. onDestroy releases the
 * photo's bitmap. The dialog theme depends on UIUtility.isGingerBread.
 */
package com.sap.mobi.jam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;

public class UserProfileDialogFragment extends DialogFragment  {
    private String TAG = "UserProfileDialogFragment";
    private SDMLogger sdmLogger;
    private FragmentActivity fragmentactivity;
    private JAMHelper helperObj;
    private ImageView img;
    
    public UserProfileDialogFragment (FragmentActivity fragmentactivity,JAMHelper helperObj) {
    	this.fragmentactivity=fragmentactivity;
    	this.helperObj=helperObj;
    }
    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // An instance recreated by the system lacks the activity and helper, so it is closed
        // rather than built.
        if (savedInstanceState != null) {
            dismiss();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

    	// The log tag joins the activity's package name with the full class name.
    	TAG = fragmentactivity.getPackageName() + "."
				+ this.getClass().getName() + " :::: ";
        sdmLogger = SDMLogger.getInstance(getActivity());   
        sdmLogger.i(TAG, "OptionDialogFragment started");
        Context context;
        if (UIUtility.isGingerBread()) {
            context = new ContextThemeWrapper(getActivity(), R.style.DialogTheme);
        } else {
            context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);

        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.jam_userprofile, null);
         img = (ImageView)view.findViewById(R.id.userImg);
        TextView username = (TextView)view.findViewById(R.id.username);
        TextView compName = (TextView)view.findViewById(R.id.companyname);
        TextView Mobile = (TextView)view.findViewById(R.id.Mobile);
        TextView work = (TextView)view.findViewById(R.id.work);
        TextView home = (TextView)view.findViewById(R.id.home);
        TextView email = (TextView)view.findViewById(R.id.email);
        
        // The clicked profile must already be set on the helper, because its values go straight
        // into the views.
        UserProfileObject  userObject=helperObj.getClickedUserProfileObject();
        
        img.setImageBitmap(userObject.getUserImage());
        // First and last name are joined by one space, e.g. "A" and "B" give "A B".
        username.setText(userObject.getFirstName()+" "+userObject.getLastName());
        compName.setText(userObject.getCompanyName());
        email.setText(userObject.getEmailAddress());
        Mobile.setText(userObject.getMobileNumber());
        work.setText(userObject.getWorkNumber());
        home.setText(userObject.getHomeNumber());      
        
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    
    @Override
    public void onDestroy() {
		super.onDestroy();
		// img is assigned only in onCreateDialog, so it stays null if the dialog was never built.
		if(img!=null){
		 Drawable background = img.getBackground();
	     if(background != null)
	    	 background.setCallback(null);
	     if (img instanceof ImageView) {
	            Drawable drawable = img.getDrawable();
	            if(drawable instanceof BitmapDrawable) {
	                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
	                // Recycling frees the pixels of the shown bitmap, which is the one from
	                // getUserImage, so that bitmap must not be drawn again after this dialog is
	                // destroyed.
	                bitmapDrawable.getBitmap().recycle();
	            }
	    }
	}
	}

}
