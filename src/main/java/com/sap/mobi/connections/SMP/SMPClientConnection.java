/*
 * Supplies one shared SDMRequestManager, set up from the SMP connection it is given. getInstance
 * creates the instance lazily. getRequestManger first picks a password: the one the user typed, or
 * else the stored password decrypted with a per-connection seed from the connection database. It
 * then builds a new request manager when none exists or the application id has changed; otherwise
 * it only updates the credentials on the cached one. The requestManager and requestManagerAppId
 * fields carry this state across calls, and the BaseConnection passed in must be an SMPConnection
 * because it is cast.
 */
package com.sap.mobi.connections.SMP;

import android.content.Context;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.CryptoFile;
import com.sap.mobi.utils.Utility;
import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.sdmconnectivity.SDMConnectivityParameters;
import com.sap.mobile.lib.sdmconnectivity.SDMRequestManager;
import com.sap.mobile.lib.supportability.SDMLogger;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SMPClientConnection {
	private static String TAG = "SMPClientConnection";

	/**
	 * Reads the seed stored for this connection id and closes the adapter before decrypting. It
	 * then decrypts the stored password with CryptoFile, and any crypto exception goes back to the
	 * caller.
	 */
	private char[] decryptPassword(BaseConnection conn)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Context ctx = MobiContext.getAppContext();
		ConnectionDbAdapter adp = new ConnectionDbAdapter(ctx);
		String seed = adp.getSeed(conn.getId());
		adp.close();
		CryptoFile cypto = new CryptoFile(ctx);
		return cypto.decryptData(Utility.toCharArray(seed), conn.getPwd());
	}

	/**
	 * Shared instance, created on the first getInstance call and returned by every later one.
	 */
	private static SMPClientConnection conn;

	public static SMPClientConnection getInstance() {
		if (conn == null)
			conn = new SMPClientConnection();
		return conn;
	}

	/**
	 * Cached between calls so the connectivity setup below runs only when the application id
	 * changes.
	 */
	private SDMRequestManager requestManager;

	/**
	 * Application id the cached requestManager was built with; the rebuild check below compares it
	 * with the connection's current id.
	 */
	private String requestManagerAppId;

	public SDMRequestManager getRequestManger(BaseConnection baseConnection,
			Context context) {
		char[] pwd = baseConnection.getUserEnteredPwd();
		// An empty typed password means the stored encrypted one is used. If decryption throws,
		// the error is logged and the empty array is kept as the password.
		if (pwd.length < 1) {
			try {
				pwd = decryptPassword(baseConnection);
			} catch (Exception e) {
				MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
			}
		}
		// The request manager is built once per application id and then reused. Preferences such as
		// the application id and the timeout are applied only when it is built; later calls refresh
		// just the user name and password.
		String appId = ((SMPConnection) baseConnection).getAppId();
		// Null-safe comparison: with a cached manager built for "MobiApp", another "MobiApp"
		// connection reuses it, while "OtherApp" causes a rebuild.
		if (requestManager == null || (appId == null ? requestManagerAppId != null
				: !appId.equals(requestManagerAppId))) {
			SDMConnectivityParameters connectionParameters = new SDMConnectivityParameters();
			connectionParameters.enableXsrf(true);
			SMPConnection smpConnection = (SMPConnection) baseConnection;
			connectionParameters.setUserName(smpConnection.getUserName());
			String passwd = Utility.convertToString(pwd);
			connectionParameters.setUserPassword(passwd);
			SDMLogger sdmLogger = new SDMLogger();
			ISDMPreferences sdmPreferences = new SDMPreferences(context,
					sdmLogger);
			// A failed preference write is only logged, so the manager below is still built with
			// whatever preferences were set before the failure.
			try {
				sdmPreferences.setStringPreference(
						"SAP_APPLICATIONID_HEADER_VALUE",
						((SMPConnection) baseConnection).getAppId());
				sdmPreferences.setIntPreference(
						"SDM_CONNECTIVITY_CONNECTION_TIMEOUT", 70000);
				sdmPreferences.setBooleanPreference(
						"SDM_PERSISTENCE_SECUREMODE", false);
				sdmPreferences
						.setStringPreference(
								"SDM_CONNECTIVITY_HANDLER_CLASS_NAME",
								"com.sap.mobile.lib.sdmconnectivity.SocketConnectionHandler");
			} catch (SDMPreferencesException e) {
				MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
			}
			requestManager = new SDMRequestManager(sdmLogger, sdmPreferences,
					connectionParameters, 4);
			// Recorded only after construction, so a later call with the same id takes the
			// update-credentials branch.
			requestManagerAppId = appId;
		} else {
			// Only the user name and password change on the reused manager; its preferences stay
			// as they were when it was built.
			requestManager.getConnectivityParameters().setUserName(
					((SMPConnection) baseConnection).getUserName());
			String passwd = Utility.convertToString(pwd);
			requestManager.getConnectivityParameters()
					.setUserPassword(passwd);
		}
		return requestManager;
	}
}
