/*
 * Android fragment that edits one server connection, checks its fields as they are typed, and
 * registers or deregisters it on a background thread. onCreateView finds the views, wires
 * listeners and a UI-thread Handler, loads the connection from the intent or creates a new one,
 * then fills the screen through populateConnectionDetails and updateViews. When
 * saveConnectionDetails runs, it copies the fields into the connection, validates them, and then
 * starts certificate authentication, starts the registration thread directly, or first asks for a
 * password. The thread reports back through the Handler, whose status cases persist the record
 * through createConnection or updateConnectionProperties and close or keep the activity. State
 * shared across these steps is the inherited connectionDetails, the details copy, mRowId, the four
 * validity flags and the register menu item.
 */
package com.sap.mobi.ui;

import android.app.Activity;
import android.os.Build;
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
import android.widget.TextView;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.ConnectionFragment;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.threads.SMPRegisterThread;
import com.sap.mobi.utils.CertificateAuthentication;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * The superclass supplies connectionDetails, the connection operations controller,
 * validateAndSaveConnToDB, addConnectionParameters, sendConnectionDetails, isValidData, showToast
 * and getConType, which this class uses throughout.
 */
public class SMPConnectionFragment extends ConnectionFragment{
    /**
     * These four flags decide whether the register menu item is enabled; they are updated by
     * SUPConnectionTextWatcher. isProxy starts true, so a proxy field that is never edited does
     * not block registration, while the other three start false until their fields receive valid
     * text.
     */
    private boolean isSecurityConfig=false;
    private boolean isSupServer=false;
    private boolean isProxy=true;
    private boolean isUserName=false;
    /**
     * Read from MobiContext in onCreateView and passed unchanged to validateAndSaveConnToDB when
     * the connection is saved.
     */
    private boolean isSAPBI=false;
    private ViewGroup mContainer = null;
    /**
     * Save item from the hosting activity's options menu. It can be null when that menu does not
     * exist yet, so every use is guarded. Its title switches between the register and deregister
     * strings, and several checks read the title to decide whether the icon may be changed.
     */
    private MenuItem register = null;

    //Edit fields
    EditText connNameEdit;
    EditText securityConfigEdit;
    EditText supServerEdit;
    EditText proxyEdit;
    EditText userNameEdit;
    EditText passwordEdit;
    EditText boeUserEdit;
    EditText boePasswordEdit;
    Switch defaultSwitch;
    Switch addCredSwitch;
    Switch savePasswordSwitch;

    //layouts
    private LinearLayout securityConfigLayout;
    private LinearLayout supServerLayout;
    private LinearLayout proxyLayout;
    private LinearLayout userNameLayout;
    private LinearLayout smpLayout;
    private LinearLayout passwordLayout;
    private LinearLayout savePasswordLayout;
    private LinearLayout additionalAuthenticationDetailLayout;
    private LinearLayout addBoeCredLayout;
    private View savePasswordSeperator;
    /**
     * Only read in the text watcher: a value of 1, like an existing row, resets all four validity
     * flags to true before the edited field is checked.
     */
    private int connScreenType;
    private String TAG;



    /**
     * Kept in a field so it can be detached and reattached around programmatic setChecked calls;
     * otherwise loading a saved connection would pop up the save-password confirmation dialog.
     */
    public CompoundButton.OnCheckedChangeListener savePwdButtonChangeListener=null;
    /**
     * Created on the UI thread in onCreateView. SMPRegisterThread and CertificateAuthentication
     * are given it, and it reads an int status from each message's bundle.
     */
    private Handler handler;
    public CompoundButton.OnCheckedChangeListener authButtonListener=null;
    /**
     * Connection being registered or deregistered. saveConnectionDetails reassigns it from
     * connectionDetails, and the Handler later passes it to createConnection or
     * updateConnectionProperties.
     */
    private SMPConnection details=new SMPConnection();
    /**
     * -1 marks a connection that has no database row yet. It is used for the duplicate-name check,
     * the default-connection comparison, and the save call.
     */
    private long mRowId=-1;
    /**
     * Set to true when the typed user name differs from the stored one. It is not cleared in this
     * class and is forwarded to validateAndSaveConnToDB.
     */
    private boolean usernameChanged=false;
    /**
     * Replaced on every manageRegisterDeregister call; the Handler null-checks it before
     * dismissing, because a status can arrive when no dialog was shown.
     */
    CustomProgressDialogFragment progressDialog;

