/*
 * Starts the network steps of a login from a fragment, using the connection currently held by
 * MobiContext. executeLogin decides the path: an SSO2 cookie thread, a save-password dialog, a
 * form login dialog, a get-version thread, or a plain login thread built by ConnectionFactory for
 * the connection type. The threads are kept in fields, so cancel can stop those that were started.
 * The fragment must be attached, because every path reads its activity.
 */
package com.sap.mobi.connections;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.threads.GetVersionHandler;
import com.sap.mobi.threads.GetVersionThread;
import com.sap.mobi.threads.SSO2CookieHandler;
import com.sap.mobi.threads.SSO2CookieThread;
import com.sap.mobi.ui.FormAuthDialogFragment;
import com.sap.mobi.ui.SavePasswordFragment;
import com.sap.mobi.ui.SettingsDetailFragment;

public class LoginHelper {
    private String TAG = "BaseLoginFragment";
    /**
     * Used only to reach its activity, fragment manager and type, which picks the component and
     * request ids.
     */
    private Fragment fragment; // Not to be used as a context
    private BaseLoginHandler loginHandler;
    private BaseLoginThread loginThread;
    private GetVersionHandler getVersionHandler;
    private GetVersionThread getVersionThread;
    private SDMLogger logger;


    public LoginHelper(Fragment fragment) {
		this.fragment = fragment;
        this.logger = SDMLogger.getInstance(this.fragment.getActivity());
    }

    /**
     * Only signals the threads to stop; fields that were never set are skipped.
     */
    public void cancel() {
		if (null != getVersionThread) {
			getVersionThread.setRunning(false);
		}

		if (null != loginThread) {
			loginThread.setRunning(false);
		}
	}

	public void executeGetVersion() {
		getVersionHandler = new GetVersionHandler(fragment.getActivity());
		getVersionThread = new GetVersionThread(fragment.getActivity(), 1, getVersionHandler);
		getVersionThread.start();
		getVersionHandler.setCurrentThreadToHandler(getVersionThread);
	}

    /**
	 * executeLogin method should be called for creating/updating a connection
	 * to execute the basic login case
	 *
	 * @param componentId
	 *            - component id
	 */
	public void executeLogin(int componentId, boolean forceSetCookie) {
		// Only component ids 1 and 3 do anything. When a connection is stored and no version check
		// is required, a plain login runs.
		if (componentId == 1 || componentId == 3) {
			BaseConnection connection = getContext().getConnDtl();
			boolean launchAuthSuccessAlert = false;
			if (connection != null && connection.isGetVersionRequired()) {
				if (connection.isSSO() && "SSO2COOKIE_QueryString".equalsIgnoreCase(connection.getSsoType())) {
					// For SSO2COOKIE_QueryString, the cookie thread starts only if the password is
					// saved. On first login (no last login time) the general save flag is enough;
					// after that, the MS save flag is also needed. Otherwise the save-password
					// dialog is shown.
					if (connection.getLastLoginTime() == null) {
						launchAuthSuccessAlert = connection.isSavePassword();
					} else if (connection.isSavePassword() && connection.isSavePasswordForMS()) {
						launchAuthSuccessAlert = true;
					}
					if (launchAuthSuccessAlert) {
						SSO2CookieHandler handler = new SSO2CookieHandler(fragment.getActivity(), connection);
						int componentID;
						// The settings screen uses component id 2; every other fragment uses 1.
						if (fragment instanceof SettingsDetailFragment) {
							componentID = 2;
						} else {
							componentID = 1;
						}
						SSO2CookieThread ssoThread = new SSO2CookieThread(fragment.getActivity(), connection, componentID, handler, forceSetCookie);
						ssoThread.start();
						handler.setCurrentThreadToHandler(ssoThread);
					} else {
						LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
						logger.i(TAG, "Save password dialog pops up password not saved"
								+ " while creating connection");
						int requestId;
						// The request id follows the same split: 3 from the settings screen, 1
						// elsewhere.
						if (fragment instanceof SettingsDetailFragment) {
							requestId = 3;
						} else {
							requestId = 1;
						}
						SavePasswordFragment pwdFragment = new SavePasswordFragment(inflater, 1,
								requestId, connection);
						pwdFragment.show(fragment.getActivity().getSupportFragmentManager(), "dialog");
					}
				} else if (connection.isSSO() && "SSO_FORM".equalsIgnoreCase(connection.getSsoType())) {
					FormAuthDialogFragment dialogFragment = new FormAuthDialogFragment(
							R.string.basic_auth,
							fragment.getActivity(),
							false,
							connection.getSsoFormURL()
					);
					dialogFragment.show(fragment.getActivity().getSupportFragmentManager(),
							fragment.getActivity().getResources().getString(R.string.basic_auth));
				} else {
					// Any connection that needs a version check and is not one of the two SSO
					// types above goes through the get-version thread.
					executeGetVersion();
				}
			} else if (connection != null) {
				// Connections that need no version check go straight to a plain login with
				// requestLogin false.
				executeSimpleLogin(false);
			}
		}
	}

	/**
	 * executeSimpleLogin method is called to perform AUTH operation on thread
	 *
	 * @param requestLogin
	 *            the request login
	 */
	public void executeSimpleLogin(boolean requestLogin) {

		// The handler and the thread both come from the factory, keyed by the stored connection's
		// type and the type metadata. requestLogin sets the form-based flag on the thread.
		loginHandler = ConnectionFactory.createLoginHandler(getContext().getConnDtl().getType(),
				getContext().getConTypeMetaData(), fragment.getActivity());
		loginThread = ConnectionFactory.createLoginExecutor(getContext().getConnDtl().getType(),
				getContext().getConTypeMetaData(), fragment.getActivity(), loginHandler);
		loginThread.setConnectionType(false).setFormBased(requestLogin).setLoginRequired(true);
		loginThread.start();
		try {
			// Waits at most 200 ms for the thread before the handler is given the thread. An
			// interruption is only logged.
			loginThread.join(200);
		} catch (InterruptedException e) {
			logger.d(TAG, e.getLocalizedMessage());
		}

		loginHandler.setCurrentThreadToHandler(loginThread);
	}

    /**
     * Requires the application context to be a MobiContext, or the cast throws.
     */
    public MobiContext getContext() {
		return ((MobiContext) fragment.getActivity().getApplicationContext());
	}
}
