/*
 * Prompts for a connection's user name and password, then either logs in online or checks the
 * password offline, depending on the "work_offline" preference. onCreateDialog must run first,
 * because it sets up the activity, logger, database adapter, edit texts and statusHandler that
 * every other method uses. Online, doPositiveClick either registers an unregistered connection on
 * an SMPRegisterThread, whose result comes back through statusHandler, or goes straight to
 * saveState and sendLoginReq. saveState publishes the connection in MobiContext, and sendLoginReq
 * reads it back from there. Offline, verifyPassword compares password hashes before a document or
 * the home screen is opened. Cancel and back run doNegativeClick, which clears the current
 * connection and returns to the screen chosen by connDialog.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.BaseLoginHandler;
import com.sap.mobi.connections.BaseLoginThread;
import com.sap.mobi.connections.ConnectionFactory;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.OfflineDocsTableAdapter;
import com.sap.mobi.providers.ServerDocsTableAdapter;
import com.sap.mobi.threads.GetVersionHandler;
import com.sap.mobi.threads.GetVersionThread;
import com.sap.mobi.threads.SMPRegisterThread;
import com.sap.mobi.threads.SSO2CookieHandler;
import com.sap.mobi.threads.SSO2CookieThread;
import com.sap.mobi.threads.SmpEndpointsThread;
import com.sap.mobi.utils.CryptoFile;
import com.sap.mobi.utils.CryptoUtils;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.xcelsius.XCDViewerActivity;

import java.util.Arrays;

/**
 * This class is displayed when user is required to the enter password for a connection.
 * 
 */
public class SavePasswordFragment extends DialogFragment {

	/**
	 * The logger utility of SDM
	 */
	SDMLogger logger;
	/**
	 * Fragment Activity from which this Dialog is displayed
	 */
	FragmentActivity activity;
	/**
	 * Log tag string for printing the log
	 */
	String logTag = null;
	/**
	 * the user name and password Edit text field
	 */
	private EditText etUserName = null, etPassword = null;
	/**
	 * Application context for this dialog fragment
	 */
	Context appContext = null;
	/**
	 * Handles the status update for SUP Connections
	 */
	Handler statusHandler;
	/**
	 * Progress Dialog for SUP
	 */
	CustomProgressDialogFragment progressDialog;
	/**
	 * Whether the "work offline" preference is set
	 */
	boolean workOffline;
	/**
	 * Connection objects
	 */
	private BaseConnection connDetails;
	/**
	 * Holds the application's current connection detail as it stands at the end of saveState.
	 */
	BaseConnection connection;
	/**
	 * Only values 1 and 3 make sendLoginReq start a request; 111 makes onCreateDialog attach
	 * posListener and negListener instead of the built-in button handlers.
	 */
	private int request_loginType;
	LayoutInflater layoutInflater;
	/**
	 * Database adapter object
	 */
	private ConnectionDbAdapter dbHelper;
	/**
	 * Thread which sends http request
	 */
	BaseLoginThread loginThread = null;
	/**
	 * Handler for Http request thread
	 */
	BaseLoginHandler loginHandler = null;
	/**
	 * Alert Dialog
	 */
	AlertDialog passwordDialog;
	/**
	 * Used only when request_loginType is 111, and must be set through the setters before
	 * onCreateDialog runs, because they are attached directly when the dialog is built.
	 */
	View.OnClickListener posListener, negListener;
	/**
	 * Specifies the dialog type to which the user has to go after clicking back
	 * in sample home or settings, server doc activity. 1 means 'back' button
	 * clicked from onActivityClick and 2 means it is from Settings
	 * activity. 4 means from manage connection.
	 */
	private int connDialog;
	/**
	 * Passed to SSO2CookieThread as its final flag; false unless the five-argument constructor
	 * sets it.
	 */
	private boolean sso2CookieBasic;

	/**
	 * Used when the framework re-creates the fragment. It leaves connDetails null and
	 * request_loginType at 0, and onCreate then dismisses that re-created instance.
	 */
	public SavePasswordFragment() {

	}
	
