/*
 * Runs a login for the current connection on a background thread and reports each stage as a
 * Message whose Bundle carries a loginstatus code and the dialog id. run sends status 1 and calls
 * postLoginRequest, which posts to the server through ServiceConnector; onResponseReceived then
 * reads that same connector's response to set loginSuccessful, canRetry and errorMessage. These
 * flags lead to saving the connection to the database, a status 7 message, or clearing the
 * connection held in MobiContext and sending a delayed status 4. isRunning is checked between
 * steps so a stopped run ends with loginSuccessful false.
 */
package com.sap.mobi.connections.LUMIRA;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.BaseLoginHandler;
import com.sap.mobi.connections.BaseLoginThread;
import com.sap.mobi.connections.IBaseLoginExecutor;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.server.messages.LoginMessage;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.Utility;

import java.io.InputStream;
import java.util.Arrays;

import javax.net.ssl.KeyManager;

public class PhotonLoginExecutor extends BaseLoginThread implements IBaseLoginExecutor {

	/**
	 * Prefix for every log line, built from the package and class name.
	 */
	private String tag;
	/**
	 * When true, a failed login sends status 7 instead of clearing the connection and sending
	 * status 4.
	 */
	private boolean canRetry;
	/**
	 * Set by postLoginRequest before the request; saveConnectionToDb reads it to decide on
	 * syncRequired.
	 */
	private boolean notOfflineStorage;
	private boolean savePassword;

	public PhotonLoginExecutor(FragmentActivity activity, BaseLoginHandler loginHandler) {
		super(activity, loginHandler);
		this.tag = getTag();
	}

	/**
	 * connType is passed on to postLoginRequest, and connDlg goes into each status Bundle as
	 * loginconndialog.
	 */
	public PhotonLoginExecutor(FragmentActivity activity, boolean connType, int connDlg, PhotonLoginHandler loginHandler) {
		super(activity, loginHandler);
		this.tag = getTag();
		this.connectionType = connType;
		this.connectionDialog = connDlg;
	}


	public PhotonLoginExecutor(FragmentActivity activity, boolean connType, PhotonLoginHandler loginHandler) {
		super(activity, loginHandler);
		this.tag = getTag();
		this.connectionType = connType;
	}


	public PhotonLoginExecutor(FragmentActivity activity, PhotonLoginHandler loginHandler, boolean savePassword) {
		super(activity, loginHandler);
		this.tag = getTag();
		this.savePassword = savePassword;
	}


	public PhotonLoginExecutor(FragmentActivity activity, PhotonLoginHandler loginHandler, KeyManager keyManager) {
		super(activity, loginHandler);
		this.tag = getTag();
		this.keyManager = keyManager;
	}

	private String getTag() {
		// Called after super(...), so the activity must already be set by the base constructor.
		return getActivity().getPackageName() + "." + getClass().getName() + " :::: ";
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this executor; each
	 * message repeats the response handling and then saves, retries or reports failure.
	 */
	Handler loginMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isRunning()) {
				loginSuccessful = false;
				return;
			}
			onResponseReceived();

			// Checking if thread is not running then return
			if (!isRunning()) {
				loginSuccessful = false;
				return;
			}

