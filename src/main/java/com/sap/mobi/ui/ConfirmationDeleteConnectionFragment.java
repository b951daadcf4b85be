/*
 * Shows a confirmation dialog before deleting one connection or every user connection, then
 * deletes them and either restarts the app process or finishes the host activity. When
 * setDeregisterReq(true) was called and the single connection passes the registration test,
 * confirming does not delete at once: it starts an SMPRegisterThread with a progress dialog,
 * asking first for a password if none is stored. That thread reports back through handler, which
 * on status 24 or 25 clears isDeregisterReq and calls doPositiveClick again, so the second pass
 * takes the plain delete path. dbHelper is opened in onCreateDialog, read in doPositiveClick and
 * closed in onDestroy.
 */
package com.sap.mobi.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.ConnectionOperationsController;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.AppPasswordAdapter;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.threads.SMPRegisterThread;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.util.List;

/**
 * This class loads the confirmation dialog shown before one or all
 * connections are deleted
 */
public class ConfirmationDeleteConnectionFragment extends DialogFragment {

	/**
	 * In single mode only element 0 is used, so the list must hold at least one entry; in
	 * delete-all mode every entry is visited.
	 */
	private List<BaseConnection> conns;
	private int title;
	private AlertDialog alrtDlg;
	private CustomProgressDialogFragment dialogFragment;
	private String TAG = null;
	private boolean deleteAll = false;
	private SDMLogger sdmLogger;
	private ConnectionDbAdapter dbHelper;
	/**
	 * False unless setDeregisterReq(true) is called; the handler sets it back to false so the
	 * repeated doPositiveClick deletes instead of deregistering again.
	 */
	private boolean isDeregisterReq = false;
	
	/**
	 * Chosen in the constructor; restartapp uses it to pick between killing and rescheduling the
	 * process or just finishing the activity.
	 */
	private boolean isSAPBIURL= false;
	
	/**
	 * constructor used by the framework when the fragment is re-created
	 */
	public ConfirmationDeleteConnectionFragment() {
	}

