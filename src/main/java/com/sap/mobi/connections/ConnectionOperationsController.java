/*
 * Manages saved connections on behalf of the settings and login screens: creating, updating and
 * deleting connection rows through ConnectionDbAdapter, choosing the default connection, and
 * checking that entered values are present. Passwords are never stored here directly; after a row
 * is written, the connection's updateSeedValue is called with the new id and the entered password,
 * and the in-memory password is then replaced by an empty array. Deleting a connection also
 * removes its files, offline documents, alerts and default category data, and notifies
 * MobiContext. The connection held through setBaseConnection decides which fields isValid checks.
 */
package com.sap.mobi.connections;

import android.content.Context;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sap.mobi.connections.SUP.SUPConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.notifications.NotificationAlertTableAdapter;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.providers.DefaultCategoryAdapter;
import com.sap.mobi.utils.CryptoFile;
import com.sap.mobi.utils.FileUtility;
import com.sap.mobi.utils.Utility;

import java.io.File;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Performs CRUD operations on connection
 * */
public class ConnectionOperationsController {

	/**
	 * Tag passed to the logger with every error this class records.
	 */
	private String TAG = "ConnectionOperationsController";

	/** The context. */
	private Context context;

	/** handle to connection DB */
	private ConnectionDbAdapter dbHelper;

	/**
	 * Connection whose runtime type picks the branch in isValid; it is null until
	 * setBaseConnection is called.
	 */
	private BaseConnection baseConnection;

	/**
	 * Static, so each new controller replaces the logger shared by all instances.
	 */
	private static SDMLogger sdmLogger;

	public ConnectionOperationsController(Context context) {
		this.context = context;
		dbHelper = new ConnectionDbAdapter(context);
		sdmLogger = SDMLogger.getInstance(context);
	}

