/*
 * Shows one SUP connection's settings (security configuration, server, port, farm ID, user name,
 * password) for editing, and registers it or shows it read-only. onCreateView finds the views,
 * attaches a text watcher to each required field, loads the connection from the activity intent or
 * creates a new one, and then calls populateConnectionDetails, which fills the fields through
 * updateViews and setCnxDetails. The validity flags written by the watchers decide whether the
 * register menu item is enabled. saveConnectionDetails copies the fields into the shared
 * SUPConnection and passes it through manageRegisterDeregister to createConnection, which stores
 * it. A Handler turns registration and deregistration status messages into activity results.
 */
package com.sap.mobi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.ConnectionFragment;
import com.sap.mobi.connections.SUP.SUPConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class SUPConnectionFragment extends ConnectionFragment {
	/**
	 * Built in onCreateView from the package and class name, and used only as the log prefix when
	 * encoding fails while sharing.
	 */
	private String TAG;
	EditText connNameEdit, securityConfigEdit, supServerEdit,userNameEdit;
	EditText  portEdit,farmIdEdit,passwordEdit;
	private LinearLayout suplayout;
	Switch savePasswordSwitch, defaultSwitch;
	private LinearLayout savePasswordLayout, securityConfigLayout;
	private LinearLayout supServerLayout,portLayout,farmIdLayout;
	SDMLogger logger;
	
	/**
	 * The five flags below gate the register menu item. Port and farm ID start out true, so a new
	 * connection's register item depends on the other three fields until port or farm ID is
	 * edited.
	 */
	private boolean isSecurityConfig = false;
	private boolean isSupServer = false;
	private boolean isPort= true;
	private boolean isFarmId = true;
	private boolean isUserName = false;
	private boolean isSAPBI = false;
	/**
	 * Looked up from the activity's menu in onCreateView. It stays null if that menu has not been
	 * built yet, and every use checks for null first.
	 */
	private MenuItem register = null;
	/**
	 * The working connection shared by saveConnectionDetails, the password dialog callbacks and
	 * the status Handler, which saves it on registration results.
	 */
	private SUPConnection details = new SUPConnection();
	/**
	 * -1 marks a new connection. It takes the loaded connection's id only when that id is above
	 * zero.
	 */
	private long mRowId = -1;
	/**
	 * Set to true only in saveConnectionDetails, when the trimmed user name differs from the
	 * stored one, and then passed on to validateAndSaveConnToDB.
	 */
	private boolean usernameChanged = false;
	/**
	 * Comes from the intent's "connection" extra (default 0). The text watcher treats value 1 like
	 * an existing connection.
	 */
	private int connScreenType;

	private Handler handler;

	CustomProgressDialogFragment progressDialog;

	public CompoundButton.OnCheckedChangeListener toggleButtonChangeListener = null;
	
	View rootView = null;

	
	/**
	 * One instance per watched field. It keeps that field's view so afterTextChanged knows which
	 * flag the edit belongs to.
	 */
	private class SUPConnectionTextWatcher implements TextWatcher{
		private View view;
		public SUPConnectionTextWatcher(View view){this.view = view;}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Existing connections and shared connections (screen type 1) take every flag from the current field text
			if (mRowId != -1 || connScreenType == 1) {
				isSecurityConfig = isFieldValid(securityConfigEdit, true);
				isSupServer = isFieldValid(supServerEdit, true);
				isPort = isFieldValid(portEdit, false);
				isFarmId = isFieldValid(farmIdEdit, false);
				isUserName = isFieldValid(userNameEdit, true);
			}
			// For a new connection only the edited field's flag is refreshed. For example, typing
			// into the server field updates isSupServer, while isPort keeps its starting value of
			// true.
			int id = view.getId();
			if (id == R.id.ac_security_conf) {
				isSecurityConfig = isFieldValid(securityConfigEdit, true);
			} else if (id == R.id.ac_sup_server) {
				isSupServer = isFieldValid(supServerEdit, true);
			} else if (id == R.id.ac_port) {
				isPort = isFieldValid(portEdit, false);
			} else if (id == R.id.ac_farm_id) {
				isFarmId = isFieldValid(farmIdEdit, false);
			} else if (id == R.id.ac_user) {
				isUserName = isFieldValid(userNameEdit, true);
			}
			// Enabled only when all five flags hold. When the item is titled deregister, the
			// method returns before touching the icon, so the deregister icon set by enableViews
			// is kept.
			if (register != null) {
				if (isSecurityConfig && isSupServer && isPort && isFarmId && isUserName) {
					register.setEnabled(true);
					if(((String) register.getTitle()).equals(getResources().getString(R.string.sup_deregister)))return;
					register.setIcon(R.drawable.menu_register_normal);					
				} else {
					register.setEnabled(false);
					if(((String) register.getTitle()).equals(getResources().getString(R.string.sup_deregister)))return;
					register.setIcon(R.drawable.menu_register_disabled);
				}
			}
		}
		
	}
	
	/**
	 * Empty text is always invalid. Port and farm ID pass checkContent=false, so any non-empty
	 * text counts: "abc" in the port field enables registering but then fails Integer.parseInt in
	 * saveConnectionDetails.
	 */
	private boolean isFieldValid(EditText edit, boolean checkContent) {
		String text = edit.getText().toString();
		return text.length() != 0 && (!checkContent || Utility.isInputStringValid(text));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.supconnection_layout, null);
		// When this flag is set, it is cleared near the end of onCreateView if the custom URL
		// carries no document id.
		isSAPBI = ((MobiContext) getActivity().getApplicationContext()).isSapBiURL();
		TAG = getActivity().getPackageName() + "." + getClass().getName() + " :::: ";
        logger = SDMLogger.getInstance(getActivity());
		Intent data = getActivity().getIntent();
		int type = data.getIntExtra("connection", 0);
		connScreenType = type;
        securityConfigLayout = (LinearLayout) rootView.findViewById(R.id.ac_security_config_layout);

        supServerLayout = (LinearLayout) rootView.findViewById(R.id.ac_sup_server_layout);
        portLayout = (LinearLayout) rootView.findViewById(R.id.ac_port_layout);
        farmIdLayout = (LinearLayout) rootView.findViewById(R.id.ac_farm_id_layout);
               
        savePasswordLayout = (LinearLayout) rootView.findViewById(R.id.ac_savepassword_layout);
        suplayout = (LinearLayout) rootView.findViewById(R.id.aec_corpcnxlayout);
        connNameEdit = (EditText) rootView.findViewById(R.id.sup_connname);
        supServerEdit = (EditText) rootView.findViewById(R.id.ac_sup_server);
        portEdit = (EditText) rootView.findViewById(R.id.ac_port);
        farmIdEdit = (EditText) rootView.findViewById(R.id.ac_farm_id);
        userNameEdit = (EditText) rootView.findViewById(R.id.ac_user);
        passwordEdit = (EditText) rootView.findViewById(R.id.ac_password);
        securityConfigEdit = (EditText) rootView.findViewById(R.id.ac_security_conf);
	
        defaultSwitch = (Switch) rootView.findViewById(R.id.ac_default);
        defaultSwitch.setOnClickListener(new View.OnClickListener () { 
        	@Override
        	public void onClick(View v) {
        	}
        });
        
        
		// Opens the save-password confirmation only when the switch turns on. Code that sets the
		// switch itself detaches this listener first, so loading stored values never shows the
		// dialog.
		toggleButtonChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton toggle, boolean toggleState) {
                if (savePasswordSwitch.isChecked()) {
						new ConfirmationSaveDialogFragment(R.string.save_password, savePasswordSwitch).show(getFragmentManager(), getResources().getString(R.string.save_password));
                }             
            }
        };
        
        savePasswordSwitch = (Switch) rootView.findViewById(R.id.ac_save_password);
        savePasswordSwitch.setOnCheckedChangeListener(toggleButtonChangeListener);
        // If the activity menu is not ready, register stays null, and every enable and icon update
        // below is skipped.
        if (((ConnectionDetailsActivity)getActivity()).menuOptions != null)
        	register = ((ConnectionDetailsActivity)getActivity()).menuOptions.findItem(R.id.menu_save);
	
        // Reads "supStatus" from the message bundle. Codes 22 and 23 both store the connection;
        // code 23 also returns "supErrMsg" to the caller in the activity intent with result 23.
        // Code 24 updates the stored properties and finishes the activity. Code 25 shows an error
        // dialog and falls back to the mob08008 text when no message arrived.
        handler = new Handler() {
			@Override
		public void handleMessage(final Message msg) {     	   
		      final Bundle bundle = msg.getData();
		      switch (bundle.getInt("supStatus")) {
		         case 22: // registration succeeded
		        	 createConnection(details);
		        	 if (progressDialog != null)
		        		 progressDialog.dismissAllowingStateLoss();
		        	 getActivity().setResult(Activity.RESULT_OK);
		        	 Toast.makeText(getActivity().getApplicationContext(),getString(R.string.registration_success), Toast.LENGTH_LONG).show();
		        	 break;
		         case 23: // registration failed
		        	 String errormessage = bundle.getString("supErrMsg");
		        	 getActivity().getIntent().putExtra("supErrMsg", errormessage);
		        	 getActivity().setResult(23, getActivity().getIntent());
		        	 createConnection(details);
		        	 if (progressDialog != null)
		        		 progressDialog.dismissAllowingStateLoss();		 		   
		        	 break;
		         case 24: // deregistration succeeded
		        	 getConnectionOperationsController().updateConnectionProperties(details);
		        	 if (progressDialog != null)
		        		 progressDialog.dismissAllowingStateLoss();		 	
		        	 getActivity().setResult(Activity.RESULT_OK);
		        	 getActivity().finish();
		        	 Toast.makeText(getActivity().getApplicationContext(),
		        	         getString(R.string.deregistration_success), Toast.LENGTH_LONG).show();
		        	 break;
		         case 25: // deregistration failed
		        	 if (progressDialog != null)
		        		 progressDialog.dismissAllowingStateLoss();
		        	 String errorMsg = bundle.getString("supErrMsg");
		        	 if (errorMsg == null || errorMsg.length() == 0) {
		        		 errorMsg = getString(R.string.mob08008);
		        	 }
		        	showErrorDialog(errorMsg);		
		        	getActivity().setResult(25);
		        	 break;
		      }
		}
		};
		
        // Must come before populateConnectionDetails, which reads through
        // getConnectionOperationsController.
        setConnOperationController( getActivity().getApplicationContext());
        if (((ConnectionDetailsActivity)getActivity()).menuOptions != null)
        	((ConnectionDetailsActivity)getActivity()).menuOptions.findItem(R.id.menu_share).setTitle(getResources().getString(R.string.share_connection));
        
        // The watchers are attached before populateConnectionDetails, so each setText in
        // setCnxDetails runs them and computes the flags from the loaded values.
        securityConfigEdit.addTextChangedListener(new SUPConnectionTextWatcher(securityConfigEdit));
        supServerEdit.addTextChangedListener(new SUPConnectionTextWatcher(supServerEdit));
        portEdit.addTextChangedListener(new SUPConnectionTextWatcher(portEdit));
        farmIdEdit.addTextChangedListener(new SUPConnectionTextWatcher(farmIdEdit));
        userNameEdit.addTextChangedListener(new SUPConnectionTextWatcher(userNameEdit));
       
        // Without a "connobject" extra, a new connection is created with the default name from
        // resources. mRowId then stays -1 unless that object reports an id above zero.
        connectionDetails = (BaseConnection) getActivity().getIntent().getParcelableExtra("connobject");
        if (connectionDetails == null) {
			connectionDetails = new SUPConnection();
			connectionDetails.setName(getResources().getString(R.string.sup_connection));
		}
        if (connectionDetails != null && connectionDetails.getId()>0) {
			mRowId = connectionDetails.getId();
		}
       
        populateConnectionDetails();
        
        if(isSAPBI && HomeStartUpActivity.getCustomURL().getiDocId()==null){
        	((MobiContext)getActivity().getApplicationContext()).setSapBiURL(false);
        	HomeStartUpActivity.resetCustomURL();
        }
        
		return rootView;
	}
	
	
	/**
	 * Has the controller fill connectionDetails for mRowId, then redraws the views and recomputes
	 * the register item from the flags the watchers set. This runs after updateViews, so it
	 * overrides the item's unconditional enable for unregistered connections.
	 */
	public void populateConnectionDetails() {
		getConnectionOperationsController().populateConnectionDetails(mRowId, connectionDetails);
		
		if (connectionDetails != null) {
			updateViews();
			if (register != null) {
				if (isSecurityConfig && isSupServer && isPort && isFarmId && isUserName) {
					register.setEnabled(true);
					if(!((String) register.getTitle()).equals(getResources().getString(R.string.sup_deregister)))
						register.setIcon(R.drawable.menu_register_normal);					
				} else {
					register.setEnabled(false);					
					if(!((String) register.getTitle()).equals(getResources().getString(R.string.sup_deregister)))
					register.setIcon(R.drawable.menu_register_disabled);

				}
			}
			
			// When saving the password is not allowed for this connection, the switch is disabled.
			// Otherwise it takes the stored choice with its listener detached, so no confirmation
			// dialog appears.
			if (!connectionDetails.isSavePasswordForMS()) {
				savePasswordSwitch.setEnabled(false);
			} else {
				savePasswordSwitch.setOnCheckedChangeListener(null);
				savePasswordSwitch.setChecked(connectionDetails.isSavePassword()? true : false);
				savePasswordSwitch.setOnCheckedChangeListener(toggleButtonChangeListener);
			}
				
			if (connectionDetails.isDefault()) {
				defaultSwitch.setChecked(true);
			} else {
				// Checked when the controller's default id is not -1 and equals mRowId. For
				// example, default 5 with mRowId 5 checks the switch; a default of -1 or a new
				// connection leaves it unchecked.
				defaultSwitch.setChecked(getConnectionOperationsController().getDefaultConnection() == -1 || mRowId != getConnectionOperationsController().getDefaultConnection() ? false : true);
			}
		}
	}
	/**
	 * Takes one of two paths. For an already registered connection, when an SUP connection exists,
	 * only a newly typed password is taken, and both branches reach manageRegisterDeregister with
	 * false. Otherwise every field is copied into details, validated, and registered through
	 * manageRegisterDeregister with true.
	 */
	@Override
	public void saveConnectionDetails() {
		boolean isRegister;
		boolean isSUPConnectionExists = getConnectionOperationsController().isSUPConnectionExists();
		details = (SUPConnection)connectionDetails;

		if (!userNameEdit.getText().toString().trim().equals(details.getUserName()))
		{
			usernameChanged = true;
		}


		if (isSUPConnectionExists && details.isRegistered() ) {
			// Eight asterisks are what setCnxDetails shows for a stored password, so that text
			// means the password is unchanged and the stored one is kept.
			if (		!passwordEdit.getText().toString().trim().equals("********"))
			{
				details.setUserEnteredPwd(Utility.fetchCharArrayFromText( passwordEdit));
			}
			if (details.isSavePassword()) {
				// With the password saved, nothing more is asked. Otherwise a dialog collects a
				// password first, and its OK button copies that password into details.
				manageRegisterDeregister(false, details, null);
			} else {
				final SavePasswordFragment fragment = new SavePasswordFragment(
						getActivity().getLayoutInflater(), 111,
						0, details);
				
				fragment.setPosListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						String password = fragment.getPwdText().getText().toString().trim();						
						details.setUserEnteredPwd( Utility.fetchCharArrayFromText(fragment.getPwdText()));
						manageRegisterDeregister(false, details, fragment);
					}
				});
				fragment.setNegListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						fragment.dismiss();
					}
				});
				fragment.show(getActivity().getSupportFragmentManager(), "dialog");
			}
		} else {
			isRegister = true;		
			
			// The same type code createConnection checks when it removes an earlier SUP
			// connection.
			details.setType(4097);
			details.setName(connNameEdit.getText().toString().trim());
			details.setUserName(userNameEdit.getText().toString().trim());
			if (		!passwordEdit.getText().toString().trim().equals("********"))
			{
				details.setUserEnteredPwd(Utility.fetchCharArrayFromText( passwordEdit));
			}
			details.setSavePassword(savePasswordSwitch.isChecked());
			details.setAppId(details.getAppId());
			
			details.setSecurityConfig(securityConfigEdit.getText().toString().trim());
			String serverUrl = supServerEdit.getText().toString().trim();
			if (!serverUrl.toLowerCase(Locale.ENGLISH).contains("http://") && !serverUrl.toLowerCase(Locale.ENGLISH).contains("https://"))
				details.setSupServer("https://" + serverUrl);
			else
				details.setSupServer(serverUrl);
			
			// Integer.parseInt throws NumberFormatException if the port text is not an integer;
			// such text is reported as a save error.
			try {
				details.setPort(Integer.parseInt(portEdit.getText().toString().trim()));
			} catch (NumberFormatException e) {
				showToast(getResources().getString(R.string.save_error_string));
				// Returns before validation, so nothing is stored and no dialog opens.
				return;
			}

			details.setFarmId(farmIdEdit.getText().toString().trim());
			
			if (!isValidData(details.getName())
					|| !isValidData(details.getSecurityConfig())
					|| !isValidData(details.getSupServer())
					|| !isValidData(details.getUserName())
					) {
				showToast(getResources().getString(R.string.save_error_string));
			} else {
					
				// A plain http server only gets a warning toast; registration still goes ahead.
				if(URLUtil.isHttpUrl(details.getSupServer()) == true)
						Toast.makeText(getActivity(), getResources().getString(R.string.http_connection_warning_msg),Toast.LENGTH_LONG).show();
						
				if ( details.isSavePassword()) {
							manageRegisterDeregister( isRegister, details,null);				
				} else {
					// Without a saved password the user must enter one first. The positive button
					// stores it in details and registers, and the negative button only closes the
					// dialog.
					final SavePasswordFragment fragment = new SavePasswordFragment(
						getActivity().getLayoutInflater(), 111,
						0, details);
					fragment.setPosListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							String password = fragment.getPwdText().getText().toString().trim();
							
							details.setUserEnteredPwd(Utility.fetchCharArrayFromText(fragment.getPwdText()));
							manageRegisterDeregister(true, details, fragment);
						}
					});
					fragment.setNegListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							fragment.dismiss();
						}
					});
					fragment.show(getActivity().getSupportFragmentManager(), "dialog");
				}
			}
		}
		
	}
	/**
	 * Closes the password dialog when one was passed. The connection is stored only on the
	 * register path.
	 */
	private void manageRegisterDeregister(boolean isRegister, SUPConnection connectionDetails, final DialogFragment fragment) {
		if (fragment != null)
			fragment.dismiss();
		if (isRegister)
			createConnection(connectionDetails);
	}
	
	
	private void showErrorDialog(final String errMsg) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.add(new ErrorDialogFragment(getActivity()
				.getApplicationContext(), errMsg), "err_dlg");
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * For a new connection, an existing stored connection of type 4097 is deleted first, so a new
	 * save replaces the earlier one. The adapter is closed after the save.
	 */
	private void createConnection(SUPConnection connectionDetails) {
		ConnectionDbAdapter connDbHelper = new ConnectionDbAdapter(
				getActivity());
		if (connDbHelper
				.doesSUPConnectionExist(4097) && (mRowId == -1))
			connDbHelper.deleteSUPConnection();
		boolean isDefault = defaultSwitch.isChecked();
		boolean isSavePasswordTGButtonChecked = savePasswordSwitch.isChecked();
		// The password is cleared before storing unless the connection uses SSO or the
		// save-password switch is on.
		if(!(connectionDetails.isSSO()) && !isSavePasswordTGButtonChecked)
			connectionDetails.setUserEnteredPwd("".toCharArray());

		// Computed from the same four fields that saveConnectionDetails validates, and passed to
		// validateAndSaveConnToDB together with the switch states and usernameChanged.
		boolean isCredentialsChecked = isValidData(connectionDetails.getName()) && isValidData(connectionDetails.getSecurityConfig()) && isValidData(connectionDetails.getSupServer()) &&  isValidData(connectionDetails.getUserName());
		this.connectionDetails = connectionDetails;		
		validateAndSaveConnToDB(connectionDetails,
				isCredentialsChecked, mRowId, savePasswordSwitch.isChecked(),
				isDefault,isSAPBI,usernameChanged);
		
		this.connectionDetails = connectionDetails;
		connDbHelper.close();
	}
	
	/**
	 * Fills the fields and, for SSO connections, appends an SSO section to the layout. A
	 * registered connection becomes read-only. Otherwise each pre-filled field is locked or hidden
	 * as its connection flags say, and empty fields stay visible and editable.
	 */
	private void updateViews(boolean isRegistered, SUPConnection connectionDetails) {		
		setCnxDetails(connectionDetails);
		
		if (connectionDetails.isSSO()) {				
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View ssoLayout = inflater.inflate(R.layout.ssoconnection_layout, null);
			ssoLayout.setVisibility(View.VISIBLE);
			// The "authenticate at logon" row is shown and ticked only for the SSO2COOKIE type.
			if ((connectionDetails).isSSO() && "SSO2COOKIE".equalsIgnoreCase((connectionDetails).getSsoType())) {
				RelativeLayout ssoLayoutTick = (RelativeLayout) ssoLayout.findViewById(R.id.sso_authenticate_at_logon);
				
				ssoLayoutTick.setVisibility(View.VISIBLE);
				CheckBox ssoTick = (CheckBox) ssoLayout.findViewById(R.id.sso_authenticate_at_logon_tick);
				ssoTick.setChecked(true);
			}
			suplayout.addView(ssoLayout);
		}
		
		if (isRegistered) {
			enableViews(false);
		} else {			
			if (connectionDetails.getSecurityConfig() != null && !connectionDetails.getSecurityConfig().equals("")) {
				securityConfigEdit.setEnabled(connectionDetails.isSecurityConfigLocked() ? false : true);
			
				if(!connectionDetails.isShowSecurityConfig())
					securityConfigLayout.setVisibility(View.GONE);
				else
					securityConfigLayout.setVisibility(View.VISIBLE);
			} else
				securityConfigLayout.setVisibility(View.VISIBLE);
			
			if (connectionDetails.getSupServer() != null && !connectionDetails.getSupServer().equals("")) {
				supServerEdit.setEnabled(connectionDetails.isSupServerLocked() ? false : true);
				if(!connectionDetails.isShowSupServer())
					supServerLayout.setVisibility(View.GONE);
				else
					supServerLayout.setVisibility(View.VISIBLE);
			} else
				supServerLayout.setVisibility(View.VISIBLE);
			
			// -1 means no port is set, so the port row stays visible.
			if (connectionDetails.getPort() != -1) {
				portEdit.setEnabled(connectionDetails.isPortLocked() ? false : true);
				
				if(!connectionDetails.isShowPort())
					portLayout.setVisibility(View.GONE);
				else
					portLayout.setVisibility(View.VISIBLE);
			} else
				portLayout.setVisibility(View.VISIBLE);
			
			if (connectionDetails.getFarmId() != null && !connectionDetails.getFarmId().equals("")) {
				farmIdEdit.setEnabled(connectionDetails.isFarmIdLocked() ? false : true);
			
				if(!connectionDetails.isShowFarmId())
					farmIdLayout.setVisibility(View.GONE);
				else
					farmIdLayout.setVisibility(View.VISIBLE);
			} else
				farmIdLayout.setVisibility(View.VISIBLE);
			
			
			if (!connectionDetails.isSavePasswordForMS()) {
				savePasswordLayout.setVisibility(View.GONE);
			} else
				savePasswordLayout.setVisibility(View.VISIBLE);
			
			// For unregistered connections the item is titled register and enabled here.
			// populateConnectionDetails then recomputes the enabled state from the field flags.
			if (register != null) {
				register.setEnabled(true);
				register.setTitle(getResources().getString(R.string.sup_register));
				
				register.setIcon(R.drawable.menu_register_normal);				
			}
		}
	}
	
	/**
	 * Sets enabled state, focusability and touch focusability on the same seven views, so a
	 * disabled field cannot take focus. Whatever the argument, the register item is retitled to
	 * deregister; it is only called with false.
	 */
	private void enableViews(boolean enabled) {
		securityConfigEdit.setEnabled(enabled);
		supServerEdit.setEnabled(enabled);
		portEdit.setEnabled(enabled);
		farmIdEdit.setEnabled(enabled);
		userNameEdit.setEnabled(enabled);
		defaultSwitch.setEnabled(enabled);
		savePasswordSwitch.setEnabled(enabled);
		

		securityConfigEdit.setFocusable(enabled);
		supServerEdit.setFocusable(enabled);
		portEdit.setFocusable(enabled);
		farmIdEdit.setFocusable(enabled);
		userNameEdit.setFocusable(enabled);
		defaultSwitch.setFocusable(enabled);
		savePasswordSwitch.setFocusable(enabled);
		
		
		securityConfigEdit.setFocusableInTouchMode(enabled);
		supServerEdit.setFocusableInTouchMode(enabled);
		portEdit.setFocusableInTouchMode(enabled);
		farmIdEdit.setFocusableInTouchMode(enabled);
		userNameEdit.setFocusableInTouchMode(enabled);
		defaultSwitch.setFocusableInTouchMode(enabled);
		savePasswordSwitch.setFocusableInTouchMode(enabled);
		
		if (register != null) {
				register.setTitle(getResources().getString(R.string.sup_deregister));
				register.setIcon(R.drawable.menu_deregister_normal);
		}
	}
	
	private void setCnxDetails(SUPConnection connectionDetails) {
		connNameEdit.setText(connectionDetails.getName());
		
		securityConfigEdit.setText(connectionDetails.getSecurityConfig());
		supServerEdit.setText(connectionDetails.getSupServer());
		

		portEdit .setText(Integer.toString(connectionDetails.getPort()));
		farmIdEdit.setText(connectionDetails.getFarmId());
		userNameEdit.setText(connectionDetails.getUserName());
		boolean isSaveSet= connectionDetails.isSavePassword();
		/* If password is saved then, set as a set of "*" */
		/* If password is not saved then, clear password field */
		if(connectionDetails.getLastLoginTime() == null || (isSaveSet && connectionDetails.isSavePasswordForMS()))
		{
		boolean isPasswordSet = !connectionDetails.getPwd().equals("") ? true : false;
		passwordEdit.setText(isPasswordSet ? "********" : "");
		// The listener is detached around setChecked so restoring the stored value does not open
		// the confirmation dialog.
		savePasswordSwitch.setOnCheckedChangeListener(null);
		savePasswordSwitch.setChecked(isSaveSet);
		savePasswordSwitch.setOnCheckedChangeListener(toggleButtonChangeListener);
		}
	}
	
	/**
	 * URL-encodes the connection type, name, server, port, farm ID and security configuration as
	 * UTF-8 into an addconnection URL with a fixed application ID. addConnectionParameters then
	 * extends the URL using mRowId. When there is no connection, a null message and name are sent.
	 */
	@Override
	public void shareConnectionDetails() {
		SUPConnection details = (SUPConnection)connectionDetails;
        String message = null;
        String connectionName = null;
        
        if(details!=null)
        {
        String encodedConnectionName = null;
        String encodedServerUrl = null;
        String encodedFarmId = null;
        String encodedSecConfig = null;
        String encodedConnectionType = null;
        String encodedPort = null;
        connectionName = details.getName();
        try {      	
        	encodedConnectionType = URLEncoder.encode("SUPConnection","UTF-8");
        	encodedConnectionName = URLEncoder.encode(connectionName,"UTF-8");
			encodedServerUrl = URLEncoder.encode(details.getSupServer(),"UTF-8");
			encodedPort = URLEncoder.encode(Integer.toString(details.getPort()),"UTF-8");
			String farmId = URLEncoder.encode(details.getFarmId(),"UTF-8");
    		encodedSecConfig = URLEncoder.encode(details.getSecurityConfig(),"UTF-8");
    		encodedFarmId = farmId;
        } catch (UnsupportedEncodingException e) {
        	logger.e(TAG, "e="+e);
        }
        
        String url = "http://sapbi/addconnection/?ConnectionType="
        		+ encodedConnectionType
        		+ "&SUP_Farm_ID="
        		+ encodedFarmId
        		+ "&Sec_Config="
        		+ encodedSecConfig
        		+ "&server_url="
        		+ encodedServerUrl
        		+ "&connection_name="
        		+ encodedConnectionName
        		+ "&Application_ID=MobiApp"
        		+  "&SUP_Port="
        		+ encodedPort;
		
        String urlWithTimestamp = addConnectionParameters(details, mRowId,url);
        
        message = urlWithTimestamp;
        
        }
       sendConnectionDetails(message, connectionName);
}

	/**
	 * Uses the connection's registered flag to choose between the read-only view and the editable
	 * view.
	 */
	@Override
	public void updateViews() {
		SUPConnection suPConnnectionDetails = (SUPConnection) this.connectionDetails;
		updateViews(suPConnnectionDetails.isRegistered(), suPConnnectionDetails);		
		
	}
	
}
