/*
 * Dialog for creating a JAM group (action 99) or adding participants to an existing one (action
 * 100). It collects a name, a description and a semicolon-joined participant string, and Save
 * starts CreateNewGroupThread or SendInviteThread with the helper's token pair. Those threads
 * report back through the Handler built in the constructor. The handler reads the "jamstatus" int,
 * shows or dismisses one shared progress dialog, and chains the next thread (invite, groups,
 * discussions), recording which one runs so cancel can stop it. Only the three-argument
 * constructor sets up the activity, helper and handler.
 */
package com.sap.mobi.jam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.ui.CustomProgressDialogFragment;
import com.sap.mobi.ui.ErrorDialogFragment;
import com.sap.mobi.utils.UIUtility;

public class CreateGroupDialogFragment extends DialogFragment {

	
	private Context context;
	/**
	 * Text box that is currently last in the participant list; the add button and Save read its
	 * text, and each new row replaces it.
	 */
	private EditText newParticipant = null;
	/**
	 * Semicolon-joined participant addresses built up by the add button, the edit-mode follower
	 * loop and Save, then passed whole to SendInviteThread.
	 */
	private String participantsEmailAddess = "";
	private LinearLayout participantsLayout = null;
	private RelativeLayout participantdfault = null;
	/**
	 * Access token and secret, refilled from the helper on each Save and handed to the worker
	 * threads.
	 */
	private String[] authToken = new String[2];
	private LayoutInflater inflatorobj = null;
	private RelativeLayout participantLayout = null;
	/**
	 * The single progress dialog; null means none is shown, which the start codes check so
	 * repeated messages don't stack dialogs.
	 */
	private CustomProgressDialogFragment dialogFragment = null;
	private GetDiscussionThread discussionThread = null;
	private JAMGroupObject currentGroup = null;
	private JAMHelper helperObj;
	private final FragmentActivity fragmentactivity;
	private int action;
	private GetGroupsThread groupsThread = null; 
	/**
	 * Set to 132 before a discussion thread starts and 112 before a groups thread; handleCancel
	 * uses it to choose which thread to stop.
	 */
	private int currentRunningThread;
	private SDMLogger sdmLogger;
	private String TAG = "CreateGroupDialogFragment";
	private Handler handler;

	public CreateGroupDialogFragment() {
		fragmentactivity = null;
	}

	public CreateGroupDialogFragment(final FragmentActivity fragActivity,	JAMHelper helper, int create_edit_group) {
		
		sdmLogger = SDMLogger.getInstance(fragActivity);
		sdmLogger.i(TAG,"Create Gorup dailog Fragment constructor ...");
		fragmentactivity = fragActivity;
		helperObj = helper;
		action = create_edit_group;
		// Handler() binds to the looper of the thread running this constructor, so worker threads
		// can post here and have the UI work done on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int msgid = msg.getData().getInt("jamstatus");
				switch (msgid) {
				case 114:
					// Progress closes first; the discussions list opens only if the discussion
					// thread still reports running, on top of the groups dialog.
					if (dialogFragment != null) {
						dialogFragment.dismiss();
						dialogFragment = null;
					}

					if (discussionThread != null && discussionThread.isRunning()) {
						
						DiscussionsListDialogFragment listFragment = new DiscussionsListDialogFragment(fragmentactivity, helperObj,helperObj.getGroupsDialogInstance().getDialog(),currentGroup);
						listFragment.show(fragmentactivity.getSupportFragmentManager(), "DISCUSSIONS_LIST");
					}
					break;

				case 113:
					// This and codes 109 and 117 each show a loading dialog with a cancel button,
					// unless one is already up.
					if (dialogFragment != null) {
						return;
					}
					dialogFragment = new CustomProgressDialogFragment(fragActivity.getApplicationContext().getResources().getString (R.string.loading));
					dialogFragment.show(fragActivity.getSupportFragmentManager(), "getcomments");
					dialogFragment.setCancelListener( new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							handleCancel();
						}
					});
					break;