	/**
	 * Constructor
	 * 
	 * @param layoutInflater
	 * @param request_loginType
	 * @param connDialog
	 * @param connection
	 */
	public SavePasswordFragment(LayoutInflater layoutInflater,
			int request_loginType, int connDialog, BaseConnection connection) {
		// The values kept here are not saved in the instance state, so they exist only in an
		// instance built through this constructor.
		this.request_loginType = request_loginType;
		this.layoutInflater = layoutInflater;
		this.connDetails = connection;
		this.connDialog = connDialog;
	}

	/**
	 * Constructor that also sets whether the SSO2 cookie thread uses basic mode.
	 * 
	 * @param layoutInflater
	 * @param request_loginType
	 * @param connDialog
	 * @param connection
	 * @param sso2CookieBasic
	 */
	public SavePasswordFragment(LayoutInflater layoutInflater,
			int request_loginType, int connDialog, BaseConnection connection,
			boolean sso2CookieBasic) {
		this.request_loginType = request_loginType;
		this.layoutInflater = layoutInflater;
		this.connDetails = connection;
		this.connDialog = connDialog;
		this.sso2CookieBasic = sso2CookieBasic;
	}

	/**
	 * Starts registration or deregistration on a background SMPRegisterThread, which reports back
	 * through statusHandler, and shows a progress dialog the user cannot cancel. The connection is
	 * cast to SMPConnection, so it must be one. Type 4097 is skipped completely: no thread starts
	 * and no progress dialog appears.
	 */
	private void manageRegisterDeregister(final boolean register, BaseConnection connection) {
		if (connection.getType() != 4097) {
			Thread regThread = new SMPRegisterThread((SMPConnection) connection, register,
					activity.getApplicationContext(), statusHandler, null);
			// The registration texts reuse resource strings with one word replaced.
			final String strRegSUP = getResources().getString(R.string.register_with_sup)
					.replace("SUP", "SMP");
			final String strDeregSUP = getResources().getString(
					R.string.deregister_with_sup).replace("SUP", "SMP");
			final String msg = !register ? strDeregSUP : strRegSUP;
			progressDialog = new CustomProgressDialogFragment(msg);
			progressDialog.setAction(4097);
			progressDialog.show(activity.getSupportFragmentManager(),
					register ? "registering" : "deregistering");
			progressDialog.setCancelable(false);
			regThread.start();
		}
	}
	
	/**
	 * Sets user name and password of a connection in their Edit Texts Views
	 */
	private void populateFields() {
		// The name field is enabled and focused only when the stored user name is empty or the
		// connection uses SSO; otherwise its state is left as it is. getUserName() must be
		// non-null, because equals is called on it.
		if (connDetails != null) {
			etUserName.setText(connDetails.getUserName());
			if (connDetails.getUserName().equals("")
					|| connDetails.isSSO()) {
				etUserName.requestFocus();
				etUserName.setEnabled(true);
			}
		}
	}
	
	/**
	 * Sets app with connection and password details
	 */
	private void saveState(Boolean isConnObjectAvlbl) {
		((MobiContext) activity.getApplicationContext())
				.setConnDtl(connDetails);
		// Stores a hash of the typed password. When isConnObjectAvlbl is true (the
		// registration-success path), it is stored under the connection id; otherwise it is stored
		// as the single user-entered hash that doPositiveClick uses.
		String userPwd = etPassword.getText().toString();
		if (isConnObjectAvlbl) {
			Utility.setPassHashForConnection(MobiContext.getAppContext(),
					connDetails.getId(),
					Utility.toCharArray(CryptoUtils.getHash(Utility
							.toCharArray(userPwd))));
		} else {
			Utility.setUserEnteredPassHash(MobiContext.getAppContext(), Utility
					.toCharArray(CryptoUtils.getHash(Utility
							.toCharArray(userPwd))));
		}
		// The plain password stays on connDetails so the login threads can use it.
		connDetails.setUserEnteredPwd(etPassword.getText().toString()
				.toCharArray());
		// Only when both save-password flags are set is the password encrypted with the
		// connection's seed from dbHelper and stored, after which the in-memory copy is emptied.
		if (connDetails.isSavePassword()
				&& connDetails.isSavePasswordForMS()) {
			char[] seed = dbHelper.getSeed(connDetails.getId())
					.toCharArray();
			CryptoFile cryptoFile = new CryptoFile(appContext
					.getApplicationContext());
			String cipher = null;
			try {
				cipher = cryptoFile.encryptInformation(seed, userPwd);
			} catch (Exception e) {
				logger.e(logTag, Arrays.toString(e.getStackTrace()));
			}
			Utility.updatePasswordForConnection(activity
					.getApplicationContext(), connDetails.getId(), Utility
					.toCharArray(cipher));
			connDetails.setUserEnteredPwd("".toCharArray());
		}
		// For SSO connections, the typed user name replaces the stored one both in memory and in
		// the connection table.
		if (((MobiContext) activity.getApplicationContext()).getConnDtl().isSSO()) {
			((MobiContext) activity.getApplicationContext()).getConnDtl().setUserName(
					etUserName.getText().toString());
			dbHelper.updateUser(connDetails.getId(), etUserName
					.getText().toString());
		}
		this.connection = ((MobiContext) activity.getApplicationContext()).getConnDtl();
	}
	
