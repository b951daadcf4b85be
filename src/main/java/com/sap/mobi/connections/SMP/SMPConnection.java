/*
 * Models an SMP connection whose settings live in the inherited properties map under the short key
 * constants below. setConnectionProperties takes incoming settings, named either BOBJ_MOBILE_SUP_*
 * or by shorter aliases, and passes each one to the superclass before mapping the ones it knows to
 * these keys. The getters read the values back, and getAppId falls back to a settings-file default
 * and then to "MobiApp". getServerUrl and buildAuthQueryString override BOEConnection hooks, so
 * the superclass gets the SMP server URL and an SMP-specific query. Parcel and database handling
 * are left to BOEConnection.
 */
package com.sap.mobi.connections.SMP;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.utils.Utility;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.util.HashMap;
import java.util.Set;

public class SMPConnection extends BOEConnection {
	private static final String SUP_SECURITY_CONFIG = "secConf";
	private static final String SUP_SECURITY_CONFIG_LOCKED = "secConfLock";

	private static final String SUP_SECURITY_CONFIG_UI = "secConfUi";

	private static final String SUP_SERVER = "supServer";
	private static final String SUP_SERVER_LOCKED = "supServerLock";
	private static final String SUP_SERVER_UI = "supServerUi";

	private static final String SUP_APP_ID = "appId";
	private static final String SUP_APP_ID_LOCKED = "appIdLock";
	private static final String SUP_APP_ID_UI = "appIdUi";

	private static final String SUP_PROXY = "proxy";
	private static final String SUP_PROXY_LOCKED = "proxyLock";
	private static final String SUP_PROXY_UI = "proxyUi";

	private static final String IS_REGISTERED = "isRegistered";

	private static final String X509_CERTIFICATE_ALIAS = "x509CertiifcateAlias";
	private static final String APP_CONN_ID = "appConnId";
	private static final String ADDITIONAL_USER = "additionalUser";

	private static final String ADDITIONAL_PASSWD = "additionalPwd";

	public SMPConnection() {
		super();
	}

	@Override
	protected String getServerUrl() {
		return getSupServer();
	}

	@Override
	protected String buildAuthQueryString() {
		// Example: security config "sc1", proxy "p1" and the default app id give
		// "Sec_Config=sc1&proxyConnection=p1&Application_ID=MobiApp". Values are appended as
		// stored, and StringBuilder writes a null value as the text null.
		StringBuilder queryString = new StringBuilder("Sec_Config=");
		queryString.append(getSecurityConfig());

		queryString.append("&proxyConnection=");
		queryString.append(getProxyName());

		queryString.append("&Application_ID=");
		queryString.append(getAppId());

		return queryString.toString();
	}

	/**
	 * Constructor when we're restoring from Parcel
	 * 
	 * @param in Parcel to use for reading
	 */
	public SMPConnection(Parcel in) {
		super(in);
	}

	@Override
	protected String getConnectionTypeName() {
		return "BOESMPConnection";
	}

	public SMPConnection composeConnectionsDetails(Cursor cursor, long id) {
		super.composeConnectionsDetails(cursor, id);

		return this;
	}

	public void createContentValues(ContentValues initialValues) {
		super.createContentValues(initialValues);
	}

	/**
	 * @return additional login auth password
	 */
	public char[] getAdditionalAuthP() {
		// setAdditionalAuthP stores the password as a String, and this converts it back to a char
		// array on each call.
		return Utility.toCharArray((String) properties.get(ADDITIONAL_PASSWD));
	}

	/**
	 * @return additional login auth user name
	 */
	public String getAdditionalUserName() {
		return (String) properties.get(ADDITIONAL_USER);
	}

	/**
	 * @return appConnId
	 */
	public String getAppConnId() {
		return (String) properties.get(APP_CONN_ID);
	}

