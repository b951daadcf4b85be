/*
 * Runs on the UI side of the server version check. It receives the status messages that
 * GetVersionThread posts and turns each status code into a UI step: showing or clearing a progress
 * dialog, starting the login thread, showing a certificate, form or basic-auth prompt, or showing
 * an error dialog. Status 1 shows the progress dialog under the tag "version", and later statuses
 * remove it through clearDialog, which finds it again by that tag. The connection details held in
 * MobiContext are shared with the thread and the dialogs; failure and cancellation set them to
 * null and open a start screen chosen by the connection dialog code. For the basic-auth statuses
 * it may retry by itself, decrypting a saved password and starting a new GetVersionThread with a
 * fresh handler.
 */
package com.sap.mobi.threads;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.sap.mobi.R;
import com.sap.mobi.base.BaseHandler;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.BaseLoginHandler;
import com.sap.mobi.connections.BaseLoginThread;
import com.sap.mobi.connections.ConnectionFactory;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.ui.BasicAuthDialogFragment;
import com.sap.mobi.ui.CustomProgressDialogFragment;
import com.sap.mobi.ui.ErrorDialogFragment;
import com.sap.mobi.ui.FormAuthDialogFragment;
import com.sap.mobi.ui.HomeActionBarActivity;
import com.sap.mobi.ui.ManageConnectionListActivity;
import com.sap.mobi.ui.SsoX509DialogFragment;
import com.sap.mobi.utils.CertificateAuthentication;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.CryptoFile;
import com.sap.mobi.utils.Utility;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * Handler typed to GetVersionThread; currentThread, setCurrentThreadToHandler and getLogger are
 * inherited from BaseHandler.
 */
public class GetVersionHandler extends BaseHandler<GetVersionThread> {

    /**
     * Progress dialog shown for status 1. clearDialog reassigns it from the fragment manager, so
     * afterwards it may be null or refer to a dismissed fragment.
     */
    private CustomProgressDialogFragment dialogFragment;
    /**
     * Fragment tag used both to show the progress dialog and to look it up again for removal.
     */
    private String versionTag = "version";
    /**
     * Re-read from the "work_offline" preference on every message; when true, status 1 shows no
     * progress dialog.
     */
    private boolean isWorkOffline = false;
    /**
     * Login handler and thread are created on status 2. cancelVersionCheck clears the connection
     * and navigates only while loginThread is still null.
     */
    private BaseLoginHandler loginhandler = null;
    private BaseLoginThread loginThread = null;
    /**
     * Optional endpoints thread set from outside. It is stopped once a version request starts
     * (status 64), and cancelVersionCheck falls back to it when no version thread is set.
     */
    private SmpEndpointsThread smpThread=null;
	private String TAG = GetVersionHandler.class.getSimpleName();

    // Initializes the thread handler with the activity to modify.
    public GetVersionHandler(FragmentActivity activity) {
        super(activity);
    }

	public SmpEndpointsThread getSmpThread() {
		return smpThread;
	}

	public void setSmpThread(SmpEndpointsThread smpThread) {
		this.smpThread = smpThread;
	}

