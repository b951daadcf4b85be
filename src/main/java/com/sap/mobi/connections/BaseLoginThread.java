package com.sap.mobi.connections;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.base.BaseThread;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.utils.CryptoFile;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.Utility;

import java.util.Arrays;

import javax.net.ssl.KeyManager;

/**
 * Base of the threads that log in to a connection (the executors that ConnectionFactory creates)
 * and of the version and endpoint checks that come before a login. The starter configures the
 * thread through the chained setters before start(); the thread reports to its handler with
 * "loginstatus" (or "getVersionStatus") bundles that carry "loginconndialog".
 */
public abstract class BaseLoginThread extends BaseThread {

	/**
	 * Screen the login was started from, sent back as "loginconndialog": 2 settings, 4 connection
	 * list, any other value the home screen.
	 */
	protected int connectionDialog;

	/** True to open a new server session for the request, false to go on with the current one. */
	protected boolean connectionType;

	/** False when only the document list is to be reloaded without a login. */
	protected boolean isLoginRequired;

	/** The login follows a form authentication. */
	protected boolean formBased;

	protected boolean forceSslTrust;

	/** Client certificate to log in with, or null. */
	protected KeyManager keyManager;

	protected String errorMessage;

	protected boolean loginSuccessful;

	/** Whether the connection had offline storage turned off when the login started. */
	protected boolean offlineStorageDisabled;

	/**
	 * Set after the login when the server turned offline storage off since the last login, so the
	 * documents stored offline have to go.
	 */
	protected boolean syncRequired;

	private boolean certAuthChallengeReceived;

	public BaseLoginThread(FragmentActivity activity, Handler handler) {
		super(activity, handler);
	}

	public BaseLoginThread setConnectionType(boolean connectionType) {
		this.connectionType = connectionType;
		return this;
	}

	public BaseLoginThread setConnectionDialog(int connectionDialog) {
		this.connectionDialog = connectionDialog;
		return this;
	}

	public BaseLoginThread setLoginRequired(boolean loginRequired) {
		this.isLoginRequired = loginRequired;
		return this;
	}

	public BaseLoginThread setFormBased(boolean formBased) {
		this.formBased = formBased;
		return this;
	}

	public BaseLoginThread setForceSslTrust(boolean forceSslTrust) {
		this.forceSslTrust = forceSslTrust;
		return this;
	}

	/**
	 * The screen the login was started from (see connectionDialog), which the login handlers go
	 * back to when the login ends or is cancelled.
	 */
	public int getConnectionType() {
		return connectionDialog;
	}

	public boolean isLoginRequired() {
		return isLoginRequired;
	}

	public boolean isCertAuthChallengeReceived() {
		return certAuthChallengeReceived;
	}

	public boolean isDeleteOfflineDbForSecuredConnection() {
		return syncRequired;
	}

	/**
	 * The connector for the login request: with the client certificate when there is one, in form
	 * mode after a form authentication, else the plain one. A new session is opened when newSession
	 * is true.
	 */
	protected ServiceConnector getServiceConnector(BaseConnection connection, boolean newSession) {
		ServiceConnector connector;
		if (keyManager != null) {
			connector = ServiceConnector.getInstance(getActivity().getApplicationContext(), newSession, keyManager, true);
		} else if (formBased) {
			connector = ServiceConnector.getInstance(getActivity().getApplicationContext(), newSession, 1, false);
		} else {
			connector = ServiceConnector.getInstance(getActivity().getApplicationContext(), newSession);
		}
		if (forceSslTrust) {
			connector.setTrustAllCerts(true);
		}
		return connector;
	}

	/**
	 * Passes an authentication challenge of the server to the handler (8 form, 9 basic, 12 basic
	 * with redirect, 10 certificate selection) and stops this thread, since the login goes on from
	 * the dialog the handler opens. A certificate challenge while a certificate is already in use
	 * is not passed on: it is only recorded, and the login fails.
	 *
	 * @return true when a challenge was passed to the handler
	 */
	protected boolean handleChallenge(ServiceConnector service, String responseMessage) {
		Bundle bundle = new Bundle();
		if ("form".equals(responseMessage)) {
			bundle.putInt("loginstatus", 8);
			bundle.putString("formurl", service.getServerResponse().getUrl());
		} else if ("basic".equals(responseMessage)) {
			bundle.putInt("loginstatus", 9);
		} else if ("basic_redirect".equals(responseMessage)) {
			bundle.putInt("loginstatus", 12);
			bundle.putString("basic_redirect_url", service.getServerResponse().getUrl());
		} else if ("cert".equals(responseMessage)) {
			if (keyManager != null) {
				certAuthChallengeReceived = true;
				return false;
			}
			bundle.putInt("loginstatus", 10);
		} else {
			return false;
		}
		bundle.putInt("loginconndialog", connectionDialog);
		Message message = new Message();
		message.setData(bundle);
		setRunning(false);
		getHandler().sendMessage(message);
		return true;
	}

	protected void onLoginSucceeded(BaseConnection connection) {
		saveConnectionToDb(connection);
	}

	/**
	 * Stores what the login brought: the server settings, the save password flag that the server
	 * allows, and the login time.
	 */
	protected void saveConnectionToDb(BaseConnection connection) {
		ConnectionDbAdapter adapter = new ConnectionDbAdapter(getActivity());
		adapter.addServerSettings(connection.getId(), connection.composeServerSettings());
		if (connection.isSavePassword() && !connection.isSavePasswordForMS()) {
			adapter.updateSavePassword(connection.getId(), false);
		}
		if (!connection.isOfflineStorage() && !offlineStorageDisabled) {
			syncRequired = true;
		}
		adapter.updateLastLoginTime(connection.getId(), System.currentTimeMillis());
		adapter.close();
	}

	/**
	 * The additional (BI) password of an SMP connection is kept encrypted with the connection's
	 * seed; the login message needs it in clear.
	 */
	protected char[] buildAdditionalAuth(SMPConnection connection) {
		try {
			return new CryptoFile(getActivity()).decryptData(seedOf(connection), connection.getAdditionalAuthP());
		} catch (Exception e) {
			getLogger().e("BaseLoginThread", Arrays.toString(e.getStackTrace()));
			return connection.getAdditionalAuthP();
		}
	}

	/**
	 * Encrypts the additional password again once the login request is answered.
	 */
	protected void handleAdditionalUser(SMPConnection connection) {
		try {
			connection.setAdditionalAuthP(new CryptoFile(getActivity()).encryptInformation(seedOf(connection),
					connection.getAdditionalAuthP()));
		} catch (Exception e) {
			getLogger().e("BaseLoginThread", Arrays.toString(e.getStackTrace()));
		}
	}

	private char[] seedOf(BaseConnection connection) {
		ConnectionDbAdapter adapter = new ConnectionDbAdapter(getActivity());
		String seed = adapter.getSeed(connection.getId());
		adapter.close();
		return Utility.toCharArray(seed);
	}
}
