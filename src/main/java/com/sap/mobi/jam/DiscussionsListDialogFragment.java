/*
 * Shows one group's discussion as a dialog: a header with the group name, the comment list backed
 * by DiscussionsArrayAdapter, a comment box with a post button, and a sign-out button. Worker
 * threads report to the Handler built in the four-argument constructor by sending a Bundle with an
 * integer "jamstatus". The Handler switches on that value to show or dismiss one shared progress
 * dialog, rebind the adapter to the helper's comments, start follow-up threads, or show toasts.
 * The handler, helper and group are set only by that constructor. onCreateDialog builds the views
 * and adapter that the handler's cases later use.
 */
package com.sap.mobi.jam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.ui.CustomProgressDialogFragment;
import com.sap.mobi.utils.UIUtility;

public class DiscussionsListDialogFragment extends DialogFragment {

	SDMLogger logger;
	private Dialog groupsListDialog;
	private TextView groupTitle;
	private JAMHelper helperObj;
	private JAMGroupObject grpObject;
	private ImageButton signoutBtn;
	private EditText userComment;
	private Button postBtn;
	private ListView discussionsList;
	private DiscussionsArrayAdapter adapter;
	private Handler handler;

	private String TAG = null;
	/**
	 * The handler's 129 case sets this to 139. The 130 case and handleCancel act on the profile
	 * thread only while it holds 139.
	 */
	private int currentRunningThread;
	/**
	 * A single progress dialog is shared by every status; null means none is showing, and most
	 * show cases check for that before creating one.
	 */
	protected CustomProgressDialogFragment progressDialog = null;
	private ImageView currentUserImageView;
	private FragmentActivity fragmentactivity = null;

	public DiscussionsListDialogFragment() {
	}

