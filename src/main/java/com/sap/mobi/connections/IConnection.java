package com.sap.mobi.connections;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;

/**
 * IConnection defines operations that need be defined for a specific connection
 * type
 */

public interface IConnection {
	/**
	 * These key names are shared by connection types for createContentValues and
	 * composeConnectionsDetails. Changing a value changes the key the field is written and read
	 * under.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_SEED = "seed";
	public static final String KEY_USER = "user";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_CMS = "cms";
	public static final String KEY_AUTH_TYPE_ID = "authTypeId";
	public static final String KEY_TYPE_ID = "typeId";
	public static final String KEY_MOBILE_SERVER = "mobileServer";
	public static final String KEY_LAST_LOGIN_TIME = "lastLoginTime";
	public static final String KEY_SAVE_PASSWORD = "savePassword";

	/**
	 * These are the keys for server settings and for the custom properties string; see
	 * composeProperties and parseProperties.
	 */
	public static final String KEY_SERVER_SETTINGS = "serverSettings";
	public static final String KEY_PROPERTIES = "properties";

	/**
	 *
	 * Composes connection object for request and response
	 *
	 * @param cursor
	 * @param mobiServer
	 * @return connection_details
	 */

	public BaseConnection composeConnectionsDetails(Cursor cursor, long mobiServer);

	/**
	 * Compose the custom properties of the connection as a string
	 *
	 * @return the composed properties
	 */
	public String composeProperties();

	/**
	 * Create content values
	 *
	 * @param values
	 *            the values
	 */
	public void createContentValues(ContentValues values);

	/**
	 * Have same properties with
	 *
	 * @param ref
	 *            the ref
	 * @return true, if successful
	 */
	public boolean haveSamePropertiesWith(HashMap<String, String> ref);

	/**
	 * Have same properties with connections.
	 * <p/>
	 * Takes properties from both snapshot and old connection details reference
	 *
	 * @param oldconn
	 *            the old conn (Database copy)
	 * @param snapshot
	 *            the snapshot (Current connection details
	 * @return boolean
	 */
	public boolean haveSamePropertiesWithConnections(HashMap<String, String> oldconn,
													 HashMap<String, String> snapshot);

	/**
	 * Is get version required
	 *
	 * @return true, if successful. This doesn't ensure specific to BOE or
	 * Platform. Its trivial "EITHER YES or NO"
	 */
	public boolean isGetVersionRequired();

	/**
	 * Parses the custom properties into connection object
	 *
	 * @param jsonToParse
	 *            the conn
	 */
	public void parseProperties(String jsonToParse);

	/**
	 * Sets the connection properties.
	 *
	 * @param xmlProperties
	 *            the new connection properties
	 */
	public void setConnectionProperties(HashMap xmlProperties);

}