	/**
	 * Sends authorization information to server
	 */
	private void sendLoginReq(int request_loginType) {

		// Only types 1 and 3 do anything; any other value leaves the switch without sending a
		// request.
		switch (request_loginType) {
		case 1:
		case 3:
			// When a version check is needed, three paths are possible. An SSO connection whose
			// SSO type equals SSO2COOKIE_QueryString (ignoring case) fetches a cookie. Types 4098
			// and 4099 query endpoints. Every other type runs GetVersionThread.
			if (connDetails != null && connDetails.isGetVersionRequired()) {
				if (connDetails.isSSO() && "SSO2COOKIE_QueryString".equalsIgnoreCase(connDetails.getSsoType())) {
					SSO2CookieHandler sso2CookieHandler = new SSO2CookieHandler(activity, connDetails);
					SSO2CookieThread sso2CookieThread;
					// The two branches differ only in the last argument, which always equals
					// sso2CookieBasic.
					if (sso2CookieBasic) {
						sso2CookieThread = new SSO2CookieThread(activity, connDetails, connDialog, sso2CookieHandler, true);
					} else {
						sso2CookieThread = new SSO2CookieThread(activity, connDetails, connDialog, sso2CookieHandler, false);
					}
					sso2CookieThread.start();
					// Each thread is started first and then linked to the handler that will
					// receive its results.
					sso2CookieHandler.setCurrentThreadToHandler(sso2CookieThread);
				} else {
					GetVersionHandler versionHandler = new GetVersionHandler(
							activity);
					if (connDetails.getType() != 4098 && connDetails.getType() != 4099) {
						GetVersionThread versionThread = new GetVersionThread(
								activity,  connDialog, versionHandler);
						versionThread.start();
						versionHandler.setCurrentThreadToHandler(versionThread);
					} else {
						SmpEndpointsThread smpEndpointsThread = new SmpEndpointsThread(activity, versionHandler, false, connDialog);
						smpEndpointsThread.start();
						versionHandler.setSmpThread(smpEndpointsThread);
					}
				}
			} else {
				// The factory picks the handler and thread by the type and metadata held in
				// MobiContext, which saveState has just set. saveState must therefore run before
				// this branch.
				loginHandler = ConnectionFactory.createLoginHandler(
						((MobiContext) activity.getApplicationContext()).getConnDtl()
								.getType(),
						((MobiContext) activity.getApplicationContext())
								.getConTypeMetaData(), activity);
				loginThread = ConnectionFactory.createLoginExecutor(
						((MobiContext) activity.getApplicationContext()).getConnDtl()
								.getType(),
						((MobiContext) activity.getApplicationContext())
								.getConTypeMetaData(), activity, loginHandler);
				// Marks the request as requiring a login before the thread starts.
				loginThread.setConnectionType(false).setLoginRequired(true);
				loginThread.start();

				try {
					// Waits at most 200 ms for the login thread before linking it to its handler.
					// An interrupt is only logged, and the linking still happens.
					loginThread.join(200);
				} catch (InterruptedException e) {
					logger.d(logTag, e.getLocalizedMessage());
				}
				loginHandler.setCurrentThreadToHandler(loginThread);
			}
			break;
		}
	}
	
