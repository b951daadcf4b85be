/*
 * Edits a Photon-type connection in a form, loading it into the fields and writing it back for
 * saving or sharing. onCreateView binds the views, takes the connection from the activity intent's
 * "connobject" extra or creates a blank PhotonConnection, and then calls
 * populateConnectionDetails. That method has the connection-operations controller fill
 * connectionDetails for mRowId and then shows it through updateViews and setCnxDetails.
 * saveConnectionDetails reads the fields back into the same connectionDetails object and hands it
 * to validateAndSaveConnToDB, while shareConnectionDetails builds an add-connection URL from it.
 * Both rely on the views bound in onCreateView, so they must run after it; mRowId of -1 marks a
 * connection not yet stored.
 */
package com.sap.mobi.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.ConnectionFragment;
import com.sap.mobi.connections.LUMIRA.PhotonConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Photon Connection details depending on device
 * 
 */
public class HavanaPhotonFragment extends ConnectionFragment {
	private EditText connectionName;
	private EditText mobileServerUrl;
	private Switch defaultCnxButton;
	private LinearLayout savePasswordLayout;
	private EditText userName;
	private EditText mPassword;
	private Switch savePasswordButton;
	private boolean isConnectionName = false;
	private boolean isMobileServer = false;
	private boolean isUserName = false;
	private boolean isPwd = true;
	private boolean userNameChanged = false;
	final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	private long mRowId = -1;
	private SDMLogger sdmLogger;
	private int connScreenType;
	private String TAG = null;
	private List<String> authTypeArr = new ArrayList<String>();
	private boolean isSAPBI = false;
	private View photonView = null;
	private ViewGroup mContainer=null;