	/**
	 * @return app ID
	 */
	public String getAppId() {
		// Lookup order is the stored property, then the settings default
		// "feature.SUPconnection.application.id", then "MobiApp", so this method never returns
		// null.
		String applicationId = (String) properties.get(SUP_APP_ID);
		if (applicationId == null) {
			DefaultSettingsParser settingsParser = DefaultSettingsParser
					.getInstance(MobiContext.getAppContext());
			applicationId = settingsParser
					.getDefinedDefaultValue("feature.SUPconnection.application.id");
			if (applicationId == null)
				applicationId = "MobiApp";// default value in case the id is not
											// defined in the settings file
		}
		return applicationId;
	}

	public String getMobServer() {
		return getSupServer();
	}

	/**
	 * @return proxy connection name
	 */
	public String getProxyName() {
		return (String) properties.get(SUP_PROXY);
	}

	/**
	 * @return security config name
	 */
	public String getSecurityConfig() {
		return (String) properties.get(SUP_SECURITY_CONFIG);
	}

	/**
	 * @return server URL
	 */
	public String getSupServer() {
		return (String) properties.get(SUP_SERVER);
	}

	/**
	 * @return X.509 certificate alias
	 */
	public String getX509Alias() {
		return (String) properties.get(X509_CERTIFICATE_ALIAS);
	}

	/**
	 * Each key in newProperties must have a non-null value equal to the stored one. A null new
	 * value counts as a mismatch even when the stored value is also null. Stored keys absent from
	 * newProperties are ignored, and an empty map returns true.
	 */
	public boolean haveSamePropertiesWith(HashMap<String, String> newProperties) {
		for (String key : newProperties.keySet()) {
			String value1 = newProperties.get(key);
			String value2 = (String) properties.get(key);
			if (value1 != null && value1.equals(value2))
				continue;
			return false;
		}
		return true;
	}

	public boolean isAppIdLocked() {
		return getBooleanValueLocked((String) properties.get(SUP_APP_ID_LOCKED));
	}

	public boolean isProxyLocked() {
		return getBooleanValueLocked((String) properties.get(SUP_PROXY_LOCKED));
	}

	public boolean isRegistered() {
		String isReg = (String) properties.get(IS_REGISTERED);
		// Boolean.parseBoolean gives true only for "true", ignoring case; a missing value or any
		// other text reads as not registered.
		return Boolean.parseBoolean(isReg);
	}

	public boolean isSecurityConfigLocked() {
		return getBooleanValueLocked((String) properties
				.get(SUP_SECURITY_CONFIG_LOCKED));
	}

	public boolean isShowAppId() {
		return getBooleanValueUI((String) properties.get(SUP_APP_ID_UI));
	}

	public boolean isShowProxy() {
		return getBooleanValueUI((String) properties.get(SUP_PROXY_UI));
	}

	public boolean isShowSecurityConfig() {
		return getBooleanValueUI((String) properties.get(SUP_SECURITY_CONFIG_UI));
	}

	public boolean isShowSupServer() {
		return getBooleanValueUI((String) properties.get(SUP_SERVER_UI));
	}

	public boolean isSupServerLocked() {
		return getBooleanValueLocked((String) properties.get(SUP_SERVER_LOCKED));
	}

	/**
	 * @param password
	 *            additional login auth password
	 */
	public void setAdditionalAuthP(char[] password) {
		// A null array stores null, so getAdditionalAuthP then receives null from the map.
		properties.put(ADDITIONAL_PASSWD, password != null ? new String(password) : null);
	}

	public void setAdditionalUserName(String userName) {
		properties.put(ADDITIONAL_USER, userName);
	}

	public void setAppConnId(String appConnId) {
		properties.put(APP_CONN_ID, appConnId);
	}

	public void setAppId(String appId) {
		properties.put(SUP_APP_ID, appId);
	}