	/**
	 * Displays an error dialog after encountering any error
	 * 
	 * @param errMsg
	 */
	private void showErrorDialog(String errMsg) {
		// First runs the cancel path, which clears the connection and opens the screen chosen by
		// connDialog. The error dialog is then committed with commitAllowingStateLoss, so
		// statusHandler can show it even after the activity has saved its state.
		doNegativeClick();
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		ErrorDialogFragment edf = new ErrorDialogFragment(activity.getApplicationContext(), errMsg);
		ft.add(edf, "err_dlg");
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Verifies stored password with entered one
	 * 
	 * @return
	 */
	private boolean verifyPassword() {
		// Hashes the typed password and compares the result with the hash stored for this
		// connection id. It returns false when the computed hash is null or the two hashes differ.
		String password = etPassword.getText().toString();
		String enteredHash = CryptoUtils.getHash(Utility.toCharArray(password));
		String storedHash = Utility.convertToString(Utility
				.getPassHashForConnection(getContext(), connDetails.getId()));
		return enteredHash != null && enteredHash.equals(storedHash) ? true
				: false;
	}
	
	/**
	 * Resets the custom-URL state and the app's current connection, then opens a screen based on
	 * connDialog: 1 opens home, 2 opens settings and 4 opens manage connections; any other value
	 * opens nothing. It does not dismiss the dialog; callers handle that.
	 */
	public void doNegativeClick() {

		logger.i(logTag, "Cancel clicked");
		((MobiContext) activity.getApplicationContext()).setSapBiURL(false);
		HomeStartUpActivity.resetCustomURL();
		((MobiContext) activity.getApplicationContext()).setConnDtl(null);
		if (connDialog == 1)
			startHomeActivity();
		else if(connDialog == 2)
			startSettingsActivity();
		else if(connDialog == 4)
			startManageConnectionsActivity();

	}
	
	public void doPositiveClick() {

		// The dialog closes before either branch runs, so the offline error and alert dialogs
		// appear on their own.
		dismiss();
		if (!workOffline) {
			connDetails.setUserName(etUserName.getText().toString().trim());
			// Picks the path with a bit test, for example: a support type of 0x1001 masks to
			// 0x1000, which equals 4096, so an unregistered connection registers first; 0x0001
			// masks to 0 and logs in directly.
			if ((Utility.getSupType(connDetails.getType()) & 0x1000) == 4096) {
				if (!connDetails.isRegistered()) {
					// Only the password is kept on the connection here. The hashing and saving in
					// saveState wait until statusHandler reports status 22.
					connDetails.setUserEnteredPwd(Utility
							.fetchCharArrayFromText(etPassword));
					manageRegisterDeregister(true, connDetails);
				} else {
					// saveState(false) stores the user-entered hash rather than a hash keyed by
					// connection id.
					saveState(false);
					sendLoginReq(request_loginType);
				}
			} else {
				saveState(false);
				sendLoginReq(request_loginType);
			}
		} else {
			// workOffline is always true at this point. An SSO connection without offline access
			// gets an alert instead of a password check.
			if(workOffline && connDetails.isSSO() && !connDetails.isSsoOfflineAccessEnabled()){
				final DialogFragment dialogFragment = OfflineAlertDialogFragment.newInstance(getResources().getString(R.string.offline_alert), true);
				dialogFragment.show(getFragmentManager(), "Offline");
			}else{
				
				if (verifyPassword()) {
					((MobiContext) activity.getApplicationContext()).setConnDtl(connDetails);
					PreferenceManager.getDefaultSharedPreferences(activity);
					// When the app was opened from a custom URL, the referenced document opens
					// directly. Its name comes from the offline table if the document is
					// downloaded, and from the server table otherwise.
					if (((MobiContext) getActivity().getApplicationContext()).isSapBiURL()) {
			
						final String docIdSelected = HomeStartUpActivity.getCustomURL().getiDocId();
						final OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(activity);
						final ServerDocsTableAdapter serverDocTableAdapter = new ServerDocsTableAdapter(activity);
						final boolean isDocumentDownloaded = MobiDbUtility.idDocDownloaded(activity,docIdSelected);
						final String docNameSelected = isDocumentDownloaded?offlineDocsTableAdapter
								.getDocumentName(docIdSelected)
								: serverDocTableAdapter.getDocumentName(docIdSelected);
			
						Intent docIntent = null;
						// A custom-URL type other than the two checked here starts no activity.
						if ("xcelsius".equals(HomeStartUpActivity.getCustomURL().getType())) {
							docIntent = new Intent(activity.getApplicationContext(),
									XCDViewerActivity.class);
			
							docIntent.putExtra("xcFlashVars", HomeStartUpActivity
									.getCustomURL().getFlashVariables());
								// If an offline record is found, it overrides the flash variables
								// taken from the URL and adds the canvas size; if not, the viewer
								// gets a "document not found" flag instead.
								DocumentDetail docOfflineDetail = MobiDbUtility
										.readOfflineDocsByDocId(activity, docIdSelected);
							if(docOfflineDetail != null){
								docIntent.putExtra("xcSelectedCanvasWidth",
										docOfflineDetail.getCanvasWidth());
								docIntent.putExtra("xcSelectedCanvasHeight",
										docOfflineDetail.getCanvasHeight());									
								docIntent.putExtra("xcFlashVars", docOfflineDetail.getFlashVars());
							}else{
								docIntent.putExtra("document not found", true);
							}
			
							docIntent.putExtra("docIdSelected", docIdSelected);
							docIntent.putExtra("docNameSelected",
									docNameSelected);
							docIntent.putExtra("is_sapbi_url", true);
							docIntent.putExtra("isDocumentDownloaded",
									isDocumentDownloaded);
							MobiDbUtility.setDocFromOffline(isDocumentDownloaded);							
							activity.startActivity(docIntent);
							activity.finish();
						} else if ("webi".equals(HomeStartUpActivity.getCustomURL()
								.getType())) {
			
							docIntent = new Intent(activity,
									MobiReportHolder.class);
							docIntent.putExtra("docIdSelected", docIdSelected);
							docIntent.putExtra("docNameSelected",
									docNameSelected);
							// This branch marks the document as coming from offline storage no
							// matter what isDocumentDownloaded is.
							MobiDbUtility.setDocFromOffline(true);
							activity.startActivity(docIntent);
							activity.finish();
			
						}
					} else{
						// Without a custom URL, the home screen opens with connection 0, and
						// unlike the URL paths the current activity keeps running.
						Intent docIntent = null;
						docIntent = new Intent(activity,
								HomeActionBarActivity.class);
						docIntent.putExtra("is_sample_home", false);
						docIntent.putExtra("is_retrieve_server_doc", false);
						docIntent.putExtra("connection", 0);
						activity.startActivity(docIntent);
					}
					}
						else {
							// A hash mismatch shows error mob08006; the password dialog has
							// already been dismissed.
							logger.e(logTag, "login Result is not Success");
							FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
							ErrorDialogFragment edf = new ErrorDialogFragment(activity,
									getResources().getString(R.string.mob08006));
			
							edf.show(ft, "err_dlg");
						}
			}
		}
	}
	
	public EditText getPwdText() {
		return etPassword;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A re-created instance lacks its constructor values, so the current connection is cleared
		// and the dialog is dismissed instead of being rebuilt.
		if (savedInstanceState != null) {
			((MobiContext) getActivity().getApplicationContext()).setConnDtl(null);
			dismiss();
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Every field the other methods rely on is set up in this method, so no click, key or
		// handler path can run before it.
		activity = getActivity();
		logTag = activity.getPackageName() + "." + getClass().getName()
				+ " :::: ";
		logger = SDMLogger.getInstance(activity);
		logger.i(logTag, "SavePasswordFragment started");
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// Read once here; doPositiveClick branches on this value even if the preference changes
		// while the dialog is open.
		workOffline = prefs.getBoolean("work_offline", false);
		appContext = activity.getApplicationContext();
		LinearLayout rowContainer = new LinearLayout(appContext);
		rowContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 0));
		ContextThemeWrapper ctw;
		if (UIUtility.isGingerBread()) {
			ctw = new ContextThemeWrapper(activity, R.style.DialogTheme);
		} else {
			ctw = new ContextThemeWrapper(activity,
					android.R.style.Theme_Holo_Light_Dialog);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		LayoutInflater layoutInflater = (LayoutInflater) ctw
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into rowContainer attaches the layout and returns the container itself. The
		// container is then wrapped in the ScrollView that becomes the dialog body.
		View view = layoutInflater.inflate(R.layout.save_password_layout,
				rowContainer);
		TextView heading = (TextView) view.findViewById(R.id.save_pw_header_text);
		etUserName = (EditText) view.findViewById(R.id.etUsrNm);
		etPassword = (EditText) view.findViewById(R.id.etPwd);
		etPassword.requestFocus();
		ScrollView sv = new ScrollView(activity);
		sv.addView(view);
		dbHelper = new ConnectionDbAdapter(appContext);
		if (connDetails != null) {
			heading.setText(connDetails.getName());
			populateFields();
		}
		builder.setView(sv);
		passwordDialog = builder.create();
		final Button posButton = (Button) view.findViewById(R.id.sp_pos);
		final Button negButton = (Button) view.findViewById(R.id.sp_neg);
		// With 111, the buttons get whatever listeners were set beforehand; the built-in handlers
		// below are not attached.
		if (request_loginType == 111) {
			posButton.setOnClickListener(posListener);
			negButton.setOnClickListener(negListener);

		} else {
			posButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doPositiveClick();
				}
			});
			negButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cancel path does not dismiss, so the negative button closes the dialog
					// itself afterwards.
					doNegativeClick();
					passwordDialog.dismiss();
				}
			});
		}
		passwordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Acts only on key-up, so the cancel path runs once per press. Returning false
				// leaves the dialog's normal back handling, which closes it, in place.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					doNegativeClick();
				}
				return false;
			}
		});
		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// The keyboard's Done action on the password field submits in the same way as the
				// positive button.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					doPositiveClick();
					handled = true;
				}
				return handled;
			}
		});

		// Receives registration results under the key supStatus. Status 22 writes the updated
		// connection to the table, stores the per-connection hash and sends the login. Status 23
		// clears the connection and shows the message from the result, or mob08008 when that
		// message is null or empty. Other values are ignored.
		statusHandler = (new Handler() {
			public void handleMessage(Message msg) {
				final Bundle data = msg.getData();
				final int supStatus = data.getInt("supStatus");
				switch (supStatus) {
				case 22:
					progressDialog.dismissAllowingStateLoss();
					dbHelper.updateConnectionProperties(connDetails
									.getId(), connDetails);
					saveState(true);
					sendLoginReq(request_loginType);
					break;
				case 23:
					progressDialog.dismissAllowingStateLoss();
					((MobiContext) activity.getApplicationContext()).setConnDtl(null);
					final String supErrMsg = data.getString("supErrMsg");
					final String errMsg = (supErrMsg == null || supErrMsg
							.length() == 0) ? getResources().getString(R.string.mob08008)
							: supErrMsg;
					showErrorDialog(errMsg);
					break;
				default:
					break;
				}
			}
		});
		passwordDialog.setCanceledOnTouchOutside(false);
		return passwordDialog;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// dbHelper is null if the dialog was never built, for example when onCreate dismissed a
		// re-created instance first.
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
	
	/**
	 * Takes effect only if called before onCreateDialog and with request_loginType 111.
	 */
	public void setNegListener(View.OnClickListener negListener) {
		this.negListener = negListener;
	}
	
	public void setPosListener(View.OnClickListener posListener) {
		this.posListener = posListener;
	}
	
	/**
	 * Manages connection
	 */
	public void startManageConnectionsActivity() {
		// Opens the connection list when cancel was reached with connDialog 4.
		Intent addConnIntent = new Intent(activity,
				ManageConnectionListActivity.class);
		activity.startActivity(addConnIntent);
	}
	
	
	/**
	 * Starts Home activity tabs.
	 */
	protected void startHomeActivity() {
		// Uses the same extras as the offline home path, but without the connection index.
		Intent i = null;
		i = new Intent(activity, HomeActionBarActivity.class);
		i.putExtra("is_sample_home", false);
		i.putExtra("is_retrieve_server_doc", false);
		activity.startActivity(i);
	}
	
	/**
	 * Starts Settings activity.
	 */
	protected void startSettingsActivity() {
		Intent i = null;
		// Devices for which UIUtility.isHoneycombTablet is false get the single-pane settings
		// screen; all others get the multi-pane one.
		if (!UIUtility.isHoneycombTablet(activity)) {
			i = new Intent(activity, SettingsSinglePaneDetailsActivity.class);
		} else {
			i = new Intent(activity, SettingsMultiPaneActivity.class);
		}
		i.putExtra("is_add_conn", false);
		activity.startActivity(i);
	}
	
}