	public DiscussionsListDialogFragment(FragmentActivity activity, JAMHelper helperObject, Dialog dialog, JAMGroupObject grpObj) {
		this.fragmentactivity = activity;
		groupsListDialog = dialog;
		this.helperObj = helperObject;
		this.grpObject = grpObj;
		// The Handler is bound to the thread that constructs the fragment, so messages from worker
		// threads are handled on that thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle received = msg.getData();
				switch (received.getInt("jamstatus")) {
				// Shows the loading dialog, tagged "getcomments", unless one is already up;
				// cancelling it goes through handleCancel.
				case 113:
					if (progressDialog == null) {
						progressDialog = new CustomProgressDialogFragment(activity.getApplicationContext().getResources().getString(R.string.loading));
						progressDialog.show(activity.getSupportFragmentManager(), "getcomments");
						progressDialog.setCancelListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								handleCancel();
							}
						});
					}
					break;
				case 114:
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					// Rebinds the list to the helper's comments, then starts a
					// GetProfileImagesThread that reports to this same handler.
					adapter.setComments(helperObj.getComments());
					adapter.notifyDataSetChanged();
					GetProfileImagesThread profileImagesThread = new GetProfileImagesThread(fragmentactivity, handler, helperObj);
					profileImagesThread.start();
					break;
				case 115:
					Toast.makeText(fragmentactivity, "Error in fetching comments from jam server", Toast.LENGTH_LONG).show();
					// A failed fetch closes the whole discussion dialog after the toast.
					getDialog().dismiss();
					break;
				case 117:
					if (progressDialog == null) {
						progressDialog = new CustomProgressDialogFragment(activity.getApplicationContext().getResources().getString(R.string.uploading));
						progressDialog.show(activity.getSupportFragmentManager(), "fetch");
						progressDialog.setCancelListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								handleCancel();
							}
						});
					}
					break;
				case 118:
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(fragmentactivity, "Error in posting the comment to the jam server", Toast.LENGTH_LONG).show();
					break;
				// Unlike 117, this dialog is given action 140, is not cancelable and gets no
				// cancel listener.
				case 140:
					if (progressDialog == null) {
						progressDialog = new CustomProgressDialogFragment(activity.getApplicationContext().getResources().getString(R.string.uploading));
						progressDialog.show(activity.getSupportFragmentManager(), "fetch");
						progressDialog.setAction(140);
						progressDialog.setCancelable(false);
					}
					// falls through to reload the discussion after posting
				case 119:
					// The reload runs a new GetDiscussionThread, which sends 113 before fetching.
					// The comment box is cleared only on this path, so after a 118 failure the
					// typed text stays.
					GetDiscussionThread discussionThread = new GetDiscussionThread(fragmentactivity, handler, helperObj, grpObject.getGrpID());
					discussionThread.start();
					Toast.makeText(fragmentactivity, "comment posted successfully to jam server", Toast.LENGTH_LONG).show();
					userComment.getText().clear();
					break;
				case 116:
					// The header image changes only if the logged-in user now has a bitmap; the
					// list is rebound either way.
					if (helperObj.getLoggedInUserObj().getUserImage() != null) {
						currentUserImageView.setImageBitmap(helperObj.getLoggedInUserObj().getUserImage());
					}
					adapter.setComments(helperObj.getComments());
					adapter.notifyDataSetChanged();
					break;
				case 129:
					// The marker is set to 139 so that cancelling and the later 130 act on the
					// profile thread. Any existing progressDialog reference is replaced without a
					// check.
					setCurrentRunningThread(139);
					progressDialog = new CustomProgressDialogFragment(activity.getApplicationContext().getResources().getString(R.string.loading));
					progressDialog.show(activity.getSupportFragmentManager(), "fetch");
					progressDialog.setCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							handleCancel();
						}
					});
					break;
				case 130:
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					// The profile dialog opens only if the marker is 139 and the adapter's profile
					// thread is still flagged running. handleCancel clears that flag, so a
					// cancelled fetch that finishes later shows nothing.
					if (getCurrentRunningThread() == 139) {
						if (adapter.getUserProfileInfoThread() != null && adapter.getUserProfileInfoThread().isRunning()) {
							UserProfileDialogFragment userProfileDialog = new UserProfileDialogFragment(fragmentactivity, helperObj);
							userProfileDialog.show(fragmentactivity.getSupportFragmentManager(), "User-Profile");
						}
					}
					break;
				case 131:
					Toast.makeText(fragmentactivity, "Error in fetching user profile info from jam server", Toast.LENGTH_LONG).show();
					getDialog().dismiss();
					break;
				}

			}
		};
	}

	/**
	 * Dismisses any progress dialog. Only when the marker is 139 is a thread told to stop, namely
	 * the adapter's profile thread; other fetches are not stopped here.
	 */
	private void handleCancel() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (getCurrentRunningThread() == 139) {
			if (adapter.getUserProfileInfoThread() != null) {
				adapter.getUserProfileInfoThread().setRunningRequired(false);
			}
		}

	}

	public int getCurrentRunningThread() {
		return currentRunningThread;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A fragment recreated from saved state is dismissed at once, since its handler, helper
		// and group come only from the four-argument constructor.
		if (savedInstanceState != null)
			this.dismiss();
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;
		// The log tag combines the package name and the class name.
		TAG = getActivity().getPackageName() + "." + getClass().getName() + " :::: ";
		logger = SDMLogger.getInstance(getActivity());
		logger.i(TAG, "GroupsListDialogfragment started started");
		Context context;
		// UIUtility.isGingerBread selects between the app's DialogTheme and the platform Holo
		// light dialog theme.
		if (UIUtility.isGingerBread()) {
			context = new ContextThemeWrapper(getActivity(), R.style.DialogTheme);
		} else {
			context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater layoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflator.inflate(R.layout.jam_discussions_layout, null);
		groupTitle = (TextView) view.findViewById(R.id.discussionlist_header_text);
		groupTitle.setText(grpObject.getGrpName());
		signoutBtn = (ImageButton) view.findViewById(R.id.jam_signout);
		currentUserImageView = (ImageView) view.findViewById(R.id.userimage);
		userComment = (EditText) view.findViewById(R.id.userComment);
		postBtn = (Button) view.findViewById(R.id.post);
		discussionsList = (ListView) view.findViewById(R.id.discussionslist);
		signoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sign-out clears the helper's stored state and closes both this dialog and the
				// groups list dialog passed to the constructor.
				helperObj.clearJamStatusInMobiContext();
				getDialog().dismiss();
				groupsListDialog.dismiss();
			}
		});
		postBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The text is sent as typed, even if empty, against the helper's feed item ID.
				String mComment = userComment.getText().toString();

				PostCommentThread postCommentObj = new PostCommentThread(fragmentactivity, handler, helperObj, helperObj.getFeedItemID(), mComment);
				postCommentObj.start();
			}
		});

		adapter = new DiscussionsArrayAdapter(fragmentactivity, handler, helperObj);
		// The list first shows the comments the helper already holds; profile images are requested
		// right after.
		adapter.setComments(helperObj.getComments());
		discussionsList.setAdapter(adapter);
		GetProfileImagesThread profileImagesThread = new GetProfileImagesThread(fragmentactivity, handler, helperObj);
		profileImagesThread.start();
		builder.setView(view);
		dialog = builder.create();
		// A touch outside the dialog does not close it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	public void setCurrentRunningThread(int currentRunningThread) {
		this.currentRunningThread = currentRunningThread;
	}

}