    SDMLogger logger;
    View rootView=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.smpconnection_layout,
                mContainer, false);
        // Prefix for log lines written through logger, e.g. in shareConnectionDetails when URL
        // encoding fails.
        TAG = this.getActivity().getPackageName()+ "." + getClass().getName() + " :::: ";
        logger=SDMLogger.getInstance(getActivity());
        isSAPBI = ((MobiContext) getActivity().getApplicationContext()).isSapBiURL();

        securityConfigLayout=(LinearLayout)rootView.findViewById(R.id.smp_security_config_layout);
        supServerLayout=(LinearLayout)rootView.findViewById(R.id.smp_sup_server_layout);
        proxyLayout=(LinearLayout)rootView.findViewById(R.id.smp_proxy_layout);
        savePasswordLayout=(LinearLayout)rootView.findViewById(R.id.smp_savepassword_layout);

        TextView warningText = (TextView) rootView.findViewById(R.id.cl_warning_text);
        // A warning symbol given as Unicode escapes is placed before the localized HTTP warning
        // text.
        warningText.setText("\u26a0\ufe0f " + getResources().getString(R.string.http_connection_warning_msg));
        connNameEdit=(EditText)rootView.findViewById(R.id.smp_connname);
        supServerEdit=(EditText)rootView.findViewById(R.id.smp_sup_server);
        proxyEdit=(EditText)rootView.findViewById(R.id.smp_proxy);
        userNameEdit=(EditText)rootView.findViewById(R.id.smp_user);
        passwordEdit=(EditText)rootView.findViewById(R.id.smp_password);
        securityConfigEdit=(EditText)rootView.findViewById(R.id.smp_security_conf);
        defaultSwitch=(Switch)rootView.findViewById(R.id.smp_default);
        savePasswordSwitch=(Switch)rootView.findViewById(R.id.smp_save_password);
        addCredSwitch=(Switch)rootView.findViewById(R.id.smp_add_cred_but);
        addBoeCredLayout=(LinearLayout)rootView.findViewById(R.id.smp_show_cred_layout);
        boeUserEdit=(EditText)rootView.findViewById(R.id.smp_boe_user);
        boePasswordEdit=(EditText)rootView.findViewById(R.id.smp_boe_password);
        smpLayout=(LinearLayout)rootView.findViewById(R.id.smp_corpcnxlayout);
        //Switch Actions / Events
        authButtonListener=new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(addCredSwitch.isChecked()){
                    addBoeCredLayout.setVisibility(View.VISIBLE);
                    boeUserEdit.requestFocus();
                }else
                    addBoeCredLayout.setVisibility(View.GONE);
            }
        };
        addCredSwitch.setOnCheckedChangeListener(authButtonListener);
        defaultSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });
        // Only switching on reacts: a confirmation dialog gets the switch so it can act on it.
        // Switching off shows nothing.
        savePwdButtonChangeListener=new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(savePasswordSwitch.isChecked())
                    new ConfirmationSaveDialogFragment(R.string.save_password,savePasswordSwitch).show(getFragmentManager(), getResources().getString(R.string.save_password));
            }
        };
        savePasswordSwitch.setOnCheckedChangeListener(savePwdButtonChangeListener);

        // The menu may not be created yet; in that case register stays null and all menu updates
        // in this class are skipped.
        if (((ConnectionDetailsActivity) getActivity()).menuOptions != null) {
            register = ((ConnectionDetailsActivity) getActivity()).menuOptions
                    .findItem(R.id.menu_save);

        }
        // Bundle.getInt returns 0 when "supStatus" is missing, which matches no case, so such
        // messages are ignored.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Bundle b=msg.getData();
                switch (b.getInt("supStatus")) {

                    // Registration succeeded: the connection is saved, the progress dialog closed,
                    // and the activity finishes with RESULT_OK. The toast uses the application
                    // context because the activity is finishing.
                    case 22:
                        createConnection(details);
                        if (progressDialog != null) {
                            progressDialog.dismissAllowingStateLoss();
                        }

                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.registration_success), Toast.LENGTH_LONG).show();

                        break;
                    // The error text is put on the activity's intent and returned with result code
                    // 23. The connection is still saved, but the activity is not finished here.
                    case 23:

                        String errString = b.getString("supErrMsg");
                        getActivity().getIntent().putExtra(
                                "supErrMsg", errString);
                        getActivity().setResult(23,
                                getActivity().getIntent());
                        createConnection(details);
                        if (progressDialog != null) {
                            progressDialog.dismissAllowingStateLoss();
                        }

                        break;

                    // After deregistration the existing row is updated with the connection's
                    // properties instead of going through createConnection, then the activity
                    // finishes with RESULT_OK.
                    case 24:
                        BaseConnection cnxDeReg = details;
                        getConnectionOperationsController().updateConnectionProperties(cnxDeReg);
                        if (progressDialog != null) {
                            progressDialog.dismissAllowingStateLoss();
                        }


                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.deregistration_success), Toast.LENGTH_LONG).show();

                        break;
                    // When the message carries no error text, the error dialog falls back to the
                    // mob08008 resource with its token replaced as shown. Result 25 is set, but
                    // the activity stays open so the user can retry.
                    case 25:

                        if(progressDialog!=null){
                            progressDialog.dismissAllowingStateLoss();
                        }
                        String msgErr=b.getString("supErrMsg");
                        String mob08008 = getString(R.string.mob08008).replace(
                                "SUP", "SMP");
                        showErrorDialog(msgErr==null||msgErr.length()==0?mob08008:msgErr);
                        getActivity().setResult(25);
                        break;

                }

            }

        };

        // Must run before any getConnectionOperationsController call below; createConnection sets
        // it again before saving.
        setConnOperationController(getActivity().getApplicationContext());
        if (((ConnectionDetailsActivity) getActivity()).menuOptions != null) {
            ((ConnectionDetailsActivity) getActivity()).menuOptions
                    .findItem(R.id.menu_share).setTitle(R.string.share_connection);
        }

        // Watchers are attached before populateConnectionDetails, so the setText calls in
        // setCnxDetails fire afterTextChanged and set the validity flags from the loaded values.
        securityConfigEdit.addTextChangedListener(new SUPConnectionTextWatcher(securityConfigEdit));
        supServerEdit.addTextChangedListener(new SUPConnectionTextWatcher(supServerEdit));
        proxyEdit.addTextChangedListener(new SUPConnectionTextWatcher(proxyEdit));
        userNameEdit.addTextChangedListener(new SUPConnectionTextWatcher(userNameEdit));

        // A connection passed as the "connobject" parcelable is edited. Without one, a new
        // SMPConnection gets a default name, using the second resource when getConType returns
        // 4099.
        connectionDetails = (BaseConnection) getActivity().getIntent()
                .getParcelableExtra("connobject");

        if (connectionDetails == null) {

            connectionDetails = new SMPConnection();

            int defaultValue = R.string.smp_connection;

            if (getConType() == 4099) {
                defaultValue = R.string.smpcloud_connection;
            }
            connectionDetails.setName(getResources().getString(defaultValue));
        }

        // Only a positive id means a stored row; a new connection keeps mRowId at -1.
        if (connectionDetails != null && connectionDetails.getId() > 0) {
            mRowId = connectionDetails.getId();
        }
        populateConnectionDetails();

        // When the custom URL has no document id, the sapbi flag on the application context is
        // cleared and the custom URL reset. isSAPBI keeps the value it read earlier.
        if (isSAPBI) {
            // check if it is custom sapbi url
            if (HomeStartUpActivity.getCustomURL().getiDocId() == null) {
                MobiContext mobiContext = (MobiContext) getActivity().getApplicationContext();
                mobiContext.setSapBiURL(false);
                HomeStartUpActivity.resetCustomURL();
            }
        }


        return rootView;
    }

    /**
     * Lets the controller fill connectionDetails for mRowId, then refreshes the fields, the
     * register item, the save-password switch and the default switch in that order, so the
     * register state reflects the flags that setText just set.
     */
    public void populateConnectionDetails() {

        getConnectionOperationsController().populateConnectionDetails(mRowId, connectionDetails);

        if(connectionDetails !=null) {
            updateViews();

            if(register!=null){
                // A certificate-based SSO connection needs no user name because its user fields
                // are hidden; every other connection needs all four flags true.
                if (isSecurityConfig && isSupServer && isProxy
                        && (isUserName || (connectionDetails.isSSO() && "X509Certificate".equalsIgnoreCase(connectionDetails.getSsoType())))) {
                    register.setEnabled(true);
                    // An item titled deregister keeps the icon that enableViews gave it; only its
                    // enabled state changes.
                    if(!((String)register.getTitle()).equals(getResources().getString(R.string.sup_deregister)))
                        register.setIcon(R.drawable.menu_register_normal);

                } else {
                    register.setEnabled(false);

                    if(!((String)register.getTitle()).equals(getResources().getString(R.string.sup_deregister)))
                        register.setIcon(R.drawable.menu_register_disabled);
                }
            }

            // If saving passwords is not permitted, the switch is disabled. Otherwise it is set
            // with its listener detached so loading does not open the confirmation dialog.
            if (!connectionDetails.isSavePasswordForMS()) {
                savePasswordSwitch.setEnabled(false);
            } else {
                savePasswordSwitch.setOnCheckedChangeListener(null);
                savePasswordSwitch.setChecked(connectionDetails.isSavePassword());
                savePasswordSwitch.setOnCheckedChangeListener(savePwdButtonChangeListener);
            }

            //check if the connection is set as Default or not
            if (connectionDetails.isDefault()) {
                defaultSwitch.setChecked(true);
            } else {
                // If the record is not flagged default, it is still shown as default when its row
                // matches the controller's default. For example, mRowId 5 with default 5 gives
                // checked; a new connection (-1) with no default (-1) gives unchecked because of
                // the first test.
                boolean isDefCnx = true;
                if (getConnectionOperationsController().getDefaultConnection() == -1
                        || mRowId != getConnectionOperationsController().getDefaultConnection()) {
                    isDefCnx = false;
                }
                defaultSwitch.setChecked(isDefCnx);
            }

        }

    }

    @Override
    public void saveConnectionDetails() {

        // The user name is compared before it is overwritten below; otherwise usernameChanged
        // could never become true.
        details=(SMPConnection)connectionDetails;
        if(!userNameEdit.getText().toString().trim().equals(details.getUserName()))
            usernameChanged=true;
        // An unregistered connection takes every field from the screen and goes through
        // registration; a registered one goes to deregistration in the else branch.
        if(!details.isRegistered()){

            details=(SMPConnection)connectionDetails;
            details.setType(getConType());
            details.setName(connNameEdit.getText().toString().trim());
            details.setUserName(userNameEdit.getText().toString().trim());
            // The eight-asterisk mask stands for an already stored password, so it is written only
            // when the user typed something else.
            if(!passwordEdit.getText().toString().trim().equals("********"))
                details.setUserEnteredPwd(Utility.fetchCharArrayFromText(passwordEdit));
            details.setSavePassword(savePasswordSwitch.isChecked());
            details.setAppId(details.getAppId());
            details.setSecurityConfig(securityConfigEdit.getText().toString().trim());
            String str = supServerEdit.getText().toString().trim();

            if(!str.toLowerCase(Locale.ENGLISH).contains("http://") && !str.toLowerCase(Locale.ENGLISH).contains("https://")){
                details.setSupServer("https://" + str);
            }else {
                details.setSupServer(str);
            }
            details.setProxyName(proxyEdit.getText().toString().trim());

            // Any empty or invalid field aborts with a toast, unless the connection uses
            // X509Certificate SSO, whose user fields are hidden.
            if((!isValidData(details.getName()) ||
                    !isValidData(details.getSecurityConfig()) ||
                    !isValidData(details.getProxyName()) ||
                    !isValidData(details.getSupServer()) ||
                    !isValidData(details.getUserName()))
                    && !(details.isSSO() && "X509Certificate".equalsIgnoreCase(details.getSsoType()))){
                showToast(getResources().getString(R.string.save_error_string));
                return;
            }

            // The duplicate-name check applies only to new rows, so an existing connection can be
            // saved under its own name.
            if(getConnectionOperationsController().isConnectionExists(details.getName()) && mRowId==-1){
                showToast(getResources().getString(R.string.cnx_name_already_exists));
                return;
            }
            // With a saved password, or certificate SSO, no prompt is needed. Certificate
            // authentication needs API level 14 or later and is given the handler to report its
            // result.
            if(details.isSavePassword() || (details.isSSO() && "X509Certificate".equalsIgnoreCase(details.getSsoType()))){
                if(details.isSSO() && "X509Certificate".equalsIgnoreCase(details.getSsoType())){
                    if(Constants.sdkVersion>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        CertificateAuthentication authentication = new CertificateAuthentication(getActivity(),details,null,handler);
                        authentication.installOrChooseCertificates();
                    }else{
                        // inform that device does not support certificate authentication
                        Toast notSupportedMessage = Toast.makeText(getActivity().getApplicationContext(), "certificateAuthenticationNotSupported", 1000);
                        notSupportedMessage.show();
                    }
                }else{
                    manageRegisterDeregister(true,details,null);
                }
            }else{


                // Without a saved password the user is asked for one first. The positive button
                // stores the typed text and then proceeds, passing the dialog so it is dismissed
                // once the thread starts.
                final SavePasswordFragment passwordFragment =new SavePasswordFragment(getActivity().getLayoutInflater(),111,0,details);
                passwordFragment.setPosListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String str=passwordFragment.getPwdText().getText().toString().trim();
                        details.setUserEnteredPwd(Utility.fetchCharArrayFromText(passwordFragment.getPwdText()));
                        if(details.isSSO() && "X509Certificate".equalsIgnoreCase(details.getSsoType())){
                            if(Constants.sdkVersion>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                CertificateAuthentication authentication = new CertificateAuthentication(getActivity(),details,passwordFragment,handler);
                                authentication.installOrChooseCertificates();
                            }else{
                                // inform that device does not support certificate authentication
                                Toast notSupportedMessage = Toast.makeText(getActivity().getApplicationContext(), "certificateAuthenticationNotSupported", 1000);
                                notSupportedMessage.show();
                            }
                        }else{
                            manageRegisterDeregister(true,details,passwordFragment);
                        }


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
        }else{
            // Registered connections take the current password field text before deregistering,
            // unless it is the mask, which keeps the stored password.
            if(!passwordEdit.getText().toString().trim().equals("********"))
                details.setUserEnteredPwd(Utility.fetchCharArrayFromText(passwordEdit));

            // Deregistration reuses the same password rule: it runs directly when a password is
            // saved or certificate SSO is used, and otherwise asks first.
            if(details.isSavePassword() || (details.isSSO() && "X509Certificate".equalsIgnoreCase(details.getSsoType()))){
                manageRegisterDeregister(false,details,null);
            }else{
                final SavePasswordFragment passwordFragment =new SavePasswordFragment(getActivity().getLayoutInflater(),111,0,details);
                passwordFragment.setPosListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String str=passwordFragment.getPwdText().getText().toString().trim();
                        details.setUserEnteredPwd(Utility.fetchCharArrayFromText(passwordFragment.getPwdText()));
                        manageRegisterDeregister(false,details,passwordFragment);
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

        }

    }

    /**
     * Builds the worker thread, shows a non-cancelable progress dialog titled for register or
     * deregister, and starts the thread. progressDialog is assigned before the thread starts, so
     * the handler can dismiss it. The optional holder, a password prompt, is closed last.
     */
    private void manageRegisterDeregister(final boolean isRegister,SMPConnection details,DialogFragment holder){
        SMPRegisterThread t = new SMPRegisterThread(details, isRegister, getActivity().getApplicationContext(), handler,null);
        // Both progress titles come from resources with the token replaced as shown, the same way
        // the status-25 error text is built.
        String registerTxt=getResources().getString(R.string.register_with_sup).replace("SUP", "SMP");
        String deregisterTxt=getResources().getString(R.string.deregister_with_sup).replace("SUP","SMP");
        progressDialog = new CustomProgressDialogFragment(isRegister? registerTxt: deregisterTxt);

        if (isRegister) {
            progressDialog.setAction(4097);
        }else{
            progressDialog.setAction(4097);
        }


        progressDialog.show(getActivity().getSupportFragmentManager(), isRegister ? "registering" : "deregistering");
        // Not cancelable, so only the handler's dismissAllowingStateLoss closes it after the
        // thread reports.
        progressDialog.setCancelable(false);
        t.start();
        if (holder != null) {
            holder.dismiss();
        }
    }

    /**
     * Builds an addconnection URL whose values are URL-encoded as UTF-8; for example a name "My
     * Conn" becomes "My+Conn". Type 4098 maps to the first type literal and any other type to the
     * second. The superclass then appends more parameters for mRowId. When connectionDetails is
     * null, strUrl stays null and the name stays null when passed on.
     */
    @Override
    public void shareConnectionDetails() {
        String strUrl = null;
        StringBuilder supServer = null;
        String user = null;
        String cnxName = null;
        SMPConnection cnx = (SMPConnection) connectionDetails;

        if (cnx != null) {
            supServer = null;
            StringBuilder proxy = null;
            StringBuilder conType = null;
            StringBuilder secConfig = null;
            try {
                int conTypeID = cnx.getType();
                cnxName = cnx.getName();

                conType = new StringBuilder(
                        URLEncoder
                                .encode(
                                        conTypeID == 4098 ? "BOESMPConnection"
                                                : "BOESMPCloudConnection",
                                        "UTF-8"));
                user = URLEncoder.encode(cnxName,
                        "UTF-8");
                supServer = new StringBuilder(URLEncoder.encode(
                        cnx.getSupServer(), "UTF-8"));
                proxy = new StringBuilder(URLEncoder.encode(
                        cnx.getProxyName(), "UTF-8"));
                secConfig = new StringBuilder(URLEncoder
                        .encode(cnx.getSecurityConfig(),
                                "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                logger.e(TAG, "e=" + e);
            }
            strUrl = "http://sapbi/addconnection/" + '?'
                    + "Sec_Config=" + secConfig
                    + "&Application_ID=" + "MobiApp"
                    + "&connection_name=" + user
                    + "&server_url="
                    + supServer + "&ConnectionType=" + conType
                    + "&proxyConnection=" + proxy;
            strUrl = addConnectionParameters(cnx, mRowId, strUrl);
        }
        sendConnectionDetails(strUrl,cnxName);
    }

    /**
     * Casts unconditionally, so connectionDetails must be an SMPConnection by this point, which
     * onCreateView ensures for new connections.
     */
    @Override
    public void updateViews() {
        SMPConnection conn= (SMPConnection)connectionDetails;
        updateViews(conn.isRegistered(), conn);
    }

    /**
     * Called from the handler after registration replies. It clears the password unless it is to
     * be saved, attaches additional credentials, works out the registered flag, and saves through
     * validateAndSaveConnToDB with the switch states read at this moment.
     */
    private void createConnection(final SMPConnection details) {
        BaseConnection cnx;
        setConnOperationController(getActivity().getApplicationContext());
        boolean defSwitch = defaultSwitch.isChecked();
        if (!savePasswordSwitch.isChecked()) {

            // Put simply, the password is kept only for SSO connections of type SSO2COOKIE when
            // saving is off.
            if (!details.isSSO() || (details.isSSO() && !"SSO2COOKIE".equalsIgnoreCase(details.getSsoType()))) {
                //Clearing the password when it is not to be saved
                details.setUserEnteredPwd("".toCharArray());
            }
        }
        // Additional credentials are copied only when the switch is on and the user name is
        // non-blank; a blank name leaves any earlier values on the connection.
        if(addCredSwitch.isChecked()){
            if (!boeUserEdit.getText().toString().trim().isEmpty()) {
                details.setAdditionalUserName(boeUserEdit.getText().toString().trim());
                details.setAdditionalAuthP(Utility.fetchCharArrayFromText(boePasswordEdit));
            }

        }

        boolean registered=false;
        if(((isValidData(details.getName())&&
                isValidData(details.getSecurityConfig())&&
                isValidData(details.getProxyName())&&
                isValidData(details.getSupServer())&&
                isValidData(details.getUserName()))) || (details.isSSO() && "X509Certificate".equalsIgnoreCase(details.getSsoType()))){
            registered =true;
            if (URLUtil.isHttpUrl(details.getSupServer())) {
                Toast.makeText(
                        getActivity(),
                        getResources().getString(R.string.http_connection_warning_msg),
                        Toast.LENGTH_LONG).show();
            }
        }
        cnx=details;
        connectionDetails = cnx;
        validateAndSaveConnToDB(cnx, registered, mRowId,
                savePasswordSwitch.isChecked(), defSwitch, isSAPBI,this.usernameChanged);

        connectionDetails = cnx;

    }

    /**
     * Sets enabled, focusable and focusable-in-touch-mode for the same seven controls; all three
     * are needed, or a disabled field could still take focus. The connection name and password
     * fields are not included. The menu item is given the deregister title and icon whatever
     * status is.
     */
    private void enableViews(boolean status){

        securityConfigEdit.setEnabled(status);
        supServerEdit.setEnabled(status);
        proxyEdit.setEnabled(status);
        userNameEdit.setEnabled(status);
        defaultSwitch.setEnabled(status);
        savePasswordSwitch.setEnabled(status);
        addCredSwitch.setEnabled(status);

        securityConfigEdit.setFocusable(status);
        supServerEdit.setFocusable(status);
        proxyEdit.setFocusable(status);
        userNameEdit.setFocusable(status);
        defaultSwitch.setFocusable(status);
        savePasswordSwitch.setFocusable(status);
        addCredSwitch.setFocusable(status);


        securityConfigEdit.setFocusableInTouchMode(status);
        supServerEdit.setFocusableInTouchMode(status);
        proxyEdit.setFocusableInTouchMode(status);
        userNameEdit.setFocusableInTouchMode(status);
        defaultSwitch.setFocusableInTouchMode(status);
        savePasswordSwitch.setFocusableInTouchMode(status);
        addCredSwitch.setFocusableInTouchMode(status);

        if(register!=null)
        {
            register.setTitle(getResources().getString(R.string.sup_deregister));
            register.setIcon(R.drawable.menu_deregister_normal);
        }
    }

    /**
     * Copies stored values into the fields; each setText fires the validity watchers. The
     * additional-credential switch is checked with its listener removed, so the layout is shown
     * directly without moving focus.
     */
    private void setCnxDetails(SMPConnection conn) {
        connNameEdit.setText(conn.getName());
        securityConfigEdit.setText(conn.getSecurityConfig());
        supServerEdit.setText(conn.getSupServer());
        proxyEdit.setText(conn.getProxyName());
        userNameEdit.setText(conn.getUserName());
        if (conn.getAdditionalUserName() != null) {
            addCredSwitch.setOnCheckedChangeListener(null);
            addCredSwitch.setChecked(true);
            addCredSwitch.setOnCheckedChangeListener(authButtonListener);
            addBoeCredLayout.setVisibility(View.VISIBLE);
            boeUserEdit.setText(conn.getAdditionalUserName());
            boePasswordEdit.setText(Utility.convertToString(conn.getAdditionalAuthP()));
        }
        // The password field and save switch are filled only for a connection that has never
        // logged in, or whose password is saved and allowed to be saved. A non-empty stored
        // password appears as the mask that saveConnectionDetails recognizes.
        if (connectionDetails.getLastLoginTime() == null
                || (connectionDetails.isSavePassword() && connectionDetails.isSavePasswordForMS())) {
            // a stored password is shown masked
            if (!Utility.isEmptyCharArray(connectionDetails.getPwd())) {
                passwordEdit.setText("********");
            } else {
                passwordEdit.setText("");
            }
            savePasswordSwitch.setOnCheckedChangeListener(null);
            savePasswordSwitch.setChecked(connectionDetails.isSavePassword());
            savePasswordSwitch.setOnCheckedChangeListener(savePwdButtonChangeListener);
        }
    }

    /**
     * One instance per watched field; the id of the stored view picks which flag the new text
     * updates, and the register item is then refreshed.
     */
    private class SUPConnectionTextWatcher implements TextWatcher {

        private View view;
        public SUPConnectionTextWatcher(View v)
        {
            view = v;
        }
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
            String data = s.toString();

            // For an existing row or screen type 1, all flags are first set to true, so only the
            // field just edited can turn registration off.
            if(mRowId!=-1||connScreenType==1){
                isSecurityConfig=true;
                isSupServer=true;
                isProxy=true;
                isUserName=true;
            }
            if(view.getId()==R.id.smp_security_conf)
                isSecurityConfig=(data.length()!=0 ? Utility.isInputStringValid(data) :false);
            if(view.getId()==R.id.smp_sup_server)
                isSupServer=(data.length()!=0 ? Utility.isInputStringValid(data) :false);
            // The proxy only has to be non-empty; the other three fields must also pass
            // Utility.isInputStringValid.
            if(view.getId()==R.id.smp_proxy)
                isProxy=(data.length()!=0 ? true :false);
            if(view.getId()==R.id.smp_user)
                isUserName=(data.length()!=0 ? Utility.isInputStringValid(data) :false);

            if(register!=null){
                if (isSecurityConfig && isSupServer && isProxy
                        && (isUserName || (connectionDetails.isSSO() && "X509Certificate".equalsIgnoreCase(connectionDetails.getSsoType())))) {
                    register.setEnabled(true);

                    // Once the item reads deregister, its icon is left as enableViews set it; only
                    // the enabled state changes.
                    if(((String)register.getTitle()).equals(getResources().getString(R.string.sup_deregister)))
                        return;
                    register.setIcon(R.drawable.menu_register_normal);

                } else {
                    register.setEnabled(false);
                    if(((String)register.getTitle()).equals(getResources().getString(R.string.sup_deregister)))
                        return;
                    register.setIcon(R.drawable.menu_register_disabled);

                }
            }

        }

    }
    /**
     * commitAllowingStateLoss lets the dialog be added even if the handler runs after the activity
     * saved its state, where a plain commit would throw.
     */
    private void showErrorDialog(String message) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment logonFailurePopup = new ErrorDialogFragment(getActivity().getApplicationContext(),message);
        ft.add(logonFailurePopup, "err_dlg");
        ft.commitAllowingStateLoss();
    }
    /**
     * Fills the fields, then for SSO connections appends an inflated SSO section to smpLayout.
     * Certificate SSO hides the user, password, save-password and additional-credential rows and
     * enables register. Registered connections are locked through enableViews; unregistered ones
     * get lock and visibility settings per field and a register title.
     */
    private void updateViews(boolean isRegistered, SMPConnection conn) {
        setCnxDetails(conn);
        if(conn.isSSO()){
            View ssoView = getActivity().getLayoutInflater().inflate(R.layout.ssoconnection_layout, null);
            ssoView.setVisibility(View.VISIBLE);
            if(conn.isSSO() && "X509Certificate".equalsIgnoreCase(conn.getSsoType())){
                if(register!=null)
                    register.setEnabled(true);
                //password layout


                passwordLayout = (LinearLayout) rootView.findViewById(R.id.smp_password_layout);
                userNameLayout = (LinearLayout) rootView.findViewById(R.id.smp_user_layout);
                additionalAuthenticationDetailLayout = (LinearLayout) rootView.findViewById(R.id.smp_add_cred);
                savePasswordSeperator = rootView.findViewById(R.id.smp_separator_Savepasswordbelow);

                userNameLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
                savePasswordLayout.setVisibility(View.GONE);
                savePasswordSeperator.setVisibility(View.GONE);
                additionalAuthenticationDetailLayout.setVisibility(View.GONE);

            }

            // Both SSO types show the authenticate-at-logon row with its box already ticked.
            if(conn.isSSO() && ("SSO2COOKIE".equalsIgnoreCase(conn.getSsoType())||"X509Certificate".equalsIgnoreCase(conn.getSsoType()))){
                RelativeLayout rl = (RelativeLayout) ssoView.findViewById(R.id.sso_authenticate_at_logon);
                rl.setVisibility(View.VISIBLE);
                CheckBox chkBox = (CheckBox) ssoView.findViewById(R.id.sso_authenticate_at_logon_tick);
                chkBox.setChecked(true);
            }

            smpLayout.addView(ssoView);
        }
        if(isRegistered){
            enableViews(false);
        }else{
            // A pre-filled value may be locked against editing or hidden, as its flags say. An
            // empty value is always shown so the user can fill it in.
            if (conn.getSecurityConfig() != null
                    && !conn.getSecurityConfig().equals("")) {
                securityConfigEdit.setEnabled(!conn.isSecurityConfigLocked());
                if(!conn.isShowSecurityConfig()) {
                    securityConfigLayout.setVisibility(View.GONE);
                }else {
                    securityConfigLayout.setVisibility(View.VISIBLE);
                }
            } else {
                securityConfigLayout.setVisibility(View.VISIBLE);
            }

            if (conn.getSupServer() != null
                    && !conn.getSupServer().equals("")) {
                supServerEdit.setEnabled(!conn.isSupServerLocked());
                if(!conn.isShowSupServer()) {
                    supServerLayout.setVisibility(View.GONE);
                }else {
                    supServerLayout.setVisibility(View.VISIBLE);
                }
            } else {
                supServerLayout.setVisibility(View.VISIBLE);
            }

            proxyLayout.setVisibility(View.VISIBLE);
            // Certificate SSO already hid the save-password row above, so only other connections
            // show or hide it by isSavePasswordForMS.
            if(!(conn.isSSO() && "X509Certificate".equalsIgnoreCase(conn.getSsoType()))){
                if(!conn.isSavePasswordForMS()) {
                    savePasswordLayout.setVisibility(View.GONE);
                }else {
                    savePasswordLayout.setVisibility(View.VISIBLE);
                }
            }
            // Unregistered connections always show the register title and normal icon; the text
            // watchers and populateConnectionDetails later adjust the enabled state and icon.
            if(this.register!=null){
                this.register.setTitle(getResources().getString(R.string.sup_register));
                this.register.setIcon(R.drawable.menu_register_normal);
            }

        }

    }
}