	/**
	 * Decrypt password.
	 * 
	 * @param conn
	 *            the conn
	 * @return the char[]
	 * @throws InvalidAlgorithmParameterException
	 *             the invalid algorithm parameter exception
	 * @throws InvalidKeyException
	 *             the invalid key exception
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 * @throws InvalidKeySpecException
	 *             the invalid key spec exception
	 * @throws BadPaddingException
	 *             the bad padding exception
	 * @throws IllegalBlockSizeException
	 *             the illegal block size exception
	 * @throws NoSuchPaddingException
	 *             the no such padding exception
	 */
	private char[] decryptPassword(BaseConnection conn) throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// Opens its own adapter on the application context, reads the seed stored for the
		// connection id, and closes the adapter before decrypting. The seed, as a char array, is
		// the key for decrypting the stored password.
		Context ctx = MobiContext.getAppContext();
		ConnectionDbAdapter con = new ConnectionDbAdapter(ctx);
		String seedValue = con.getSeed(conn.getId());
		con.close();
		com.sap.mobi.utils.CryptoFile cf = new com.sap.mobi.utils.CryptoFile(ctx);
		char[] password = Utility.toCharArray(seedValue);
		return cf.decryptData(password, conn.getPwd());
	}

	/**
	 * Removes every trace of a connection, in order: its directory, its offline documents, the
	 * default marker if it points to this id, the row itself, its alerts, then a delete event to
	 * listeners, and finally its default category data. The directory path is the shared path with
	 * the id appended, so "/data/conns/" and 12 give "/data/conns/12".
	 */
	public void deleteConnection(long connectionId, String connectionXmlSharedPath) {
		// Remove the directory of this connection
		File connDir = new File(connectionXmlSharedPath + connectionId);
		FileUtility.removeDirectory(connDir);
		// Remove the db entries for this connection id
		Utility.deleteOfflineDocuments(connectionId, context);
		// The default marker is cleared before the row is deleted, so it can never name a
		// connection that no longer exists.
		if (connectionId == dbHelper.getDefaultConnection()) {
			dbHelper.removeDefaultConnection();
		}
		dbHelper.deleteConnection(connectionId);
		NotificationAlertTableAdapter notificationAlertTableAdapter = new NotificationAlertTableAdapter(context);
		notificationAlertTableAdapter.deleteAlertsForConnection(connectionId);

		MobiContext ctx = (MobiContext) context;
		ctx.fireConnectionDeleteEvent(connectionId, null);

		DefaultCategoryAdapter defaultCategoryAdapter = new DefaultCategoryAdapter(context);
		defaultCategoryAdapter.open();
		defaultCategoryAdapter.deleteDefaultCategoryInfoByConnId(connectionId);
	}

	/*
	 * Supported auth types here
	 */
	public List<String> getAuthTypes() {

		// Builds a new list on every call, so callers may change it without affecting later calls.
		List<String> types = new ArrayList<String>();
		types.add("Enterprise");
		types.add("LDAP");
		types.add("Windows AD");
		types.add("SAP R3");

		return types;
	}

	public BaseConnection getBaseConnection() {
		return baseConnection;
	}

	public long getDefaultConnection() {
		return dbHelper.getDefaultConnection();
	}

	/**
	 * Case-insensitive; a null authType returns false.
	 */
	public boolean isCertificateBasedAuthentication(String authType) {
		return "X509Certificate".equalsIgnoreCase(authType)
				|| "TRUSTED_AUTH_X509Certificate".equalsIgnoreCase(authType);
	}

	/**
	 * Check if connection already exists
	 */
	public boolean isConnectionExists(String connectionName) {
		return dbHelper.doesConnectionExist(connectionName);
	}

	/**
	 * Check if auth type is a cookie based connection
	 * 
	 * @param authType
	 * @return
	 */
	public boolean isCookieBaseConnection(String authType) {
		// Six cookie-based types, matched case-insensitively; null returns false.
		return "SITEMINDER_BASIC".equalsIgnoreCase(authType)
				|| "SITEMINDER_FORM".equalsIgnoreCase(authType)
				|| "TRUSTED_AUTH_FORM".equalsIgnoreCase(authType)
				|| "TRUSTED_AUTH_BASIC".equalsIgnoreCase(authType)
				|| "SSO2COOKIE_QueryString".equalsIgnoreCase(authType)
				|| "SSO_FORM".equalsIgnoreCase(authType);
	}

	/**
	 * Cookie-based method SiteMinder,Trusted Authentication,SSO2COOKIE
	 * 
	 * @param authType
	 * @return
	 */
	public boolean isCookieBasedAuthenticationWithPassword(String authType) {

		// Only three of the six types accepted by isCookieBaseConnection, the ones that carry a
		// password.
		return ("SITEMINDER_BASIC".equalsIgnoreCase(authType)
				|| "TRUSTED_AUTH_BASIC".equalsIgnoreCase(authType)
				|| "SSO2COOKIE_QueryString".equalsIgnoreCase(authType));
	}

	/**
	 * Check if Platform connection exists
	 * 
	 * @return
	 */
	public boolean isSUPConnectionExists() {
		return dbHelper.doesSUPConnectionExist(4097);
	}

	/**
	 * Checks if the connection is valid or not
	 * 
	 * @return
	 */
	public boolean isValid(BaseConnection conn) {
		// The branch follows the runtime type of the baseConnection field, and the values are read
		// from conn after a cast to that type. A connection counts as valid when all required
		// fields are non-empty, or when it uses SSO (for SMP, only SSO of type X509Certificate).
		// If no field is set, or it is of another type, the result is true.
		if (baseConnection instanceof SMPConnection) {
			if (isValidData(conn.getName()) && isValidData(((SMPConnection) conn).getSecurityConfig())
					&& isValidData(((SMPConnection) conn).getProxyName())
					&& isValidData(((SMPConnection) conn).getSupServer()) && isValidData(conn.getUserName())) { // Validate
																												// Connection
																												// name
				return true;
			} else if (((SMPConnection) conn).isSSO()
					&& "X509Certificate".equalsIgnoreCase(((SMPConnection) conn).getSsoType())) {
				return true;
			} else {
				return false;
			}
		} else if (baseConnection instanceof BOEConnection) {
			if (isValidData(conn.getName()) && isValidData(((BOEConnection) conn).getCms())
					&& isValidData(((BOEConnection) conn).getMobServer()) && isValidData(((BOEConnection) conn).getUserName())) { // Validate
																																	// Connection
																																	// name
				return true;
			} else if (conn.isSSO()) {
				return true;
			} else {
				return false;
			}
		} else if (baseConnection instanceof SUPConnection) {
			if (isValidData(conn.getName()) && isValidData(((SUPConnection) conn).getCms())
					&& isValidData(((SUPConnection) conn).getMobServer()) && isValidData(((SUPConnection) conn).getUserName())) {
				return true;
			} else if (conn.isSSO()) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Is data valid
	 * 
	 * @param data
	 * @return
	 */
	public boolean isValidData(String data) {
		// Only null and "" are rejected; a value made only of spaces passes.
		if ((data == null) || data.equals("") || (data.length() == 0)) {
			return false;
		}
		return true;
	}

	/**
	 * Populate connection details
	 * 
	 * @param conType
	 * @param con
	 */
	public void populateConnectionDetails(long conType, BaseConnection con) {

		// -1 means no connection, so nothing is decrypted. Otherwise the value is used as the row
		// id for the seed lookup.
		if (conType != -1) {
			String seed = dbHelper.getSeed(conType);
			CryptoFile cf = new CryptoFile(context);
			try {
				if (con instanceof SMPConnection) {
					try {
						// Decrypts the stored additional authentication value with the row's seed
						// and writes it back onto the connection. Any failure is logged and leaves
						// the connection unchanged.
						char pwdChar[] = cf.decryptData(Utility.toCharArray(seed),
								((SMPConnection) con).getAdditionalAuthP());
						((SMPConnection) con).setAdditionalAuthP(pwdChar);
						Utility.cleanPwd(pwdChar);
					} catch (Exception e) {
						sdmLogger.e(TAG, e.getLocalizedMessage());
					}
				}
			} catch (Exception e) {
				sdmLogger.e(TAG, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Save connection to db
	 * 
	 * @param conn
	 * @param isSavePassword
	 * @return connection id
	 */
	public long saveConnection(BaseConnection conn, boolean isSavePassword) {
		// Names must be unique. A duplicate throws a RuntimeException with the localized "already
		// exists" text, and nothing is written.
		if (dbHelper.doesConnectionExist(conn.getName())) {
			throw new RuntimeException(context.getResources().getString(R.string.cnx_name_already_exists));
		}
		long connectionId = dbHelper.createConnection(conn);
		// The seed and password can only be stored once the row exists, because they are keyed by
		// the id that createConnection returns.
		conn.updateSeedValue(connectionId, conn.getUserEnteredPwd(), false, isSavePassword);
		conn.setUserEnteredPwd("".toCharArray());
		return connectionId;
	}

	public void setBaseConnection(BaseConnection baseConnection) {
		this.baseConnection = baseConnection;

	}

	public void setDefaultConnection(String connName, long conType, boolean isSet) {

		// With isSet true the named connection becomes the default. With false, the marker is
		// removed only when conType equals the current default id. For example, conType 5 with
		// default 5 clears it, while conType 5 with default 7 leaves 7 as it is.
		if (isSet)
			dbHelper.setDefaultConnection(connName, conType);
		// If connection was the default one and it's being updated to
		// non-default
		else if (conType == dbHelper.getDefaultConnection()) {
			dbHelper.removeDefaultConnection();
		}
	}

	/**
	 * Update connection
	 * 
	 * @param connection
	 * @param changePassword
	 */
	public void updateConnection(BaseConnection connection, boolean changePassword, boolean removeDocs) {
		// Rejects a name already used, checked together with this connection's id, with the same
		// exception that saveConnection throws.
		if (dbHelper.doesEditConnectionExist(connection.getName(), connection.getId())) {
			throw new RuntimeException(context.getResources().getString(R.string.cnx_name_already_exists));
		}
		// delete stored offline documents before proceeding with connection update
		if (removeDocs) {
			Utility.deleteOfflineDocuments(connection.getId(), context);
		}
		connection.setId(connection.getId());
		dbHelper.updateConnection(connection);
		char connPwd[] = connection.getUserEnteredPwd();

		// An empty entered password means the user did not change it. The stored password is then
		// decrypted so that updateSeedValue gets the current value. If decryption fails, the error
		// is logged and the empty array is passed on.
		if (connPwd.length < 1) {
			try {
				connPwd = decryptPassword(connection);
			} catch (Exception e) {
				sdmLogger.e(TAG + " Exception ", Arrays.toString(e.getStackTrace()));
			}
		}
		// Both the entered field and the local array are wiped after the seed update.
		connection.updateSeedValue(connection.getId(), connPwd, true, changePassword);
		connection.setUserEnteredPwd("".toCharArray());
		Utility.cleanPwd(connPwd);
	}

	public void updateConnectionProperties(BaseConnection connDtl) {
		dbHelper.updateConnectionProperties(connDtl.getId(), connDtl);
	}

	public void updateLastLoginTimeToNull(long connId) {
		dbHelper.updateLastLoginTimeToNull(connId, null);
	}

}
