package com.sap.mobi.connections;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.ui.HomeStartUpActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Base of the fragments that ConnectionDetailsActivity hosts to edit one connection type. It keeps
 * the edited connection, saves it through ConnectionOperationsController and shares it as an
 * add-connection link.
 */
public abstract class ConnectionFragment extends Fragment implements IConnectionDetails {

	/** Argument with the connection type chosen in ConnectionDetailsActivity. */
	public static final String ARG_CONNECTION_TYPE = "conType";

	private static final String TAG = "ConnectionFragment";

	/** The connection being edited. */
	protected BaseConnection connectionDetails;

	private ConnectionOperationsController connectionOperationsController;

	protected void setConnOperationController(Context context) {
		connectionOperationsController = new ConnectionOperationsController(context.getApplicationContext());
	}

	protected ConnectionOperationsController getConnectionOperationsController() {
		return connectionOperationsController;
	}

	protected boolean isValidData(String data) {
		return connectionOperationsController.isValidData(data);
	}

	/**
	 * The connection type this fragment edits, as chosen in ConnectionDetailsActivity; without
	 * that, the type of the edited connection.
	 */
	protected int getConType() {
		Bundle args = getArguments();
		if (args != null && args.containsKey(ARG_CONNECTION_TYPE)) {
			return args.getInt(ARG_CONNECTION_TYPE);
		}
		return connectionDetails == null ? 0 : connectionDetails.getType();
	}

	protected void showToast(String message) {
		Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Appends to a shared add-connection link the single sign-on settings of the connection, which
	 * BaseConnection.setConnectionProperties reads back, and the time the link was made.
	 */
	protected String addConnectionParameters(BaseConnection connection, long rowId, String url) {
		StringBuilder link = new StringBuilder(url);
		if (connection.isSSO()) {
			appendParameter(link, "isSSO", "true");
			appendParameter(link, "SSOType", connection.getSsoType());
			appendParameter(link, "ssoFormURL", connection.getSsoFormURL());
			appendParameter(link, "sso2CookieQueryURL", connection.getSso2CookieQueryURL());
			appendParameter(link, "sso2CookieQueryBody", connection.getSso2CookieQueryBody());
			appendParameter(link, "ssoCookieName", connection.getSsoCookieName());
			appendParameter(link, "isCertificateRequired", connection.getIsCertificateRequired());
		}
		appendParameter(link, "timestamp", String.valueOf(System.currentTimeMillis()));
		return link.toString();
	}

	private void appendParameter(StringBuilder link, String key, String value) {
		if (value == null) {
			return;
		}
		try {
			link.append('&').append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			SDMLogger.getInstance(getActivity()).e(TAG, "e=" + e);
		}
	}

	/**
	 * Offers the add-connection link to an app that sends it, e.g. by e-mail. Nothing happens
	 * without a link.
	 */
	protected void sendConnectionDetails(String url, String connectionName) {
		if (url == null) {
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_connection_subject, connectionName));
		send.putExtra(Intent.EXTRA_TEXT, url);
		startActivity(Intent.createChooser(send, getString(R.string.share_connection)));
	}

	/**
	 * Saves a new connection (rowId -1) or updates a stored one, and records whether it is the
	 * default connection. The stored offline documents go when the user name changed. An invalid
	 * connection or a name already taken is only reported. After the save the screen closes with
	 * RESULT_OK (the import screen closes on it), or with the result a failed SMP registration set, unless
	 * the connection came from a sapbi link that opens a document: then it is logged in to, and the
	 * login opens the document.
	 */
	protected void validateAndSaveConnToDB(BaseConnection connection, boolean isValid, long rowId,
			boolean savePassword, boolean isDefault, boolean isSAPBI, boolean userNameChanged) {
		if (!isValid) {
			showToast(getString(R.string.save_error_string));
			return;
		}
		ConnectionOperationsController controller = getConnectionOperationsController();
		long connId;
		try {
			if (rowId == -1) {
				connId = controller.saveConnection(connection, savePassword);
				connection.setId(connId);
			} else {
				connId = rowId;
				connection.setId(rowId);
				controller.updateConnection(connection, savePassword, userNameChanged);
			}
		} catch (RuntimeException e) {
			showToast(e.getMessage());
			return;
		}
		controller.setDefaultConnection(connection.getName(), connId, isDefault);

		MobiContext mobiContext = (MobiContext) getActivity().getApplicationContext();
		if (isSAPBI && HomeStartUpActivity.getCustomURL().getiDocId() != null && mobiContext.getConnDtl() == null) {
			ConnectionDbAdapter adapter = new ConnectionDbAdapter(mobiContext);
			mobiContext.setConnDtl(adapter.fetchConnection(connId));
			adapter.close();
			new LoginHelper(this).executeLogin(1, false);
			return;
		}
		// A failed SMP registration has set its own result (23) with the server's answer.
		if (getActivity().getIntent().getStringExtra("supErrMsg") == null) {
			getActivity().setResult(Activity.RESULT_OK);
		}
		getActivity().finish();
	}
}
