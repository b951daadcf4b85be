/*
 * Builds and drives the edit screen for one BOE server connection inside
 * ConnectionDetailsActivity. onCreateView inflates the layout, binds the widgets, attaches text
 * watchers and reads the connection from the intent, or starts a new BOEConnection if there is
 * none. populateConnectionDetails then has the connection operations controller fill that
 * connection, and updateViews picks either the plain form or an SSO sub-layout before
 * setCnxDetails copies the values into the widgets. connectionDetails, mRowId, savePasswordButton
 * and authenticationRequired are shared by these steps, and saveConnectionDetails and
 * shareConnectionDetails read them back. CorporateConnectionTextWatcher enables or disables the
 * save menu item as the user types.
 */
package com.sap.mobi.ui;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.AuthTypeAdaptor;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.ConnectionFragment;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BOEConnectionFragment extends ConnectionFragment{
	private EditText connectionName;
	private EditText mobileServerUrl;
	private EditText cmsName;
	private EditText userName;
	private EditText mPassword;
	private Spinner authType;
	private Switch savePasswordButton;
	private Switch defaultCnxButton;
	
	private RelativeLayout hiddenViewsLayout;
	private LinearLayout connectionNameLayout;
	private LinearLayout mobileServerURLLayout;
	private LinearLayout cmsNameLayout;
	private LinearLayout userNameLayout;
	private LinearLayout authTypeLayout;
	private LinearLayout passwordLayout;
	private LinearLayout ssolayout;
	private LinearLayout savePasswordLayout;
	private RelativeLayout ssoAuthenticateAtLogonLayout;
	private RelativeLayout ssoCookieEnabledLayout;
	private RelativeLayout ssoReauthenticateAtLogonLayout;
	private RelativeLayout ssoSavePasswordLayout;

	private CheckBox sso_authenticate_at_logon_tick;
	private CheckBox sso_cookie_enabled_tick;
	private CheckBox sso_reauthenticate_at_logon_tick;
	
	private LinearLayout boelayout;
	private SDMLogger sdmLogger;
	/**
	 * Read from the intent extra "connection", defaulting to 0; a value of 1 makes the text
	 * watcher treat every required field as already valid.
	 */
	private int connScreenType;
	/**
	 * Validity flags the text watcher combines to enable the save item; isPwd starts true because
	 * an empty password is accepted.
	 */
	private boolean isConnectionName = false;
	private boolean isMobileServer = false;
	private boolean isCMS = false;
	private boolean isUserName = false;
	private boolean isPwd = true;
	/**
	 * Set in saveConnectionDetails when the typed user name differs from the stored one, then
	 * passed to validateAndSaveConnToDB; nothing in this class resets it.
	 */
	private boolean isUserNameChanged = false;
	/**
	 * Holds one of AUTHENTICATE_AT_LOGON, COOKIE_BASED or REAUTHENTICATE_AT_LOGON, set by
	 * updateViews and the SSO click listener and stored as the ssoAuthentication property on save.
	 */
	private String authenticationRequired;
	final int sdkLevel = Integer.parseInt(Build.VERSION.SDK);
	/**
	 * -1 marks a new, unsaved connection; otherwise it is the stored id taken from the intent's
	 * connection.
	 */
	private long mRowId = -1;
	private String TAG = null;
	/**
	 * Display names from the controller; spinner position i is saved as auth type id i + 1, and
	 * setCnxDetails searches this list for the stored name.
	 */
	private List<String> authTypeArr = new ArrayList<String>();
	private boolean isSAPBI = false;
	private View boeView = null;
	
	/**
	 * Created in updateViews; callers detach it around programmatic setChecked calls so the
	 * save-password confirmation dialog only opens when the user flips the switch.
	 */
	public CompoundButton.OnCheckedChangeListener toggleButtonChangeListener = null;
	
	/**
	 * The two SSO boxes behave as a pair: after a click exactly one is checked and
	 * authenticationRequired matches it. The clicked box becomes the checked one.
	 */
	View.OnClickListener ssoToggleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the cookie and reauthenticate boxes are given this listener in updateViews, so
			// the else branch is the cookie box being clicked.
			if (v == sso_reauthenticate_at_logon_tick) {
				sso_reauthenticate_at_logon_tick.setChecked(true);
				authenticationRequired = "REAUTHENTICATE_AT_LOGON";
				sso_cookie_enabled_tick.setChecked(false);
			} else {
				sso_cookie_enabled_tick.setChecked(true);
				authenticationRequired = "COOKIE_BASED";
				sso_reauthenticate_at_logon_tick.setChecked(false);
			}
		}
	};
	
	/**
	 * This method will set the connection details in widgets.
	 * 
	 * @param connDetailsBO the connection whose details are shown
	 */
	private void setCnxDetails(BOEConnection connDetailsBO) {
		connectionName.setText(connDetailsBO.getName());
		mobileServerUrl.setText(connDetailsBO.getMobServer());
		cmsName.setText(connDetailsBO.getCms());
		// Reads the user name from the connectionDetails field rather than the parameter;
		// updateViews passes that same object cast to BOEConnection.
		userName.setText(connectionDetails.getUserName());
		String authTypeDislayName = connDetailsBO.getAuthTypeDislayName(connDetailsBO.getAuthentication());
		// Finds the spinner position whose display name matches the stored authentication; if no
		// entry matches, the spinner keeps its current selection.
		for (int i = 0; i < authTypeArr.size(); i++) {
			if (authTypeArr.get(i).equals(authTypeDislayName)) {
				if (Constants.sdkVersion > Build.VERSION_CODES.KITKAT) {
					authType.setSelection(i, false);
				}
				else
				{
					authType.setSelection(i);
				}
				break;
			}
		}
		// The password is only shown when there was no login yet or it is saved
		if (connectionDetails.getLastLoginTime() == null || (connectionDetails.isSavePassword() && connectionDetails.isSavePasswordForMS())) {
			// The mask stands for a stored password without revealing it: saveConnectionDetails
			// compares the field against the same mask and keeps the stored password when the user
			// left it untouched. An empty password array leaves the field blank.
			mPassword.setText(connDetailsBO.getPwd().length > 0 ? "********" : "");
			// Detaching the listener first stops the programmatic check from opening the
			// save-password confirmation dialog.
			savePasswordButton.setOnCheckedChangeListener(null);
	        savePasswordButton.setChecked(connectionDetails.isSavePassword());
	        savePasswordButton.setOnCheckedChangeListener(toggleButtonChangeListener);
		}
    }
	
	/**
	 * This method will call in case of SSO
	 * 
	 * @param connectionBO the SSO connection to update
	 */
	private void setConnectionDetailsForSSO(BOEConnection connectionBO) {
		// Only password-based cookie SSO records the user's choice; choosing reauthentication also
		// clears the user name and password so no credentials stay on the connection.
		if (getConnectionOperationsController().isCookieBasedAuthenticationWithPassword(connectionBO.getSsoType())) {
			if ("REAUTHENTICATE_AT_LOGON".equalsIgnoreCase(authenticationRequired)) {
				connectionBO.setUserName("");
				connectionBO.setUserEnteredPwd("".toCharArray());
			}
			connectionBO.getProperties().put("ssoAuthentication", authenticationRequired);
		}
		// Saving the password is only honoured for password-based cookie SSO; every other SSO type
		// stores false.
		connectionBO.setSavePassword((getConnectionOperationsController().isCookieBasedAuthenticationWithPassword(connectionBO.getSsoType())) ? 
				savePasswordButton.isChecked() : false);
		// Spinner positions start at 0 while auth type ids start at 1, so position 0 is saved as
		// id 1.
		connectionBO.setAuthTypeId(authType.getSelectedItemPosition() + 1);
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		RelativeLayout relativeLayout = (RelativeLayout) boeView.findViewById(R.id.c1_cnxlayout1);
		
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && relativeLayout != null) {
			// In landscape the layout's width, the first LayoutParams argument, becomes 848 dp in
			// pixels, for example 1696 px at density 2.0; portrait restores match-parent in both
			// directions.
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 848, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams  lp = new ViewGroup.LayoutParams(height, ViewGroup.LayoutParams.MATCH_PARENT);
			relativeLayout.setLayoutParams(lp);
		}
		
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if(relativeLayout!=null)
           	 relativeLayout.setLayoutParams(lp);
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This method populate the whole Connection UI by choosing the proper ui.
    	boeView = inflater.inflate(R.layout.boeconnection_layout, null);
    	boelayout = (LinearLayout)boeView.findViewById(R.id.aec_corpcnxlayout) ;
    	// Retaining the instance keeps fields such as boeView and connectionDetails across
    	// activity recreation, which onConfigurationChanged relies on.
    	setRetainInstance(true);
    	super.onCreate(savedInstanceState);
    	// Captured before the flag may be reset at the end of this method, and later passed to
    	// validateAndSaveConnToDB when saving.
    	isSAPBI = ((MobiContext) this.getActivity().getApplicationContext()).isSapBiURL();
    	connScreenType = getActivity().getIntent().getIntExtra("connection", 0);
    	((MobiContext) this.getActivity().getApplicationContext()).setConnectionActivity(getActivity());
		TAG = this.getActivity().getPackageName()+"."+getClass().getName()+" :::: ";
		sdmLogger = SDMLogger.getInstance(getActivity());
		sdmLogger.i(TAG,"ConnectionActivity started");
		// Has to run before any getConnectionOperationsController call, including getAuthTypes
		// below and populateConnectionDetails.
		setConnOperationController(this.getActivity().getApplicationContext());
		TextView warningText = (TextView)boeView.findViewById(R.id.cl_warning_text);
		warningText.setText("\u26a0\ufe0f " + getResources().getString(R.string.http_connection_warning_msg));
		// Bind the EditText to connectionName control of type EditText
		connectionName = (EditText) boeView.findViewById(R.id.amc_connname);
		mobileServerUrl = (EditText) boeView.findViewById(R.id.amc_mobile_server_url);
		cmsName = (EditText) boeView.findViewById(R.id.amc_cms);
		userName = (EditText) boeView.findViewById(R.id.amc_username);
		mPassword = (EditText) boeView.findViewById(R.id.amc_pwd);
		authType = (Spinner) boeView.findViewById(R.id.amc_authtype);
		defaultCnxButton = (Switch) boeView.findViewById(R.id.cl_default);
		defaultCnxButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		authTypeArr = getConnectionOperationsController().getAuthTypes();
		
		AuthTypeAdaptor dataAdapter =
				new AuthTypeAdaptor(getActivity().getApplicationContext(), android.R.layout.simple_spinner_item,
						authTypeArr);
		// On each selection the first child's text is greyed and the adapter is told the chosen
		// position through setPrePos.
		authType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View selectedView, int authTypePos,
		            long rowId) {
		    	if(parent.getChildCount() > 0){
		    			TextView v = ((TextView)parent.getChildAt(0));
		    			v.setTextColor(getResources().getColor(R.color.dimgrey));
		    	}
		    	AuthTypeAdaptor adapter = (AuthTypeAdaptor)authType.getAdapter();
		    	adapter.setPrePos(authTypePos);
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {        
		    }
		});
		authType.setAdapter(dataAdapter);

		hiddenViewsLayout = (RelativeLayout) boeView.findViewById(R.id.amc_hiddenviewslayout);
		connectionNameLayout = (LinearLayout) boeView.findViewById(R.id.amc_cnxamelayout);
		mobileServerURLLayout = (LinearLayout) boeView.findViewById(R.id.amc_mobileserverurllayout);
		cmsNameLayout = (LinearLayout) boeView.findViewById(R.id.amc_cmslayout);
		authTypeLayout = (LinearLayout) boeView.findViewById(R.id.amc_authtypelayout);
		savePasswordLayout = (LinearLayout) boeView.findViewById(R.id.cl_savepassword_layout);

		// mPassword gets no watcher here, so isPwd keeps its initial true value.
		connectionName.addTextChangedListener(new CorporateConnectionTextWatcher(connectionName));
		mobileServerUrl.addTextChangedListener(new CorporateConnectionTextWatcher(mobileServerUrl));
		cmsName.addTextChangedListener(new CorporateConnectionTextWatcher(cmsName));
		userName.addTextChangedListener(new CorporateConnectionTextWatcher(userName));

		// When the intent carries no connection, a fresh BOEConnection is used and mRowId stays
		// -1; an id of zero or below also leaves mRowId at -1.
		connectionDetails = (BaseConnection) getActivity().getIntent().getParcelableExtra("connobject");

		if (connectionDetails == null)
			connectionDetails = new BOEConnection();

		if (connectionDetails != null && connectionDetails.getId() > 0)
			mRowId = connectionDetails.getId();
		// menuOptions can still be null if the options menu has not been created yet; the text
		// watcher repeats this null check.
		if (((ConnectionDetailsActivity) getActivity()).menuOptions != null) {		
			((ConnectionDetailsActivity) getActivity()).menuOptions.findItem(R.id.menu_save).setTitle(R.string.save_cmd);
			((ConnectionDetailsActivity) getActivity()).menuOptions.findItem(R.id.menu_save).setIcon(R.drawable.menu_save_normal);
			((ConnectionDetailsActivity) getActivity()).menuOptions.findItem(R.id.menu_share).setTitle(R.string.share_connection);
		}
		// Must follow the widget binding above, since updateViews and setCnxDetails use the
		// layouts, edit texts and spinner bound here.
		populateConnectionDetails();
		// Reset the SAP BI launch URL once it carries no document id
		if (isSAPBI && HomeStartUpActivity.getCustomURL().getiDocId() == null) {
			((MobiContext) this.getActivity().getApplicationContext()).setSapBiURL(false);
			HomeStartUpActivity.resetCustomURL();
		}
    	return boeView;
	
	}

	/**
	 * This method will populate the connection details into the views.
	 * 
	 */
	public void populateConnectionDetails(){

		// The controller receives the row id and the connection object and fills that object in
		// place before the views are updated.
		getConnectionOperationsController().populateConnectionDetails(mRowId, connectionDetails);
		if(connectionDetails != null){
			updateViews();

			// When isSavePasswordForMS is false the switch is disabled; otherwise its state comes
			// from the stored flag with the listener detached so no dialog appears.
			if (!connectionDetails.isSavePasswordForMS()) {
				savePasswordButton.setEnabled(false);
			} else {
		        savePasswordButton.setOnCheckedChangeListener(null);
		        savePasswordButton.setChecked(connectionDetails.isSavePassword());
		        savePasswordButton.setOnCheckedChangeListener(toggleButtonChangeListener);
			}
			
			if(connectionDetails.isDefault()){ // Default Connection
				defaultCnxButton.setChecked(true);	
			}
			else
			{
				// A connection not flagged as default is still shown as default when the
				// controller's default id matches this row: default 5 and mRowId 5 gives checked,
				// while the -1 guard keeps a new connection (mRowId -1) unchecked when there is no
				// default.
				defaultCnxButton.setChecked((getConnectionOperationsController().getDefaultConnection()!=-1 && mRowId == getConnectionOperationsController().getDefaultConnection()));
			}		
			
		}
	}

	/**
	 * This method will save details of Connection details mentioned in the UI to
	 * connection details object.
	 */
	@Override
	public void saveConnectionDetails(){
		// Assumes connectionDetails is a BOEConnection, as set in onCreateView.
		BOEConnection  connectionDetailsBO = (BOEConnection) connectionDetails;
		((MobiContext) this.getActivity().getApplicationContext()).setClicked(false);
		// Clearing the last login time matters to setCnxDetails, which only shows the password
		// mask when there was no login yet or the password is saved.
		if(!connectionDetailsBO.isSSO())
			getConnectionOperationsController().updateLastLoginTimeToNull(mRowId);		
		connectionDetailsBO.setName(connectionName.getText().toString().trim());
		connectionDetailsBO.setType(1);
		String tempUrl = mobileServerUrl.getText().toString().trim();
		if (! (tempUrl.toLowerCase(Locale.ENGLISH).contains("http://") ||
			tempUrl.toLowerCase(Locale.ENGLISH).contains("https://")) )
			tempUrl = "https://" + tempUrl;
		connectionDetailsBO.setMobServer(tempUrl);
		connectionDetailsBO.setCms(cmsName.getText().toString().trim());
		Boolean isDefaultCnx = defaultCnxButton.isChecked();
				
		// SSO connections take neither user name nor password from the form, because updateViews
		// hides those rows for SSO.
		if (connectionDetailsBO.isSSO()) {
			setConnectionDetailsForSSO(connectionDetailsBO);
		} else {
			if(!(userName.getText().toString().trim().equals(connectionDetailsBO.getUserName())))
				isUserNameChanged = true;
			connectionDetailsBO.setUserName(userName.getText().toString().trim());
			connectionDetailsBO.setSavePassword(savePasswordButton.isChecked());
			connectionDetailsBO.setAuthTypeId(authType.getSelectedItemPosition() + 1);
			sdmLogger.i(TAG,"saveConnDetails method is called");
		
			boolean isSavepwd = savePasswordButton.isChecked();
			char[] enc;
			try {
				// If save password is off an empty array is stored; if on and the field still
				// shows the mask, the stored password is kept; otherwise the typed characters are
				// stored.
				if (!isSavepwd) {
					enc = "".toCharArray();
				}else {
					enc = Utility.fetchCharArrayFromText(mPassword);
					if(Arrays.equals(enc ,Utility.toCharArray("********"))){
						enc = connectionDetails.getUserEnteredPwd();
					}
				}
				connectionDetailsBO.setUserEnteredPwd(enc);
			} catch (Exception e) {
				sdmLogger.e(TAG, "Error encrypting the file");
			}
				
		}
			
		// Valid Connection details
		boolean savePassword = savePasswordButton.isChecked();
		// Marked invalid only when a required field fails isValidData on a non-SSO connection, so
		// SSO connections always pass; the plain-http warning toast only shows for data that
		// passed.
		boolean isValid = true;		
		if (!( isValidData(connectionDetailsBO.getName())
				&& isValidData(connectionDetailsBO
						.getCms())
						&& isValidData(connectionDetailsBO
								.getMobServer()) && isValidData(connectionDetailsBO
										.getUserName())) && !connectionDetailsBO.isSSO()){
			isValid = false;
		}
		else if(URLUtil.isHttpUrl(connectionDetailsBO.getMobServer())){
			Toast.makeText(getActivity(), getResources().getString(R.string.http_connection_warning_msg), Toast.LENGTH_LONG).show();
		}
		
		// Persistence, validity handling and the default flag are all left to
		// validateAndSaveConnToDB in the base fragment.
		validateAndSaveConnToDB(connectionDetailsBO, isValid,
				mRowId, savePassword, isDefaultCnx,isSAPBI, isUserNameChanged);
		connectionDetails = connectionDetailsBO;
	}
	
	@Override
	public void shareConnectionDetails() {
		// Builds a share query from the URL-encoded name, server, CMS, authentication and the
		// fixed type "BOEConnection"; user name and password are not added here. With no
		// connection, null name and parameters are passed on to sendConnectionDetails.
		String connParams = null;
		String cnxName = null;
		BOEConnection connectionDetailsBO=(BOEConnection) connectionDetails;
		if(connectionDetailsBO != null){
			cnxName = connectionDetailsBO.getName();
			String connType = null;
			String encodedCnxName = null;
			String serverURL = null;
			String cms = null;
			String authType = null;
			try {
				connType =  URLEncoder.encode("BOEConnection", "UTF-8");
				encodedCnxName = URLEncoder.encode(cnxName, "UTF-8");
				serverURL =  URLEncoder.encode(connectionDetailsBO.getMobServer(), "UTF-8");
				cms =  URLEncoder.encode(connectionDetailsBO.getCms(), "UTF-8");
				authType =  URLEncoder.encode(connectionDetailsBO.getAuthentication(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				sdmLogger.e(TAG, "e=" + e);
			}
			String baseURL = "http://sapbi/addconnection/?authType=" + authType + "&connection_name="
						+ encodedCnxName +  "&server_url=" + serverURL + "&ConnectionType=" + connType +"&cms="+cms;
			// addConnectionParameters receives the row id and base query and returns the final
			// parameters that are sent.
			connParams = addConnectionParameters(connectionDetailsBO, mRowId, baseURL);
		}
		
		
		sendConnectionDetails(connParams, cnxName);
		
	}
	
	/**
	 * This method will update the loginDetailsview with the custom widgets.
	 */
	@Override
	public void updateViews() {
		// Bound to the form switch first; the password-based cookie SSO path below repoints it to
		// the switch inside the SSO layout, and saveConnectionDetails reads whichever switch was
		// chosen last.
		savePasswordButton = (Switch) boeView.findViewById(R.id.cl_save_password);
		BOEConnection  connDetailsBO = (BOEConnection)connectionDetails;
		// SSO connections get a separate inflated layout: the user name, password, save-password
		// and auth type rows are hidden, and the server URL and CMS fields are disabled and
		// greyed.
		if ( connDetailsBO.isSSO() )
	    {
			LayoutInflater vi = getActivity().getLayoutInflater();
			View view = vi.inflate(R.layout.ssoconnection_layout, null);
			ssolayout = (LinearLayout)view.findViewById(R.id.amc_ssolayout);
			passwordLayout=(LinearLayout)boeView.findViewById(R.id.amc_pwdlayout);
			userNameLayout=(LinearLayout)boeView.findViewById(R.id.amc_usernamelayout);
			ssoAuthenticateAtLogonLayout = (RelativeLayout) view.findViewById(R.id.sso_authenticate_at_logon);
			ssoCookieEnabledLayout = (RelativeLayout) view.findViewById(R.id.sso_cookie_enabled);
			ssoReauthenticateAtLogonLayout = (RelativeLayout) view.findViewById(R.id.sso_reauthenticate_at_logon);
			ssoSavePasswordLayout = (RelativeLayout) view.findViewById(R.id.sso_save_password);
			sso_authenticate_at_logon_tick=(CheckBox)view.findViewById(R.id.sso_authenticate_at_logon_tick);
			sso_cookie_enabled_tick=(CheckBox)view.findViewById(R.id.sso_cookie_enabled_tick);
			sso_reauthenticate_at_logon_tick=(CheckBox)view.findViewById(R.id.sso_reauthenticate_at_logon_tick);
			sso_cookie_enabled_tick.setOnClickListener(ssoToggleClickListener);
			sso_reauthenticate_at_logon_tick.setOnClickListener(ssoToggleClickListener);
			view.setVisibility(View.VISIBLE);
			userNameLayout.setVisibility (View.GONE) ;
			passwordLayout.setVisibility (View.GONE) ;
			savePasswordLayout.setVisibility(View.GONE);
			authTypeLayout.setVisibility(View.GONE);
			ssolayout.setVisibility(View.VISIBLE);			
			mobileServerUrl.setEnabled(false);
			mobileServerUrl.setTextColor(Color.GRAY);
			cmsName.setEnabled(false);
			cmsName.setTextColor(Color.GRAY);
			
			// For password-based cookie SSO the screen depends on past logins: with no last login
			// time only "authenticate at logon" is shown; after a login the cookie and
			// reauthenticate boxes appear, checked from the stored ssoAuthentication property.
			if ( getConnectionOperationsController().isCookieBasedAuthenticationWithPassword(connDetailsBO.getSsoType()) )
			{
				if ( connDetailsBO.getLastLoginTime() == null )
				{
					ssoAuthenticateAtLogonLayout.setVisibility(View.VISIBLE);
					sso_authenticate_at_logon_tick.setChecked(true);
					authenticationRequired = "AUTHENTICATE_AT_LOGON";
										
					// For password based SSO the save password switch of the SSO layout is used
					if ( getConnectionOperationsController().isCookieBasedAuthenticationWithPassword(connDetailsBO.getSsoType()) )
					{
						if(connDetailsBO.isSavePasswordForMS())
							ssoSavePasswordLayout.setVisibility(View.VISIBLE);
						else
							ssoSavePasswordLayout.setVisibility(View.GONE);
						savePasswordButton = (Switch) view.findViewById(R.id.sso_rempwd_toggle);
					}
				}			
				else
				{
					ssoCookieEnabledLayout.setVisibility(View.VISIBLE);
					ssoReauthenticateAtLogonLayout.setVisibility(View.VISIBLE);
					// If the stored property matches neither value, both boxes keep their layout
					// state and authenticationRequired keeps whatever value it had before.
					if ( "COOKIE_BASED".equalsIgnoreCase(connDetailsBO.getSsoAuthenticationProperty()) )
					{
						sso_cookie_enabled_tick.setChecked(true);
						sso_reauthenticate_at_logon_tick.setChecked(false);
						authenticationRequired = "COOKIE_BASED";
					}
					if ( "REAUTHENTICATE_AT_LOGON".equalsIgnoreCase(connDetailsBO.getSsoAuthenticationProperty()) )
					{
						sso_cookie_enabled_tick.setChecked(false);
						sso_reauthenticate_at_logon_tick.setChecked(true);
						authenticationRequired = "REAUTHENTICATE_AT_LOGON";
					}
					
					if ( getConnectionOperationsController().isCookieBasedAuthenticationWithPassword(connDetailsBO.getSsoType()) )
					{
						if(connDetailsBO.isSavePasswordForMS()){
							ssoSavePasswordLayout.setVisibility(View.VISIBLE);
						}
						else
							ssoSavePasswordLayout.setVisibility(View.GONE);
						savePasswordButton = (Switch) view.findViewById(R.id.sso_rempwd_toggle);
					}
				}
			}
			else
			{
				// All other SSO types always use "authenticate at logon", shown checked.
				ssoAuthenticateAtLogonLayout.setVisibility(View.VISIBLE);
				sso_authenticate_at_logon_tick.setChecked(true);
				authenticationRequired = "AUTHENTICATE_AT_LOGON";
			}			
			
			boelayout.addView(view);
	    }
		else
		{
			// For non-SSO connections, the auth type row follows isShowAuthType, the spinner
			// follows isAuthTypeLocked, and the save-password row follows isSavePasswordForMS.
			if(connDetailsBO.isShowAuthType()){
				authTypeLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				authTypeLayout.setVisibility(View.GONE);
			}
			authType.setEnabled(!connDetailsBO.isAuthTypeLocked());
			authType.setFocusable(!connDetailsBO.isAuthTypeLocked());
			
			if(!connDetailsBO.isSavePasswordForMS()){
				savePasswordLayout.setVisibility(View.GONE);			
			}
			else
			{
				savePasswordLayout.setVisibility(View.VISIBLE);
			}
		}
		
		// Rebuilt on every call; it only opens the confirmation dialog when the switch ends up on,
		// so turning it off asks nothing.
		toggleButtonChangeListener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(savePasswordButton.isChecked()){
					ConfirmationSaveDialogFragment dialogFragment = new ConfirmationSaveDialogFragment(R.string.save_password, savePasswordButton);
					dialogFragment.show(getActivity().getSupportFragmentManager(), getResources().getString(R.string.save_password));
				}
			}
		};
        savePasswordButton.setOnCheckedChangeListener(toggleButtonChangeListener);
		// Runs after the listener exists because setCnxDetails reattaches
		// toggleButtonChangeListener after setting the switch.
		setCnxDetails(connDetailsBO);
		sdmLogger.d(TAG, "update connection details depends on current ServerDetails");
		connectionNameLayout.setVisibility(View.VISIBLE);
		// The server URL row is hidden only when a value is present and isShowMobServer is false;
		// an empty URL always shows the row so it can be filled in. The lock only applies to
		// non-SSO, since SSO already disabled the field above.
		if(connDetailsBO.getMobServer() != null && !connDetailsBO.getMobServer().equals(""))
		{
			if(!connDetailsBO.isSSO()) {
				mobileServerUrl.setEnabled(!connDetailsBO.isMobServerLocked());
				mobileServerUrl.setFocusable(!connDetailsBO.isMobServerLocked());
				mobileServerUrl.setFocusableInTouchMode(!connDetailsBO.isMobServerLocked());
			}
			if(!connDetailsBO.isShowMobServer()){
				mobileServerURLLayout.setVisibility(View.GONE);	
			}
			else
			{
				mobileServerURLLayout.setVisibility(View.VISIBLE);
			}
		}
		else{
			mobileServerURLLayout.setVisibility(View.VISIBLE);
		}

		// Same rule as the server URL: with a stored CMS the isShowCms flag decides the row's
		// visibility, without one the row is shown, and the lock applies to non-SSO only.
		if(connDetailsBO.getCms() != null && !connDetailsBO.getCms().equals(""))
		{
			if(!connDetailsBO.isSSO()) {
				cmsName.setEnabled(!connDetailsBO.isCmsLocked());
				cmsName.setFocusable(!connDetailsBO.isCmsLocked());
				cmsName.setFocusableInTouchMode(!connDetailsBO.isCmsLocked());
			}
			if(!connDetailsBO.isShowCms()){
				cmsNameLayout.setVisibility(View.GONE);
			}
			else
			{
				cmsNameLayout.setVisibility(View.VISIBLE);
			}
		}
		else{
			cmsNameLayout.setVisibility(View.VISIBLE);
		}

		hiddenViewsLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * One instance per watched field; the stored view's id tells afterTextChanged which validity
	 * flag to recompute.
	 */
	private class CorporateConnectionTextWatcher implements TextWatcher {

		private View view;

		public CorporateConnectionTextWatcher(View view) {

			super();

			this.view = view;

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Not to be implemented.

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			// Not to be implemented.

		}

		@Override
		public void afterTextChanged(Editable s) {
			String inputString = s.toString();
			// Read the changed data

			if (mRowId != -1 || connScreenType == 1)
				isConnectionName = isMobileServer = isCMS = isUserName = true;

			switch (view.getId()) {
			case R.id.amc_connname: {
				// The connection name only has to be non-empty; the URL, CMS and user name must
				// also pass Utility.isInputStringValid.
				isConnectionName = !(s.length() == 0);
				break;
			}
			case R.id.amc_mobile_server_url: {
				isMobileServer = !(s.length() == 0) && Utility.isInputStringValid(inputString);
				break;
			}
			case R.id.amc_cms: {
				isCMS = !(s.length() == 0) && Utility.isInputStringValid(inputString);
				break;
			}
			case R.id.amc_username: {
				isUserName = !(s.length() == 0) && Utility.isInputStringValid(inputString);
				break;
			}
			case R.id.amc_pwd: {
				isPwd = (s.length() == 0) || (!(s.length() == 0) && Utility.isInputStringValid(inputString));
				break;
			}
			}
			// The save item is enabled, with the normal icon, when every flag is true or the
			// connection is SSO; otherwise it is disabled and shows the disabled icon.
			if (((ConnectionDetailsActivity) getActivity()).menuOptions != null) {
				if ((isConnectionName && isMobileServer
						&& isCMS && isUserName && isPwd) || connectionDetails.isSSO()) {
					((ConnectionDetailsActivity) getActivity()).menuOptions.findItem(R.id.menu_save).setEnabled(true);
					((ConnectionDetailsActivity) getActivity()).menuOptions.findItem(R.id.menu_save).setIcon(R.drawable.menu_save_normal);
				} else {
					((ConnectionDetailsActivity) getActivity()).menuOptions.findItem(R.id.menu_save).setEnabled(false);
					((ConnectionDetailsActivity) getActivity()).menuOptions.findItem(R.id.menu_save).setIcon(R.drawable.menu_save_disabled);
				}
			}

		}

		/**
		 * Accepts only letters, digits, spaces, parentheses, underscore, period, comma and hyphen;
		 * because of the * an empty name also matches.
		 */
		public boolean validConnectionName(String connectionName) {

			boolean isValid = false;

			if (connectionName
					.matches("^[a-zA-Z0-9 ()_.,-]*$")) {

				isValid = true;

			}

			return isValid;

		}

	}
}