    //Handles the message sent by the version check thread.
    @Override
    public void handleMessage(Message msg) {
        // Get some properties.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read on every message, so a change to the preference takes effect with the next status.
        isWorkOffline = prefs.getBoolean("work_offline", false);
        BaseConnection connDtl = ((MobiContext) getActivity().getApplicationContext()).getConnDtl();

        // Get the data out of the message.
        Bundle resultBundle = msg.getData();
        // A missing getVersionStatus key reads as 0 and goes to the default branch, which only
        // clears the dialog. conndialog is passed on to later dialogs, threads and startScreen.
        int status = resultBundle.getInt("getVersionStatus");
        int conndialog = resultBundle.getInt("loginconndialog");
        boolean basicAuth = resultBundle.getBoolean("basic", false);
        // A basic_redirect flag is accepted when the basic flag is absent.
        if(!basicAuth) {
           basicAuth= resultBundle.getBoolean("basic_redirect", false);
        }
        boolean formBased = resultBundle.getBoolean("form", false);
        String errorMessage = null;
        CertificateAuthentication certAuthentication = null;

        // Based on the kind of message that was received, take an appropriate action.
        switch (status) {
            case 1: {
                if (!isWorkOffline) {
                    // When the check is started, display a progress dialog to the user.
                    if (dialogFragment != null && dialogFragment.isShowing(dialogFragment)) {
                        dialogFragment.setTitle(getActivity().getResources().getString(R.string.login_mesg));
                    } else {
                        dialogFragment = new CustomProgressDialogFragment(getActivity().getResources().getString(R.string.login_mesg));
                        dialogFragment.show(getActivity().getSupportFragmentManager(), versionTag);
                    }
                    // The cancel listener is set on both paths, so a reused dialog also routes its
                    // cancel button to cancelVersionCheck.
                    dialogFragment.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	cancelVersionCheck();
                        }
                    });
                }
            }
            break;

            // Version accepted: builds the login handler and executor for the connection type and
            // type metadata stored in MobiContext. It then passes on the dialog code and the form
            // flag from the bundle.
            case 2: {
                // When version check is successful...
                clearDialog();

                // Start the "Login" pane.
                loginhandler = ConnectionFactory.createLoginHandler(((MobiContext) getActivity().getApplicationContext())
                        .getConnDtl().getType(),((MobiContext) getActivity().getApplicationContext()).getConTypeMetaData(), getActivity());
                loginThread = ConnectionFactory.createLoginExecutor(((MobiContext) getActivity().getApplicationContext())
                        .getConnDtl().getType(),((MobiContext) getActivity().getApplicationContext()).getConTypeMetaData(), getActivity(),loginhandler);
                loginThread.setConnectionType(false).setConnectionDialog(conndialog).setLoginRequired(true);
                if (formBased) {
                    loginThread.setFormBased(true);
                }
				loginThread.start();

				try {

					// Waits at most 200 ms for the login thread before linking it to its handler.
					// The wait can end with the thread still running, and an interrupt is only
					// logged.
					loginThread.join(200);
				} catch (InterruptedException e) {
					getLogger().e(TAG, e.getLocalizedMessage());

				}
				loginhandler.setCurrentThreadToHandler(loginThread);

            }
            break;

            case 3: {
                // When certificate authentication is required...
                clearDialog();

                // For SSO connections the installed-certificate check chooses the path. With no
                // user certificate, or when a challenge was already received, the SSO dialog is
                // shown. Otherwise the challenge flag is set and the certificate flow runs, so a
                // second status 3 for the same connection goes to the SSO dialog.
                if (connDtl.isSSO()) {
                    // Check whether a certificate is available.
                    isCertificateInstalled();
                    // If none is available, or a challenge was already received, show the SSO dialog.
                    if (!((MobiContext) activity.getApplicationContext()).isCertificateAvailable() || connDtl.isCertAuthChallengeReceived()) {
                        new SsoX509DialogFragment(activity,conndialog, connDtl).show(
                                activity.getSupportFragmentManager(), activity.getResources().getString(R.string.basic_auth));
                        return;
                    } else {
                        connDtl.setCertAuthChallengeReceived(true);
                        certAuthentication = new CertificateAuthentication(activity, false,conndialog);
                    }
                } else {
                    certAuthentication = new CertificateAuthentication(activity, false,conndialog);
                }
                // Both non-dialog paths end here. The progress dialog is already gone because
                // clearDialog ran at the top of this case.
                certAuthentication.installOrChooseCertificates();
                return;
            }

            // Error from the thread. Without a loginerror string nothing is shown and the
            // connection details are kept, because handleFailureMessage is only called with a
            // message.
            case 4: {
                // When there is an error...
                errorMessage = resultBundle.getString("loginerror");
                clearDialog();

                // Display the message to the user as an error.
                if (errorMessage != null) {
                    handleFailureMessage(conndialog, errorMessage);
                }
            }
            break;

            // Marks the connection as form-challenged and shows the form dialog for the URL taken
            // from the server's response.
            case 8: {
                // When Form authentication is required...
                clearDialog();
                String formurl=resultBundle.getString("formurl");
                connDtl.setFormAuthChallengeReceived(true);

                FormAuthDialogFragment basicDialog = new FormAuthDialogFragment(R.string.basic_auth, getActivity(), false,formurl);
                basicDialog.show(getActivity().getSupportFragmentManager(),
                        getActivity().getResources().getString(R.string.basic_auth));
            }
            break;
            case 9: {

            	BaseConnection connDtls = ((MobiContext) getActivity().getApplicationContext()).getConnDtl();
            	// Retries with the saved password only for an SSO connection whose user name is
            	// not the empty string, with both save-password flags set and no basic challenge
            	// received yet. The flag is set before the attempt, so a second status 9 for the
            	// same connection goes to the dialog branch.
            	if ((connDtls!=null) && (connDtls.isSSO()) && (!"".equalsIgnoreCase(connDtls.getUserName())) && (connDtls.isSavePassword()) && (connDtls.isSavePasswordForMS()) && (!connDtls.isBasicAuthChallengeReceived())) {
         	       char[] temppw= null;
         	       connDtls.setBasicAuthChallengeReceived(true);
        		try {
         			CryptoFile cryptoFile = new CryptoFile(
    		                getActivity().getApplicationContext());
    				ConnectionDbAdapter connDbAdapter = new ConnectionDbAdapter(
    						getActivity());

    				String userSeed = connDbAdapter.getSeed();

    				// The stored password is decrypted with the seed from the connection database.
    				// Any failure here is logged, and the basic auth dialog is shown instead.
    				temppw = cryptoFile.decryptData(
    						Utility.toCharArray(userSeed), connDtls.getPwd());
    				// The retry runs on a new GetVersionHandler, and its thread is also stored in
    				// this handler's currentThread. The four-argument constructor carries the user
    				// name and decrypted password but no connection dialog code.
    				GetVersionHandler handler = new GetVersionHandler(getActivity());

					currentThread = new GetVersionThread(getActivity(), handler,connDtls.getUserName(),temppw);
					currentThread.start();
					handler.setCurrentThreadToHandler(currentThread);
                   } catch (Exception e)  {
                    // Any failure in the seed lookup, decryption or thread start falls back to the
                    // plain basic-auth dialog.
                    MobiDbUtility.sdmLogger.e(TAG,
                            Arrays.toString(e.getStackTrace()));
                    new BasicAuthDialogFragment(R.string.basic_auth, getActivity()).show(getActivity().getSupportFragmentManager(),
                            getActivity().getResources().getString(R.string.basic_auth));
                     }
                }
                else {
                    // When basic authentication is required...
                    BasicAuthDialogFragment basicDialog = new BasicAuthDialogFragment(R.string.basic_auth, getActivity());
                    basicDialog.show(getActivity().getSupportFragmentManager(),
                            getActivity().getResources().getString(R.string.basic_auth));
                    // In the dialog branch the challenge flag is set after the dialog is shown,
                    // and only when connection details exist.
                    if(connDtls!=null) {
                       connDtls.setBasicAuthChallengeReceived(true);
                 }
             }
            }
            break;
            // Same flow as status 9, except that every dialog shown receives the
            // basic_redirect_url that the thread put in the bundle.
            case 12: {

            	BaseConnection connDtls = ((MobiContext) getActivity().getApplicationContext()).getConnDtl();
            	if ((connDtls!=null) && (connDtls.isSSO()) && (!"".equalsIgnoreCase(connDtls.getUserName())) && (connDtls.isSavePassword()) && (connDtls.isSavePasswordForMS()) && (!connDtls.isBasicAuthChallengeReceived())) {
         	       char[] temppw= null;
         	       connDtls.setBasicAuthChallengeReceived(true);
        		try {
         			CryptoFile cryptoFile = new CryptoFile(
    		                getActivity().getApplicationContext());
    				ConnectionDbAdapter connDbAdapter = new ConnectionDbAdapter(
    						getActivity());

    				String userSeed = connDbAdapter.getSeed();

    				temppw = cryptoFile.decryptData(
    						Utility.toCharArray(userSeed), connDtls.getPwd());
    				GetVersionHandler handler = new GetVersionHandler(getActivity());

					currentThread = new GetVersionThread(getActivity(), handler,connDtls.getUserName(),temppw);
					currentThread.start();
					handler.setCurrentThreadToHandler(currentThread);
                   } catch (Exception e)  {
                    MobiDbUtility.sdmLogger.e(TAG,
                            Arrays.toString(e.getStackTrace()));
                    new BasicAuthDialogFragment(R.string.basic_auth, getActivity(), resultBundle.getString("basic_redirect_url")).show(getActivity().getSupportFragmentManager(),
                            getActivity().getResources().getString(R.string.basic_auth));
                     }
                }
                else {
                    // When basic authentication is required...
                	String basicRedirectURL = resultBundle.getString("basic_redirect_url");
                    BasicAuthDialogFragment basicDialog = new BasicAuthDialogFragment(R.string.basic_auth, getActivity(),basicRedirectURL);
                    basicDialog.show(getActivity().getSupportFragmentManager(),
                            getActivity().getResources().getString(R.string.basic_auth));
                    if(connDtls!=null) {
                       connDtls.setBasicAuthChallengeReceived(true);
                 }
             }
            }
            break;

            // Endpoint failure: shows the endpoint_error text through the same failure path as
            // status 4, which clears the connection and may navigate.
            case 65: {
                errorMessage = getActivity().getResources().getString(R.string.endpoint_error);
                clearDialog();
                if (errorMessage != null) {
                    handleFailureMessage(conndialog, errorMessage);
                }
            }
            break;

            // Starts a fresh version request on this handler.
            case 64: {
                sendGetVersionReq(conndialog);
            }
            break;
            // Any other status, including 0 from a bundle without a status, only removes the
            // progress dialog.
            default:
                clearDialog();
                break;
        }
    }

    // Adds an error dialog to the activity for the user to read, resets the
    // connection and returns to the start screen.
    private void handleFailureMessage(int conndialog, String fmessage) {
        // Both branches add an ErrorDialogFragment tagged "frag" with commitAllowingStateLoss, so
        // the commit still happens after the activity has saved its state. A null message falls
        // back to the mob06031 text.
        if (fmessage != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ErrorDialogFragment errorfragment = new ErrorDialogFragment(getActivity(), fmessage);
            ft.add(errorfragment, "frag");
            ft.commitAllowingStateLoss();

        } else {
        	FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ErrorDialogFragment errorfragment = new ErrorDialogFragment(getActivity(), getActivity().getResources()
                    .getString(R.string.mob06031));
            ft.add(errorfragment, "frag");
            ft.commitAllowingStateLoss();

        }
        ((MobiContext) getActivity().getApplicationContext()).setConnDtl(null);
        // The connection details are cleared first, so the start screen opens without an active
        // connection. Only dialog codes 1 and 4 open a screen.
        startScreen(conndialog);
    }

    // Removes the progress dialog from the view.
    private void clearDialog() {
        // The dialog is looked up by tag rather than taken from the field. Removal or dismiss can
        // throw IllegalStateException when the fragment state no longer allows it; the exception
        // is logged and ignored.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        dialogFragment = (CustomProgressDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(versionTag);
        if (dialogFragment != null) {
            try {
                ft.remove(dialogFragment).commitAllowingStateLoss();
                dialogFragment.dismiss();
            } catch (IllegalStateException ex) {
                SDMLogger.getInstance(getActivity().getApplicationContext()).e("IllegalStateException", ex.getMessage());
            }
        }
    }

    // Sends a request to get the version of the Lumira server.
    private void sendGetVersionReq(int connDialog) {
        // Uses the constructor that keeps the dialog code, with this handler receiving the
        // messages. The endpoints thread, if running, is stopped afterwards.
        currentThread = new GetVersionThread(getActivity(), connDialog, this);
        currentThread.start();
        setCurrentThreadToHandler(currentThread);
        if (smpThread!=null && smpThread.isRunning()){
        	smpThread.setRunning(false);
        }
    }

	/**
	 * Stops the version thread, or the endpoints thread when no version thread is set. While no
	 * login thread exists, it clears the connection and opens the start screen given by that
	 * thread's connection type. The SAP BI URL flag is reset and clearDialog runs on every call.
	 */
	protected void cancelVersionCheck() {
		if(currentThread != null){
			// The thread to stop is taken from the handler link rather than from the field.
			currentThread = getCurrentThreadFromHanlder();
			currentThread.setRunning(false);
		}else if(smpThread != null ){
			smpThread.setRunning(false);
		}
        // Once a login thread exists (after status 2), cancelling stops the threads but does not
        // navigate.
        if ((currentThread != null) && loginThread == null) {
            ((MobiContext) getActivity().getApplicationContext()).setConnDtl(null);
            int connDialog = currentThread.getConnectionType();
            startScreen(connDialog);
        }else if (smpThread!= null && loginThread == null ){
        	 ((MobiContext) getActivity().getApplicationContext()).setConnDtl(null);
             int connDialog = smpThread.getConnectionType();
             startScreen(connDialog);
        }
        ((MobiContext)activity.getApplicationContext()).setSapBiURL(false);
        clearDialog();
	}

    /**
     * Dialog code 1 opens the home screen with both extras false, 4 opens the connection list, and
     * any other value, such as 0, starts nothing.
     */
    private void startScreen(int connectionDialog) {
        Intent i;
        if (connectionDialog == 1) {
            i = new Intent(getActivity().getApplicationContext(), HomeActionBarActivity.class);
            i.putExtra("is_sample_home", false);
            i.putExtra("is_retrieve_server_doc", false);
        } else if (connectionDialog == 4){
            i = new Intent(getActivity(), ManageConnectionListActivity.class);
        } else {
            i = null;
        }

        if (i!= null) {
            getActivity().startActivity(i);
        }
    }

    /**
     * Scans the Android CA store for user-added entries, whose aliases start with "user:", and
     * sets the certificate-available flag in MobiContext when one is found. It only ever sets
     * true, so a flag set earlier stays true. Key store errors are logged and leave the flag
     * unchanged.
     */
    public void isCertificateInstalled() {

        KeyStore ks;
        try {
            ks = KeyStore.getInstance("AndroidCAStore");
            // The store has to be loaded before its aliases can be read; this store takes no input
            // stream or password.
            ks.load(null, null);
            final Enumeration<String> aliases = ks.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (alias.startsWith("user:")) {
                    ((MobiContext) activity.getApplicationContext()).setCertificateAvailable(true);
                }
            }
        } catch (KeyStoreException e) {
            SDMLogger.getInstance(getActivity()).e(TAG, e.getLocalizedMessage());
        } catch (NoSuchAlgorithmException e) {
            SDMLogger.getInstance(getActivity()).e(TAG, e.getLocalizedMessage());
        } catch (CertificateException e) {
            SDMLogger.getInstance(getActivity()).e(TAG, e.getLocalizedMessage());
        } catch (IOException e) {
            SDMLogger.getInstance(getActivity()).e(TAG, e.getLocalizedMessage());
        }
    }
}