	public void setConnectionProperties(HashMap newProperties) {
		// The type starts at 4098 and becomes 4099 when either connection-type key equals
		// "BOESMPCloudConnection". No later key resets it, so the order in which the map is
		// iterated does not affect the type.
		setType(4098);
		HashMap<String, String> entries = newProperties;
		Set<String> entry_keys = entries.keySet();
		for (String key : entry_keys) {
			Object obj = entries.get(key);
			// Every key goes to the superclass first, whether or not a branch below also maps it.
			super.setConnectionProperties(key, obj);
			// Values for the keys tested here and below are cast to String, so they must be
			// Strings or the cast throws.
			if ((key.equals("connection_type_string")
					|| key.equals("BOBJ_MOBILE_CONNECTION_TYPE_STRING"))
					&& ((String) obj).equals("BOESMPCloudConnection"))
				setType(4099);
			// BOBJ_MOBILE_* names match exactly while the short aliases match ignoring case; only
			// the first matching branch stores the value.
			if (key.equals("BOBJ_MOBILE_SUP_APP_ID")
					|| key.equalsIgnoreCase("Application_ID"))
				properties.put(SUP_APP_ID, (String) obj);
			else if (key.equals("BOBJ_MOBILE_SUP_APP_ID_LOCKED"))
				properties.put(SUP_APP_ID_LOCKED, (String) obj);
			else if (key.equals("BOBJ_MOBILE_SUP_APP_ID_UI"))
				properties.put(SUP_APP_ID_UI, (String) obj);
			else if (key.equals("BOBJ_MOBILE_SUP_SERVER")
					|| key.equalsIgnoreCase("server_url"))
				properties.put(SUP_SERVER, (String) obj);
			else if (key.equals("BOBJ_MOBILE_SUP_SERVER_LOCKED"))
				properties.put(SUP_SERVER_LOCKED, (String) obj);
			else if (key.equals("BOBJ_MOBILE_SUP_SERVER_UI"))
				properties.put(SUP_SERVER_UI, (String) obj);
			else if (key
					.equals("BOBJ_MOBILE_SUP_SECURITY_CONFIG_NAME")
					|| key
							.equalsIgnoreCase("Sec_Config"))
				properties.put(SUP_SECURITY_CONFIG, (String) obj);
			else if (key
					.equals("BOBJ_MOBILE_SUP_SECURITY_CONFIG_NAME_LOCKED"))
				properties.put(SUP_SECURITY_CONFIG_LOCKED, (String) obj);
			else if (key
					.equals("BOBJ_MOBILE_SUP_SECURITY_CONFIG_NAME_UI"))
				properties.put(SUP_SECURITY_CONFIG_UI, (String) obj);
			else if (key.equals("BOBJ_MOBILE_SUP_PROXY_CONN")
					|| key.equalsIgnoreCase("proxyConnection"))
				properties.put(SUP_PROXY, (String) obj);
			else if (key.equals("BOBJ_MOBILE_SUP_PROXY_CONN_LOCKED"))
				properties.put(SUP_PROXY_LOCKED, (String) obj);
			else if (key.equals("BOBJ_MOBILE_SUP_PROXY_CONN_UI"))
				properties.put(SUP_PROXY_UI, (String) obj);

		}
	}

	public void setProxyName(String proxyName) {
		properties.put(SUP_PROXY, proxyName);
	}

	public void setRegistered(boolean isRegistered) {
		properties.put(IS_REGISTERED, Boolean.toString(isRegistered));
	}

	public void setSecurityConfig(String securityConfig) {
		properties.put(SUP_SECURITY_CONFIG, securityConfig);
	}

	/**
	 * @param supServer
	 *            server URL; "http://" is prepended when no scheme is given.
	 */
	public void setSupServer(String supServer) {
		if (!supServer.startsWith("http://") && !supServer.startsWith("https"))
			supServer = "http://" + supServer;
		properties.put(SUP_SERVER, supServer);
	}

	public void setX509Alias(String alias) {
		properties.put(X509_CERTIFICATE_ALIAS, alias);
	}

	/*
	 * Parcelable Methods
	 */

	// required method to act as Parcelable
	public static final Parcelable.Creator<BaseConnection> CREATOR = new Parcelable.Creator<BaseConnection>() {
		// Rebuilds through the Parcel constructor, so everything read back is whatever
		// BOEConnection restores.
		public SMPConnection createFromParcel(Parcel in) {
			return new SMPConnection(in);
		}

		@Override
		public BaseConnection[] newArray(int size) {
			return new BaseConnection[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Writes no fields of its own; everything this class uses is in the inherited properties,
		// written by the superclass.
		super.writeToParcel(out, flags);

	}

}