	/**
	 * constructor
	 */
	public ConfirmationDeleteConnectionFragment(int headerTitle, List<BaseConnection> conn, boolean isSAPBIUrl, boolean deleteAll) {
		this.isSAPBIURL = isSAPBIUrl;
		conns = conn;
		title = headerTitle;
		this.deleteAll = deleteAll;
	}

	
	/**
	 * Method handles onCreate event
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The no-argument constructor leaves conns null and title 0, so an instance rebuilt from
		// saved state dismisses itself instead of showing an empty dialog.
		if(savedInstanceState != null) {
			this.dismiss();
		}
	    super.onCreate(savedInstanceState);	    
	}

	/**
	 * Method handles onDestroy event when the activity is finishing
	 * or being destroyed by system.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// dbHelper is only created in onCreateDialog, so it stays null if the dialog was never
		// built.
		if (dbHelper != null) {
			dbHelper.close();
		}
		
	}

	/**
	 * Method creates a dialog asking the user to confirm deletion
	 * of the connection(s)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ContextThemeWrapper dialogContext = null;
		if (UIUtility.isGingerBread()) {
			dialogContext = new ContextThemeWrapper(getActivity(),
					R.style.DialogTheme);
		} else {
			dialogContext = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);
		}

		AlertDialog.Builder alBuilder = new AlertDialog.Builder(dialogContext);
		LayoutInflater inflater = (LayoutInflater) dialogContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog_layout, null);

		TextView header = (TextView) layout.findViewById(R.id.header_text);
		header.setText(title);

		TextView body = (TextView) layout.findViewById(R.id.body_text);
		
		TAG = getActivity().getPackageName() + "." + this.getClass().getName()
				+ " :::: ";
		sdmLogger = SDMLogger.getInstance(getActivity());
		sdmLogger.i(TAG, "ConfirmationDeleteConnectionFragment started");
		
		// Held in a field because doPositiveClick reads the app-password flag from it; onDestroy
		// closes it.
		dbHelper = new ConnectionDbAdapter(getActivity().getApplicationContext());

		if (!deleteAll) {

			String delHeader = getResources().getString(R.string.confirm_delete_connection);
			// The format string gets the name of the first connection, the one doPositiveClick
			// deletes in single mode.
			delHeader = String.format(delHeader, conns.get(0).getName());
			body.setText(delHeader);
		} else {

			body.setText(R.string.confirm_delete_all_connection);
		}
		/* Delete Click */
		Button pos = (Button) layout.findViewById(R.id.pos); // exit = yes
		pos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doPositiveClick();
			}
		});

		/* Cancel button click */
		Button neg = (Button) layout.findViewById(R.id.neg); // back = No
		neg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doNegativeClick();

			}
		});

		alBuilder.setView(layout);
		alrtDlg = alBuilder.create();
		alrtDlg.setCanceledOnTouchOutside(false);

		return alrtDlg;
	}

	/**
	 * dismiss the dialog
	 */
	public void doNegativeClick() {
		sdmLogger.i(TAG, "LogOut canceled");
		this.getDialog().dismiss();
	}

	/**
	 * method called when the delete button is selected
	 */
	public void doPositiveClick() {
		
		// Runs before any deletion, copying the app-password flag read from the connection
		// database into the server setting.
		new AppPasswordAdapter(getActivity().getApplicationContext()).updatePwdEnableServer(dbHelper.isAppPwdEnabled());
		
				
		if (deleteAll) {
			if (conns != null) {
				for (int index = 0; index < conns.size(); index++) {
					BaseConnection conn = conns.get(index);
					// Predefined connections are skipped, so "delete all" leaves them in place.
					if(!conn.isPredefined()){
						deleteConnection(conn.getId());
					}
				}
			}
		} else {

			BaseConnection conn = conns.get(0);
			
			// Deregistration happens only after setDeregisterReq(true), for a registered
			// connection whose type has bit 4096 set, e.g. 4098; a legacy 4097 one is deleted.
			if(isDeregisterReq && conn.getType() != 4097 && ((Utility.getSupType(conn.getType())) & 4096) == 4096 && conn.isRegistered() ){
				
				final BaseConnection connf= conn;
				
				// With a saved password or an X509Certificate SSO type (case-insensitive),
				// deregistration starts at once; otherwise the password dialog collects the
				// password and its positive button starts deregistration and closes that dialog.
				if(conn.isSavePassword() || (conn.isSSO() && "X509Certificate".equalsIgnoreCase(conn.getSsoType()))){
					manageRegisterDeregister(false, connf, null);
				}else{
						final SavePasswordFragment passwordFragment = new SavePasswordFragment(getActivity().getLayoutInflater(),111, 0, connf);
						passwordFragment.setPosListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								passwordFragment.getPwdText().getText().toString().trim();
								connf.setUserEnteredPwd(Utility.fetchCharArrayFromText(passwordFragment.getPwdText()));
								manageRegisterDeregister(false, connf, passwordFragment);		
							}
						});
						passwordFragment.setNegListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								passwordFragment.dismiss();
							}
						});
						passwordFragment.show(getActivity().getSupportFragmentManager(), "dialog");
				}
				// the connection is deleted by the handler once deregistration succeeds
				return;
			}else{
				deleteConnection(conn.getId());
			}
			
		}

		// Reached only on the delete paths; the deregister path returns early, leaving this dialog
		// open until the handler calls doPositiveClick again.
		this.getDialog().dismiss();
		
		restartapp();
	}

	private void restartapp(){
		
		// The alarm fires 100 ms after now and starts HomeStartUpActivity, and System.exit(0) then
		// ends the process, so the app comes back as a new process.
		if(isSAPBIURL){
			Intent intent = new Intent(getActivity().getApplicationContext(), HomeStartUpActivity.class); 
			PendingIntent pendIntent = PendingIntent.getActivity(getActivity().getApplicationContext(), 123456, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			AlarmManager mgr = (AlarmManager)getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE); 
			mgr.set(AlarmManager.RTC, (System.currentTimeMillis() + (100)), pendIntent); 
			System.exit(0);
		}else {
			getActivity().finish();
			this.getDialog().dismiss();
		}
	}
	
	/**
	 * Deletes connection
	 * 
	 * @param connectionId
	 *            Connection Id
	 */
	private void deleteConnection(long connectionId) {
		ConnectionOperationsController controller = new ConnectionOperationsController(
				getActivity().getApplicationContext());
		// The base path is the parent directory of the "cnx" database file, that is, the app's
		// database folder.
		controller.deleteConnection(connectionId, getActivity()
				.getDatabasePath("cnx").getParent());
	}

	/**
	 * Must be called before the user confirms, since doPositiveClick reads the flag only when the
	 * button is pressed.
	 */
	public void setDeregisterReq(boolean req){
		this.isDeregisterReq=req;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The thread puts its status under the "supStatus" key of the message data.
			int supStatus= msg.getData().getInt("supStatus");
			switch (supStatus) {
			case 24:
			case 25:
				//after successful deregister delete the connection
				isDeregisterReq=false;
				doPositiveClick();
				break;
			}
			// Runs for every status, so the progress dialog closes on failure too; then the
			// connection is kept and the confirmation dialog stays up.
			dialogFragment.dismiss();
		}
	};
	
	private void manageRegisterDeregister(boolean isValidateConnection,
			BaseConnection connection, DialogFragment passwordDialog) {

		// A type 4097 connection starts no thread and only the password dialog, if any, is
		// dismissed.
		if (connection.getType() != 4097) {

			Thread t = new SMPRegisterThread((SMPConnection) connection,
					isValidateConnection, getActivity()
							.getApplicationContext(), handler, null);

			String register_with_sup=getResources().getString(R.string.register_with_sup).replace("SUP", "SMP");
			String deregister_with_sup=getResources().getString(R.string.deregister_with_sup).replace("SUP", "SMP");
			
			
			// Both callers in this class pass false, so the deregister text is shown with the
			// "deregistering" tag.
			dialogFragment = new CustomProgressDialogFragment(
					isValidateConnection ? register_with_sup
							: deregister_with_sup);
			dialogFragment.setAction(4097);
			dialogFragment.show(
								getActivity().getSupportFragmentManager(),
								isValidateConnection ? "registering"
										: "deregistering");

				dialogFragment.setCancelable(false);
			// Started only after dialogFragment is assigned and shown, so the handler always has a
			// progress dialog to dismiss.
			t.start();

		}

		if (passwordDialog != null) {
			passwordDialog.dismiss();
		}
	}
	
}
