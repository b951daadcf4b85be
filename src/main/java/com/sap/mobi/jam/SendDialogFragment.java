/*
 * Shows a dialog that previews a saved screenshot beside the selected group's name, description
 * and followers, with a text box for a message. Pressing send starts an UploadScreenshotThread,
 * which reports back through the handler built in the four-argument constructor. A jamstatus of
 * 124 opens a cancelable progress dialog, 125 closes every dialog in the flow and toasts success,
 * and 126 closes only the progress dialog and toasts an error. Cancelling the progress dialog goes
 * through handleCancel, which uses the id stored by setCurrentRunningThread to pick the thread to
 * stop. The no-argument constructor sets no fields.
 */
package com.sap.mobi.jam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.ui.CustomProgressDialogFragment;
import com.sap.mobi.utils.UIUtility;

import java.io.File;

public class SendDialogFragment extends DialogFragment {
	private String TAG = "SendDialogFragment";
	private SDMLogger sdmLogger;
	private Handler handler;
	private CustomProgressDialogFragment dialogFragment;
	private int currentRunningThread;
	private FragmentActivity fragmentactivity;
	private JAMGroupObject selectedGroup;
	private JAMHelper helperObj;
	private UploadScreenshotThread uploadphotoThread = null;

	public SendDialogFragment() {
	}

	/**
	 * The dialog argument belongs to the caller and is closed together with this one after a
	 * successful upload.
	 */
	public SendDialogFragment(FragmentActivity fragmentactivity,JAMHelper helperObj,JAMGroupObject selectedGroupObject,final Dialog dialog) {
		this.fragmentactivity=fragmentactivity;
		this.helperObj=helperObj;
		this.selectedGroup=selectedGroupObject;
		// A Handler made without a Looper binds to the Looper of the constructing thread, so
		// handleMessage and its dialog and toast work run there, not on the upload thread.
		this.handler=new Handler() {

			public void handleMessage(Message msg) {
				String toastText = null;
				Bundle msgData = msg.getData();
				int status = msgData.getInt("jamstatus");

				switch (status) {

				// upload started: show the progress dialog
				case 124:
					dialogFragment = new CustomProgressDialogFragment(fragmentactivity.getApplicationContext().getResources().getString(R.string.uploading));
					dialogFragment.show(fragmentactivity.getSupportFragmentManager(),"send");
					
					dialogFragment
					.setCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handleCancel();
						}
					});
					break;
					
				// upload succeeded
				case 125:
					toastText="successfully uploaded to the jam server ";

					// Closes the progress dialog, then this fragment's dialog, then the caller's
					// dialog, so the whole send flow is gone before the toast appears.
					if (dialogFragment != null) {
						dialogFragment.dismiss();
						dialogFragment = null;
					}	
					if (getDialog() != null) {
						getDialog().dismiss();
					}
					dialog.dismiss();
					Toast.makeText(SendDialogFragment.this.fragmentactivity, toastText,Toast.LENGTH_LONG).show();
					break;
				// upload failed
				case 126:
					toastText="Error in  uploading to the jam server ";
					
					// Unlike the success case, the send dialog stays open, so the user can press
					// send again.
					if (dialogFragment != null) {
						dialogFragment.dismiss();
						dialogFragment = null;
					}	
					Toast.makeText(SendDialogFragment.this.fragmentactivity, toastText,Toast.LENGTH_LONG).show(); 
					break;
				
				}
			}

		};

		
	}

	/**
	 * Called when user hits Cancel from Progress dialog.
	 */
	private void handleCancel() {
		if (dialogFragment != null) {
			dialogFragment.dismiss();
			dialogFragment = null;
		}
		// The progress dialog is closed first, and the stored id then picks the worker to stop;
		// any id other than 133 only closes the dialog.
		int threadId = getCurrentRunningThread();
		switch (threadId) {
		
		// screenshot upload thread
		case 133:
			if (uploadphotoThread != null)
				uploadphotoThread.setRunningThread(false);
			break;
		}
	}

	public int getCurrentRunningThread() {
		return currentRunningThread;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// An instance restored by the system lacks the activity, helper and group set by the
		// constructor, so it is closed instead of being built with null fields.
		if (savedInstanceState != null) {
			dismiss();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		TAG = getActivity().getPackageName() + "."
				+ this.getClass().getName() + " :::: ";
		sdmLogger = SDMLogger.getInstance(getActivity());
		sdmLogger.i(TAG, "OptionDialogFragment started");
		Context context;

		if (UIUtility.isGingerBread()) {
			context = new ContextThemeWrapper(getActivity(),
					R.style.DialogTheme);
		} else {
			context = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);

		}
		final EditText customText;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View view = inflater
				.inflate(R.layout.jam_sendscreenshot, null);
		final Button sendbtn =(Button) view.findViewById(R.id.jam_sendBtn);
		final TextView groupName = (TextView)view.findViewById(R.id.group_name);
		final TextView groupDescription = (TextView)view.findViewById(R.id.group_description);
		final TextView groupParticipant =(TextView) view.findViewById(R.id.group_particpant);
		final ImageView photo_view=(ImageView) view.findViewById(R.id.screenshot);
		customText = (EditText) view.findViewById(R.id.custom_text);
		
		
		
		// The preview is read from shared/BI.jpeg under the app's files directory; the folder is
		// created if absent, but the image itself is not written here.
		File	internalFileThumbPath = new File( getActivity().getApplicationContext().getFilesDir(), "shared");
		if (!internalFileThumbPath.exists())
			internalFileThumbPath.mkdir();
		photo_view.setImageURI(Uri.fromFile(new File(internalFileThumbPath,"BI.jpeg"))); 
		groupName.setText(selectedGroup.getGrpName());
		groupDescription.setText(selectedGroup.getGrpDescription());
		// Each follower gets a trailing semicolon, e.g. {"a","b"} becomes "a;b;"; a null or empty
		// array shows the none string instead.
		String data ="";
		String[] groupFollowers=helperObj.getGroupFollowers();
		if(groupFollowers!=null && groupFollowers.length>0){
		for(int i=0;i<groupFollowers.length;i++){
			data=data+groupFollowers[i]+";";
		}
		groupParticipant.setText(data);
		}
		else
		groupParticipant.setText(fragmentactivity.getResources().getString(R.string.none));
	
		sendbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View optionsView) {
				// Each press builds a new thread and overwrites uploadphotoThread, so cancel
				// reaches only the latest one; 133 is recorded before start so handleCancel can
				// find it.
				uploadphotoThread = new UploadScreenshotThread(fragmentactivity,helperObj,handler,selectedGroup.getGrpID(),customText.getText().toString());
				setCurrentRunningThread(133);
				uploadphotoThread.start();
				
			}
		});

		builder.setView(view);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setCurrentRunningThread(int currentRunningThread) {
		this.currentRunningThread = currentRunningThread;
	}

	
}