			if (loginSuccessful) {
				// The connection is read from the application context at message time and saved
				// only when it is non-null.
				final BaseConnection connection = ((MobiContext) getActivity().getApplicationContext()).getConnDtl();
				if (connection != null) {
					saveConnectionToDb(connection);
				}
			} else {
				if (canRetry) {
					Message serverResponseMsg = new Message();
					Bundle serverResponseBundle = new Bundle();
					serverResponseBundle.putInt("loginstatus", 7);
					serverResponseBundle.putInt("loginconndialog", connectionDialog);
					if (errorMessage != null)
						serverResponseBundle.putString("loginerror", errorMessage);

					serverResponseMsg.setData(serverResponseBundle);
					getHandler().sendMessage(serverResponseMsg);
				} else {
					((MobiContext) getActivity().getApplicationContext()).setConnDtl(null);

					Message serverResponseMsg = new Message();
					Bundle serverResponseBundle = new Bundle();
					serverResponseBundle.putInt("loginstatus", 4);
					serverResponseBundle.putInt("loginconndialog", connectionDialog);
					if (errorMessage != null)
						serverResponseBundle.putString("loginerror", errorMessage);

					serverResponseMsg.setData(serverResponseBundle);
					getHandler().sendMessageDelayed(serverResponseMsg, 500);
				}
			}
		}
	};

	@Override
	protected void saveConnectionToDb(BaseConnection connectionDetail) {
		// Writes server settings, may clear the saved-password flag, may mark syncRequired and
		// records the login time, in that order, then closes the adapter.
		ConnectionDbAdapter connDbAdapter = new ConnectionDbAdapter(getActivity());

		connDbAdapter.addServerSettings(connectionDetail.getId(), connectionDetail.composeServerSettings());
		if (connectionDetail.isSavePassword() && !connectionDetail.isSavePasswordForMS()) {
			connDbAdapter.updateSavePassword(connectionDetail.getId(), false);
		}
		// Example: if offline storage was on when postLoginRequest ran, notOfflineStorage is
		// false; if the connection now has it off, both tests pass and syncRequired becomes true.
		if (!connectionDetail.isOfflineStorage() && !notOfflineStorage) {
			syncRequired = true;
		}
		connDbAdapter.updateLastLoginTime(connectionDetail.getId(), System.currentTimeMillis());

		connDbAdapter.close();
	}

	/**
	 * Must run after the post, since it reads the response held by the ServiceConnector singleton;
	 * success needs both no challenge error and a non-null stream.
	 */
	public void onResponseReceived() {
		ServiceConnector sc;
		InputStream inputStream = null;

		try {
			// A connection that is not a PhotonConnection makes this cast throw, which the catch
			// below turns into the mob06004 failure.
			final PhotonConnection connection = (PhotonConnection) ((MobiContext) getActivity().getApplicationContext()).getConnDtl();
			sc = ServiceConnector.getInstance(getActivity().getApplicationContext(), false);
			String responseMessage = sc.getServerResponse().getMessage();
			inputStream = sc.getServerResponse().getInputStream();

			// When handleChallenge passes a challenge to the handler, this method leaves
			// loginSuccessful, canRetry and errorMessage as they are.
			if (isRunning()) {
				boolean error = handleChallenge(sc, responseMessage);
				if (!error) {
					if (inputStream != null) {
						// Success receiving response
						Message serverResponseMsg = new Message();
						Bundle serverResponseBundle = new Bundle();
						// Status 2 goes to the handler before loginSuccessful is set.
						serverResponseBundle.putInt("loginstatus", 2);
						serverResponseBundle.putInt("loginconndialog", connectionDialog);
						serverResponseMsg.setData(serverResponseBundle);
						getHandler().sendMessage(serverResponseMsg);
						getLogger().i(tag, "Login status is success");
						loginSuccessful = true;
					} else {
						canRetry = false;
						loginSuccessful = false;
						// Failure
						canRetry = false;
						errorMessage = getActivity().getResources().getString(R.string.mob06031);
						getLogger().e(tag, "Login failed inputStream for Login request is null : errorMessage =" + errorMessage);
					}
				}
			} else {
				loginSuccessful = false;
			}
		} catch (Exception e) {
			canRetry = false;
			loginSuccessful = false;
			// Failure
			canRetry = false;
			errorMessage = getActivity().getResources().getString(R.string.mob06004);
			getLogger().e(tag, "Login failed exception : errorMessage =" + errorMessage + ":" + e.getLocalizedMessage());
			getLogger().e(tag, "e=" + e);
		} finally {
			// Runs on every path, so the stream is closed after both success and failure; it may
			// still be null here.
			Utility.closeStream(inputStream);
		}
	}

	public void postLoginRequest(boolean connectionType) {
		final PhotonConnection connection = (PhotonConnection) ((MobiContext) getActivity().getApplicationContext()).getConnDtl();
		// The connection must be non-null, since this line runs outside the try and would throw
		// before any status is sent.
		notOfflineStorage = !connection.isOfflineStorage();
		getLogger().i(tag, "postLoginRequest method called connectiontype=" + connectionType);
		if (!isRunning()) {
			loginSuccessful = false;
			return;
		}
		try {
			// generate login message
			LoginMessage message = new LoginMessage();
			// The response is read straight after this post by onResponseReceived, unless the
			// thread stopped in between.
			getServiceConnector(connection, connectionType).postDataToLumiraServer(120000);

			if (!isRunning()) {
				loginSuccessful = false;
				return;
			}
			onResponseReceived();
		} catch (Exception exp) {
			((MobiContext) getActivity().getApplicationContext()).setConnDtl(null);
			errorMessage = getActivity().getResources().getString(R.string.mob06021);

			getLogger().i(tag, "Login failed errorMessage :" + errorMessage);
			getLogger().e(tag, "Login failed exception :" + Arrays.toString(exp.getStackTrace()));
			loginSuccessful = false;
		}
	}

	@Override
	public void run() {
		// The base run executes first and decides isLoginRequired, which picks between the login
		// path and status 6.
		super.run();

		Message serverResponseMsg;
		Bundle serverResponseBundle;
		if (isLoginRequired) {
			serverResponseMsg = new Message();
			serverResponseBundle = new Bundle();
			serverResponseBundle.putInt("loginstatus", 1);
			serverResponseMsg.setData(serverResponseBundle);
			getHandler().sendMessage(serverResponseMsg);
			// Captured before the post, so later steps still hold this connection even if a
			// failure clears the shared one.
			final PhotonConnection connection = (PhotonConnection) ((MobiContext) getActivity().getApplicationContext()).getConnDtl();

			// An error already set before the request ends the run after status 1 with no further
			// message.
			if (errorMessage != null)
				return;
			if (!isRunning()) {
				loginSuccessful = false;
				return;
			}
			getLogger().d(tag, "doInBackground method called isLoginRequired=" + isLoginRequired);
			postLoginRequest(connectionType);
			if (!isRunning()) {
				loginSuccessful = false;
				return;
			}

			// A null connection or type 4097 ends here with no save and no result message.
			if (connection == null || connection.getType() == 4097)
				return;
			if (loginSuccessful) {
				if (connection != null) {
					// A successful login saves the connection and returns without another status
					// message.
					saveConnectionToDb(connection);
				}
				return;
			} else {
				// This Bundle is finished and sent by the shared send at the end of run.
				if (canRetry) {
					serverResponseMsg = new Message();
					serverResponseBundle = new Bundle();
					serverResponseBundle.putInt("loginstatus", 7);
					serverResponseBundle.putInt("loginconndialog", connectionDialog);
					if (errorMessage != null)
						serverResponseBundle.putString("loginerror", errorMessage);
				} else {
					((MobiContext) getActivity().getApplicationContext()).setConnDtl(null);

					serverResponseMsg = new Message();
					serverResponseBundle = new Bundle();
					serverResponseBundle.putInt("loginstatus", 4);
					serverResponseBundle.putInt("loginconndialog", connectionDialog);
					if (errorMessage != null)
						serverResponseBundle.putString("loginerror", errorMessage);
					serverResponseMsg.setData(serverResponseBundle);
					// The failure message is delayed by 500 ms, as in the handler, and return
					// skips the shared send.
					getHandler().sendMessageDelayed(serverResponseMsg, 500);
					return;
				}
			}
		} else {
			// When login is not required, status 6 is sent through the shared send below.
			serverResponseMsg = new Message();
			serverResponseBundle = new Bundle();
			serverResponseBundle.putInt("loginstatus", 6);
			serverResponseBundle.putInt("loginconndialog", connectionDialog);
		}
		serverResponseMsg.setData(serverResponseBundle);
		getHandler().sendMessage(serverResponseMsg);
	}
}