	public HavanaPhotonFragment() {
	}

	
	/**
	 * Name, server URL and user name are always filled; the password field and save switch are set
	 * only when the connection has never logged in or both saved-password flags are true, and
	 * otherwise keep their layout state.
	 */
	private void setCnxDetails(PhotonConnection savedConnectionData) {
		connectionName.setText(savedConnectionData.getName());
		mobileServerUrl.setText(savedConnectionData.getMobServer());
		userName.setText(savedConnectionData.getUserName());

		if (savedConnectionData.getLastLoginTime() == null
				|| (savedConnectionData.isSavePassword() && savedConnectionData
						.isSavePasswordForMS())) {
			// A stored password shows as a mask, which saveConnectionDetails reads as unchanged.
			mPassword.setText(savedConnectionData.getPwd().length > 0 ? "********" : "");
			savePasswordButton.setChecked(savedConnectionData.isSavePassword());
			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		photonView = inflater.inflate(
				R.layout.havanaphoton_connection_layout, mContainer, false);
		TAG = getActivity().getPackageName() + "." + this.getClass().getName()
				+ " :::: ";
		sdmLogger = SDMLogger.getInstance(getActivity());
		connectionName = (EditText) photonView.findViewById(R.id.amc_connname);
		mobileServerUrl = (EditText) photonView
				.findViewById(R.id.amc_mobile_server_url);
		defaultCnxButton = (Switch) photonView.findViewById(R.id.amc_defcnx);
		defaultCnxButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		userName = (EditText) photonView.findViewById(R.id.amc_username);
		mPassword = (EditText) photonView.findViewById(R.id.amc_pwd);
		savePasswordButton = (Switch) photonView.findViewById(R.id.amc_rempwd);
	
		// Only switching the option on opens the confirmation dialog, which is given the switch
		// itself; switching it off triggers nothing here.
		savePasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (savePasswordButton.isChecked()) {
					ConfirmationSaveDialogFragment dialogFrag = new ConfirmationSaveDialogFragment(
							R.string.save_password, savePasswordButton);
					dialogFrag.show(getActivity().getSupportFragmentManager(),
							getResources().getString(R.string.save_password));
				} 
			}
		});
		
		// The controller has to be set before populateConnectionDetails below, which reads it
		// through getConnectionOperationsController.
		setConnOperationController(getActivity());
		PreferenceManager.getDefaultSharedPreferences(getActivity());
		if(!UIUtility.isHoneycombTablet(getActivity().getApplicationContext())){
			connectionName.setTextColor(Color.BLACK);
			mobileServerUrl.setTextColor(Color.BLACK);
			userName.setTextColor(Color.BLACK);
			mPassword.setTextColor(Color.BLACK);
			
		}
		savePasswordLayout = (LinearLayout) photonView.findViewById(R.id.savePass_conn);
		// Watchers go on three fields only; the password field gets none, so isPwd keeps its
		// initial true.
		connectionName.addTextChangedListener(new CorporateConnectionTextWatcher(connectionName));
		mobileServerUrl.addTextChangedListener(new CorporateConnectionTextWatcher(mobileServerUrl));
		userName.addTextChangedListener(new CorporateConnectionTextWatcher(userName));
		// With no extra, a blank PhotonConnection is used and mRowId stays -1; a positive id from
		// the extra marks an existing row.
		connectionDetails = (BaseConnection) getActivity().getIntent().getParcelableExtra("connobject");
		if(connectionDetails == null)
			connectionDetails=new PhotonConnection();
		if(connectionDetails  != null)
		{
			if (connectionDetails.getId() > 0)
				mRowId = connectionDetails.getId();
		}
		((ConnectionDetailsActivity) getActivity()).menuOptions
				.findItem(R.id.menu_save).setTitle(
						getResources().getString(R.string.save_cmd));
		((ConnectionDetailsActivity) getActivity()).menuOptions
				.findItem(R.id.menu_share).setTitle(
						getResources().getString(R.string.share_connection));
		populateConnectionDetails();
		// When isSAPBI is set and the custom URL carries no document id, the app-wide SAP BI URL
		// flag is cleared and the custom URL is reset.
		if(isSAPBI && HomeStartUpActivity.getCustomURL().getiDocId() == null){
			((MobiContext)getActivity().getApplicationContext()).setSapBiURL(false);
			HomeStartUpActivity.resetCustomURL();
		}
		((ConnectionDetailsActivity) getActivity()).menuOptions.findItem(
				R.id.menu_save).setEnabled(true);
		return photonView;
	}

	
	public void populateConnectionDetails() {
		// The controller fills connectionDetails for row mRowId, which is -1 for a new connection.
		getConnectionOperationsController().populateConnectionDetails(mRowId,connectionDetails);
		if (connectionDetails != null) {
			updateViews();			
			
			// If the server does not allow saved passwords, the switch is disabled; updateViews
			// also hides its layout in that case.
			if (!connectionDetails.isSavePasswordForMS())
			{
				savePasswordButton.setEnabled(false);
			}
			else
			{
				savePasswordButton.setChecked(connectionDetails
						.isSavePassword());
			}

			// Checked only when a default exists and it is this row; since -1 is ruled out first,
			// a new connection (mRowId -1) always shows unchecked.
			defaultCnxButton
					.setChecked((getConnectionOperationsController().getDefaultConnection() != -1 && mRowId == getConnectionOperationsController()
							.getDefaultConnection()) ? true : false);

		}
	}

	@Override
	public void shareConnectionDetails() {
		// Name and server URL are UTF-8 URL-encoded into the query; if encoding throws, the error
		// is logged and url is still null when it reaches sendConnectionDetails.
		PhotonConnection cnx = (PhotonConnection) connectionDetails;
		String url = null;
		try {
			// the keys that PhotonConnection.setConnectionProperties reads
			url = addConnectionParameters(cnx, mRowId, "http://sapbi/addconnection/?ConnectionType=PhotonConnection&DisplayName="
					+ URLEncoder.encode(cnx.getName(), "UTF-8") + "&BOBJ_SERVER_URL=" + URLEncoder.encode(cnx.getMobServer(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sdmLogger.e(TAG, "e=" + e);
		}
		sendConnectionDetails(url, cnx.getName());
	}

	
	@Override
	public void saveConnectionDetails() {
		
		// The trimmed field texts and switch states are copied into connectionDetails, whose type
		// is set to 4.
		connectionDetails =  (PhotonConnection)connectionDetails;
		((MobiContext) getActivity().getApplicationContext()).setClicked(false);
		((PhotonConnection) connectionDetails).setName(connectionName.getText()
				.toString().trim());
		((PhotonConnection) connectionDetails).setType(4);
		((PhotonConnection) connectionDetails).setMobServer(mobileServerUrl
				.getText().toString().trim());
		((PhotonConnection) connectionDetails).setUserName(userName.getText()
				.toString().trim());
		((PhotonConnection) connectionDetails)
				.setSavePassword(savePasswordButton.isChecked());
		// Text equal to the mask leaves the stored password untouched, so literally typing eight
		// asterisks also counts as unchanged.
		if (!mPassword.getText().toString().equals("********")) {
			connectionDetails.setUserEnteredPwd(Utility.fetchCharArrayFromText(mPassword));
		}
		Boolean isDefaultCnx = defaultCnxButton.isChecked();
		boolean isValidConnection = false;
		sdmLogger.i(TAG, "saveConnDetails method is called");
		getActivity().getIntent();
		// With saving off, the password is replaced by an empty array, overriding any value set
		// just above.
		if (!savePasswordButton.isChecked()) {
			try {
				((PhotonConnection) connectionDetails).setUserEnteredPwd(""
						.toCharArray());
			} catch (Exception e) {
				sdmLogger.e(TAG, "Error encrypting the file");
			}
		}
		// Valid only when name, server URL and user name all pass isValidData; the password is not
		// checked. The result goes to validateAndSaveConnToDB together with mRowId, the switch
		// states, isSAPBI and userNameChanged.
		isValidConnection = (isValidData(((PhotonConnection) connectionDetails).getName())
				&& isValidData(((PhotonConnection) connectionDetails)
						.getMobServer()) && isValidData(((PhotonConnection)  connectionDetails)
				.getUserName()));		
		 validateAndSaveConnToDB(connectionDetails, isValidConnection, mRowId,
				savePasswordButton.isChecked(), isDefaultCnx,
				isSAPBI,userNameChanged);
		connectionDetails = (PhotonConnection) connectionDetails;
	}
	
	
	
	/**
	 * One watcher instance per field; afterTextChanged picks the flag to update from the watched
	 * view's id.
	 */
	private class CorporateConnectionTextWatcher implements TextWatcher {
		private View view;
		public CorporateConnectionTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		/**
		 * Accepts letters, digits, space, parentheses, underscore, period, comma and hyphen;
		 * "Sales (EU)" matches, "a/b" does not, and the empty string matches because of the *
		 * quantifier.
		 */
		public boolean validConnectionName(String dataToTest) {
			return dataToTest.matches("^[a-zA-Z0-9 ()_.,-]*$");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String inputString = s.toString();
			// For a stored connection or screen type 1, all three flags are first set to true, so
			// after the switch only the field just edited can be false.
			if(mRowId != -1 || connScreenType == 1){
			isConnectionName = isMobileServer = isUserName = true;
			}
			switch (view.getId()) {
			case R.id.amc_connname:
				isConnectionName = (inputString.length() == 0) ? false : true;
				break;
			case R.id.amc_mobile_server_url:
				// The server URL needs to be non-empty and to pass Utility.isInputStringValid; the
				// user name below follows the same rule.
				isMobileServer = (!(inputString.length() == 0))
						&& Utility.isInputStringValid(inputString);
				break;
			case R.id.amc_username:
				isUserName = (!(inputString.length() == 0))
						&& Utility.isInputStringValid(inputString);
				break;
			case R.id.amc_pwd:
				// an empty password is accepted
				isPwd = (inputString.length() == 0)
						|| Utility.isInputStringValid(inputString);
				break;
			}
		}
	}

	@Override
	public void updateViews() {
		// Fills the fields, enables the server URL field when it has a value, and shows the
		// save-password layout only if the server allows saved passwords.
		PhotonConnection savedConnectionData = (PhotonConnection)connectionDetails;
		setCnxDetails(savedConnectionData);
		sdmLogger.d(TAG,
				"update connection details depends on current ServerDetails");
		// A null or empty server URL leaves the field's enabled and focus state as the layout
		// defines it.
		if (savedConnectionData.getMobServer() != null && !savedConnectionData.getMobServer().equals("")) {
			mobileServerUrl.setEnabled(true);
			mobileServerUrl.setFocusable(true);
			mobileServerUrl.setFocusableInTouchMode(true);
		}
		savePasswordLayout
				.setVisibility((!connectionDetails.isSavePasswordForMS()) ? View.GONE
						: View.VISIBLE);
	
	}
}