				case 109:
					if (dialogFragment != null) {
						return;
					}
					dialogFragment = new CustomProgressDialogFragment(fragActivity.getApplicationContext().getResources().getString (R.string.loading));
					dialogFragment.show(fragActivity.getSupportFragmentManager(), "getgroups");
					dialogFragment.setCancelListener( new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							handleCancel();
						}
					});
					break;

				case 115:
					// The toast text is fixed English rather than a resource string.
					Toast.makeText(fragmentactivity,	"Error in fetching comments from jam server", Toast.LENGTH_LONG).show();
					if (dialogFragment != null) {
						dialogFragment.dismiss();
						dialogFragment = null;
					}
					break;

				case 107:
					// Progress is closed before the error dialog so the two are not shown
					// together.
					if (dialogFragment != null) {
						dialogFragment.dismiss();
						dialogFragment = null;
					}
					showErrorDialog(fragmentactivity.getResources().getString(R.string.mesg_groups_exists_error));
					break;

				case 117:
					if (dialogFragment != null) {
						return;
					}
					dialogFragment = new CustomProgressDialogFragment(fragActivity.getApplicationContext().getResources().getString (R.string.loading));
					dialogFragment.show(fragActivity.getSupportFragmentManager(), "create_group");
					dialogFragment.setCancelListener( new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							handleCancel();
						}
					});
					break;
				case 106:
					// Invites the collected participants to the group the helper reports as newly
					// created; if it has none, no invite is sent.
					currentGroup = helperObj.getNewGroup();
					if(currentGroup != null){
						new SendInviteThread(fragmentactivity,handler,helperObj,authToken,participantsEmailAddess,currentGroup.getGrpID()).start();
					} 
					break;
					
				case 110:
					
					// The groups list is refreshed only while the groups thread runs, then
					// discussions load for currentGroup, which must already be set by code 106 or
					// edit mode.
					if(groupsThread != null && groupsThread.isRunning()){
						if(helperObj.getGroupsDialogInstance() != null){
							helperObj.getGroupsDialogInstance().refreshGroupsList();
						}
					}
					
					discussionThread = new GetDiscussionThread(fragmentactivity, handler, helperObj,currentGroup.getGrpID());
					setCurrentRunningThread(132);
					discussionThread.start();
					break;
					

				case 108:
					if (dialogFragment != null) {
						dialogFragment.dismiss();
						dialogFragment = null;
					}
					showErrorDialog(fragmentactivity.getResources().getString(R.string.mesg_create_groups_error));
					break;
					
				case 126:
					Toast.makeText(fragmentactivity,	fragmentactivity.getResources().getString(R.string.mesg_upload_photo_error), Toast.LENGTH_LONG).show();
					sdmLogger.e(TAG,"error occurred  while uploading the screenshot to the jam server");
					break;
					
				case 128:
					// After the toast this dialog is closed as well.
					Toast.makeText(fragmentactivity,	 fragmentactivity.getResources().getString(R.string.mesg_send_invite_error), Toast.LENGTH_LONG).show();
					if (CreateGroupDialogFragment.this.getDialog() != null) {
						CreateGroupDialogFragment.this.getDialog().dismiss();
					}
					break;
					
				case 127:
					
					// 100 means the dialog edits an existing group
					if(action == 100){
						discussionThread = new GetDiscussionThread(fragmentactivity, handler, helperObj,currentGroup.getGrpID());
						setCurrentRunningThread(132);
						discussionThread.start();
					} else {
						// Create mode reloads the group list and marks 112 so cancel can stop that
						// thread.
						groupsThread = new GetGroupsThread(fragmentactivity, handler,helperObj);
						setCurrentRunningThread(112);
						groupsThread.start();
					}
					
					break;
					
				default:
					break;
				}
			}
		};

	}
	
	/**
	 * This method is invoked when we cancel the already running thread. 
	 */
	private void handleCancel(){
		// The progress dialog is cleared first so later start codes can show a new one.
		if(dialogFragment != null){
			dialogFragment.dismiss();
			dialogFragment = null;
		}
		// Stopping works through the thread's own flag, which the thread itself must check. An ID
		// other than 132 or 112 stops nothing.
		if(getCurrentRunningThread() == 132){
			if(discussionThread != null){
				discussionThread.setRunningRequired(false);
			}
		} else if(getCurrentRunningThread() == 112){
			if(groupsThread != null){
				groupsThread.setRunningRequired(false);
			}
		} 
	}
	
	/**
	 * Shows an error dialog with the given message.
	 * @param errorMsg
	 */
	private void showErrorDialog(String errorMsg){
		FragmentTransaction ft = fragmentactivity.getSupportFragmentManager().beginTransaction();
        // context is set only in onCreateDialog, so it is null here before that has run.
        DialogFragment dialogError = new ErrorDialogFragment(context, errorMsg);
        ft.add(dialogError, "err_dlg");
        // commitAllowingStateLoss keeps the commit from throwing if the activity has already saved
        // its state, as handler messages can arrive late.
        ft.commitAllowingStateLoss();
	}
	
	public int getCurrentRunningThread() {
		return currentRunningThread;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// A restored instance is dismissed at once, since recreation goes through the no-argument
		// constructor, which leaves the activity, helper and handler null.
		if(savedInstanceState != null){
			dismiss();
		}
		super.onCreate(savedInstanceState);
		
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// TAG is replaced with a package-qualified form for the logs that follow.
		this.TAG = this.getActivity().getPackageName() + "." + getClass().getName() + " :::: ";
		sdmLogger = SDMLogger.getInstance(getActivity());
		sdmLogger.i(TAG,"CreateGroupDialogFragment started");
		context = getActivity().getApplicationContext();
		ContextThemeWrapper themeContext;
		// Gingerbread gets the app's own dialog style; other versions get Holo Light.
		if (UIUtility.isGingerBread()) {
			 themeContext = new ContextThemeWrapper(getActivity(), R.style.DialogTheme);
		} else {
			themeContext = new ContextThemeWrapper(getActivity(),android.R.style.Theme_Holo_Light_Dialog);
		}

		Dialog dialogbox = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(themeContext);
		inflatorobj = (LayoutInflater) themeContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflatorobj.inflate(R.layout.jam_group,
				null);
		Button btnSave = (Button) layout.findViewById(R.id.btn_save);
		Button btnReset = (Button) layout.findViewById(R.id.btn_reset);
		TextView txtviewheader = (TextView) layout.findViewById(R.id.header_text);
		participantsLayout = (LinearLayout) layout.findViewById(R.id.participants);
		participantdfault = (RelativeLayout)layout.findViewById(R.id.participants_layout);
		// newParticipant starts as the default row's box; the follower loop and the add button
		// later move it to newer rows.
		newParticipant = (EditText)participantdfault.findViewById(R.id.edittext);
		ImageButton addPaticpntBtn = (ImageButton)participantdfault.findViewById(R.id.addparticipantbtn);
		addPaticpntBtn.setOnClickListener(new customClickListener());
		
		// 99 creates a new group, 100 edits an existing one
		if(action == 99){
			txtviewheader.setText(fragmentactivity.getResources().getString(R.string.create_new_group));
		}else if(action == 100){
			txtviewheader.setText(fragmentactivity.getResources().getString(R.string.edit_group));
			final EditText editTxtGroupName = (EditText) layout.findViewById(R.id.group_name);
			final EditText editTxtGroupDesc = (EditText) layout.findViewById(R.id.group_description);
			editTxtGroupName.setEnabled(false);
			editTxtGroupName.setFocusable(false);
			editTxtGroupDesc.setEnabled(false);
			editTxtGroupDesc.setFocusable(false);
		
			
			// Edit mode needs the helper to supply a non-null edited group and a followers array.
			currentGroup = helperObj.getEditedGroup();
			editTxtGroupName.setText(currentGroup.getGrpName());
			editTxtGroupDesc.setText(currentGroup.getGrpDescription());
			
			
			String[] participants = helperObj.getGroupFollowers();
			for(int k = 0; k < participants.length; k++){
				
				if(k == 0){
					// The first follower goes read-only into the default box.
					newParticipant.setText(participants[k]);	
					newParticipant.setEnabled(false);
					newParticipant.setFocusable(false);
				} else {
					if (inflatorobj == null) {
						inflatorobj = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					}
					// Each new row appends the previous follower, so the string trails by one.
					// With followers a, b, c it ends as "a;b;", and Save appends c from the last
					// box.
					participantsEmailAddess = participantsEmailAddess + participants[k - 1] + ";";
					participantLayout = (RelativeLayout) inflatorobj.inflate(R.layout.custom_textbox, null);
					newParticipant = (EditText) participantLayout.findViewById(R.id.edittext);
					newParticipant.setFocusable(false);
					newParticipant.setEnabled(false);
					newParticipant.setText(participants[k]);
					participantsLayout.addView(participantLayout);
				}
			}
		}
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText editTxtGroupName = (EditText) layout.findViewById(R.id.group_name);
				final EditText editTxtGroupDesc = (EditText) layout.findViewById(R.id.group_description);
				// The last box's text is appended with no trailing ';'.
				if(newParticipant != null && !newParticipant.getText().toString().isEmpty())
					participantsEmailAddess = participantsEmailAddess + newParticipant.getText().toString();
				authToken[0] = helperObj.getAccessToken();
				authToken[1] = helperObj.getAccessTokenSecret();
				
				// The description carries the document CUID after a '|' separator, so "Sales"
				// becomes "Sales|" followed by the CUID.
				String grpDescription = editTxtGroupDesc.getText().toString()+"|"+helperObj.getDocumentCUID();
				if(action == 99){
					new CreateNewGroupThread(fragmentactivity, handler, helperObj, authToken,editTxtGroupName.getText().toString(),
									grpDescription,true).start();
				} else {
					
					// With followers a and b, "a;b" splits to 2 and sends nothing, while "a;b;c"
					// splits to 3 and invites. A trailing empty box leaves "a;b;", which split
					// also counts as 2.
					int grpCount = helperObj.getGroupFollowers().length;
					int addedEmails = participantsEmailAddess.split(";").length;
					
					if(addedEmails > grpCount){
						new SendInviteThread(fragmentactivity,handler,helperObj,authToken,participantsEmailAddess,helperObj.getEditedGroup().getGrpID()).start();
					}
					
				}
				// The dialog closes right away, and results arrive later through the handler.
				CreateGroupDialogFragment.this.getDialog().dismiss();
			}
		});
		
		btnReset.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				if(action == 99){
					final EditText editTxtGroupName = (EditText) layout.findViewById(R.id.group_name);
					final EditText editTxtGroupDesc = (EditText) layout.findViewById(R.id.group_description);
					editTxtGroupName.getText().clear();
					editTxtGroupDesc.getText().clear();
					// Only rows from index 1 on are cleared, leaving the row at index 0 as it is.
					for(int k = 1; k < participantsLayout.getChildCount(); k++ ){
						
						RelativeLayout participantlayout = (RelativeLayout)participantsLayout.getChildAt(k);
						EditText edttxtParticipant = (EditText)participantlayout.findViewById(R.id.edittext);
						edttxtParticipant.getText().clear();
					}
					
				} else {
					// Only rows past the follower rows are cleared, so follower boxes keep their text.
					if(helperObj.getGroupFollowers().length < (participantsLayout.getChildCount())){
						
						for(int k = (helperObj.getGroupFollowers().length) ; k < participantsLayout.getChildCount(); k++ ){
							
							RelativeLayout participantlayout = (RelativeLayout)participantsLayout.getChildAt(k);
							EditText edttxtParticipant = (EditText)participantlayout.findViewById(R.id.edittext);
							edttxtParticipant.getText().clear();
						}
					}
				}
				
			}
		});
		
		builder.setView(layout);
		dialogbox = builder.create();
		dialogbox.setCanceledOnTouchOutside(false);
		return dialogbox;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Sets the ID of the currently running background thread.
	 * @param theID
	 */
	public void setCurrentRunningThread(int theID) {
		currentRunningThread = theID;
	}
	
	
	/**
	 * Each click commits the current box's text with a trailing ';' and appends a fresh empty row,
	 * which becomes newParticipant. An empty box adds no text, and inflatorobj must already be set
	 * by onCreateDialog.
	 */
	private class customClickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			
			if(!newParticipant.getText().toString().isEmpty()){
				participantsEmailAddess = participantsEmailAddess + newParticipant.getText().toString()+";";
			}
			
			participantLayout = (RelativeLayout) inflatorobj.inflate(R.layout.custom_textbox, null);
			newParticipant = (EditText) participantLayout.findViewById(R.id.edittext);
			participantsLayout.addView(participantLayout);
		}
	}
}
