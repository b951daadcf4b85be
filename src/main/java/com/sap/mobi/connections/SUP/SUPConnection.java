/*
 * Models a SUP connection whose settings live in the inherited properties map under the short key
 * constants below. setConnectionProperties sets the type to 4097, passes each incoming setting to
 * the superclass, and maps the settings it knows to these keys. Along the way it stores the port
 * as an Integer and every other value as a String. The getters read the values back with
 * fallbacks: "0" for the farm id, 5001 for the port, and a settings default or "MobiApp" for the
 * application id. haveSamePropertiesWithConnections compares only connection-identity keys when an
 * old property map is supplied, and otherwise checks every new key against the stored properties.
 */
package com.sap.mobi.connections.SUP;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SUPConnection extends BOEConnection {
	
	private final static String APP_ID = "appId";
	private final static String APP_ID_LOCKED = "appIdLock";
	private final static String APP_ID_UI = "appIdUi";
	private final static String FARM_ID = "farmId";
	private final static String FARM_ID_LOCKED = "farmIdLock";
	private final static String FARM_ID_UI = "farmIdUi";
	private final static String PORT = "port";
	private final static String PORT_LOCKED = "portLock";
	private final static String PORT_UI = "portUi";
	private final static String IS_REGISTERED = "isRegistered";
	private final static String SUP_SERVER = "supServer";
	private final static String SUP_SERVER_LOCKED = "supServerLock";
	private final static String SUP_SERVER_UI = "supServerUi";
	private final static String SUP_SECURITY_CONFIG = "secConf";
	private final static String SUP_SECURITY_CONFIG_LOCKED = "secConfLock";
	private final static String SUP_SECURITY_CONFIG_UI = "secConfUi";

	public SUPConnection() {
		super();
	}

	/**
	  * Constructor when we're restoring from Parcel
	 * @param in Parcel to use for reading
	  */
	public SUPConnection(Parcel in) {
		super(in);
	}

	
	public SUPConnection composeConnectionsDetails (Cursor cursor, long id){
		super.composeConnectionsDetails(cursor, id);

		return this;
	}
	
	public void createContentValues(ContentValues initialValues) {
		super.createContentValues(initialValues);
    }
	
	/**
	 * @return reporting application id
	 */
	public String getAppId (){
		// Same fallback order as the SMP connection: stored value, then the settings-file default,
		// then "MobiApp"; never null.
		String applicationId = (String) properties.get(APP_ID);
		if (applicationId == null){
			DefaultSettingsParser settingsParser = DefaultSettingsParser.getInstance(MobiContext.getAppContext());
			applicationId = settingsParser.getDefinedDefaultValue("feature.SUPconnection.application.id");
			if (applicationId == null)
				applicationId = "MobiApp";// default value in case the id is not defined in the settings file
		}
		return applicationId;
	}
	
	public String getFarmId(){
		String farmId = (String) properties.get(FARM_ID);
		// A farm id that was never set reads as "0".
		return (farmId == null)? "0": farmId;	
		}
	
	
	
	/**
	 * @return port as int - default is 5001
	 */
	public int getPort() {
		// The port can be stored as a String or, after setPort or setConnectionProperties, as an
		// Integer. For example, "5002" gives 5002, while "abc", a missing value or any other type
		// gives 5001.
		int port = 5001;
		Object portobj = properties.get(PORT);
		if (portobj instanceof String) {	
			try {
				port = Integer.parseInt((String) portobj);
			} catch (NumberFormatException e) {

			}
		} else if (portobj instanceof Integer) {
			port = (Integer) properties.get(PORT);
		}
		return port;
	}

	
	/**
	 * @return security config name
	 */
	public String getSecurityConfig() {
		return (String) properties.get(SUP_SECURITY_CONFIG);
	}

	/**
	 * @return sup server
	 */
	public String getSupServer() {
		return (String) properties.get(SUP_SERVER);
	}

	@Override
	 public boolean haveSamePropertiesWith(HashMap<String, String> newProperties) {
			// Each new key must already be stored with an equal value; a missing stored value, or
			// a null new value against a stored one, returns false. Stored keys absent from the
			// new map are ignored, and an empty map returns true.
			for(String key:newProperties.keySet()) {
			String property = newProperties.get(key);
			if( (properties.get(key) == null) || (!properties.get(key).equals(property)) )
				return false;
			}
			return true;
	 }
	
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean haveSamePropertiesWithConnections(HashMap<String, String> newConnectionProperties, HashMap<String, String> oldConnectionProperties) {
		
		// With an old map, only server_url, cms and authType decide the result, and other keys are
		// ignored. server_url and cms compare null-safely, so two missing values count as equal.
		// A missing old authType counts as different whenever the new map contains that key. Without an
		// old map, every new key must match the stored properties.
		if(oldConnectionProperties!=null){
			Iterator<String> keysIterator = newConnectionProperties.keySet().iterator();
			String oldCmsValue = oldConnectionProperties.get("cms");
			String oldServerValue = oldConnectionProperties.get("server_url");
			String oldAuthType = oldConnectionProperties.get("authType");
			String newProperty;
			String key;
			// Only keys present in the new map are compared, so for example a new map without
			// "cms" never checks the old cms value.
			while(keysIterator.hasNext()){
				key = keysIterator.next();
				newProperty = newConnectionProperties.get(key);
				
				if(key.equals("server_url") && !TextUtils.equals(oldServerValue, newProperty))
					return false;
				else if(key.equals( "cms") && !TextUtils.equals(oldCmsValue, newProperty))
					return false;
				else if(key.equals("authType") && (oldAuthType == null || !oldAuthType.equals(newProperty)))
					return false;	
					
			}	
				return true;
		}		
		else
			return haveSamePropertiesWith(newConnectionProperties);
	}


	public boolean isAppIdLocked() {
		return getBooleanValueLocked((String) properties.get(APP_ID_LOCKED));
	}

	public boolean isFarmIdLocked() {
		return getBooleanValueLocked((String) properties.get(FARM_ID_LOCKED));
	}

	public boolean isPortLocked() {
		return getBooleanValueLocked((String) properties.get(PORT_LOCKED));
	}

	public boolean isRegistered() {
		String isReg = (String) properties.get(IS_REGISTERED);
		return Boolean.parseBoolean(isReg);
	}

	public boolean isSecurityConfigLocked() {
		return getBooleanValueLocked((String) properties.get(SUP_SECURITY_CONFIG_LOCKED));
	}

	public boolean isShowAppId() {
		return getBooleanValueUI((String) properties.get(APP_ID_UI));
	}

	public boolean isShowFarmId() {
		return getBooleanValueUI((String) properties.get(FARM_ID_UI));
	}

	public boolean isShowPort() {
		return getBooleanValueUI((String) properties.get(PORT_UI));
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
	
	public void setAppId(String appId) {
		properties.put(APP_ID, appId);
	}

	public void setConnectionProperties(HashMap connectionProperties) {
		
		// Unlike the SMP connection, the type stays 4097 no matter what the incoming settings
		// contain.
		setType(4097);
		
		HashMap<String, String> entries = connectionProperties;
			Set<String> entry_keys = entries.keySet();
			for (String key : entry_keys) {
				Object obj = entries.get(key);
				super.setConnectionProperties(key, obj);
				// BOBJ_MOBILE_* names match exactly while the aliases match ignoring case; values
				// for the keys handled here must be Strings because they are cast.
				if (key.equals("BOBJ_MOBILE_SUP_APP_ID")
						|| key.equalsIgnoreCase("Application_ID"))
					properties.put(APP_ID, (String) obj);
				else if (key.equals("BOBJ_MOBILE_SUP_APP_ID_LOCKED"))
					properties.put(APP_ID_LOCKED, (String) obj);
				else if (key.equals("BOBJ_MOBILE_SUP_APP_ID_UI"))
					properties.put(APP_ID_UI, (String) obj);
				else if (key.equals("BOBJ_MOBILE_SUP_SERVER") || key.equalsIgnoreCase("server_url") )
					properties.put(SUP_SERVER, (String) obj);
				else if (key.equals("BOBJ_MOBILE_SUP_SERVER_LOCKED"))
					properties.put(SUP_SERVER_LOCKED, (String) obj);
				else if (key.equals("BOBJ_MOBILE_SUP_SERVER_UI"))
					properties.put(SUP_SERVER_UI, (String) obj);
				else if (key.equals("BOBJ_MOBILE_SUP_SECURITY_CONFIG_NAME") || key.equalsIgnoreCase("Sec_Config"))
					properties.put(SUP_SECURITY_CONFIG, (String) obj);
				else if (key.equals("BOBJ_MOBILE_SUP_SECURITY_CONFIG_NAME_LOCKED"))
					properties.put(SUP_SECURITY_CONFIG_LOCKED, (String) obj);
				else if (key.equals("BOBJ_MOBILE_SUP_SECURITY_CONFIG_NAME_UI"))
					properties.put(SUP_SECURITY_CONFIG_UI, (String) obj);
				else if (key.equals("BOBJ_MOBILE_SUP_PORT") || key.equalsIgnoreCase("SUP_Port")) {
					// The port is parsed into an Integer here. Non-numeric text throws
					// NumberFormatException out of this method, and settings handled before it
					// stay applied.
					properties.put(PORT, Integer.parseInt((String) obj ));
				} else if (key.equals("BOBJ_MOBILE_SUP_PORT_LOCKED"))
					properties.put(PORT_LOCKED, (String) obj);
				else if (key.equals("BOBJ_MOBILE_SUP_PORT_UI"))
					properties.put(PORT_UI, (String) obj);
				else if (key.equals("BOBJ_MOBILE_SUP_FARM_ID") || key.equalsIgnoreCase("SUP_Farm_ID")) {
					properties.put(FARM_ID, (String) obj);
				} else if (key.equals("BOBJ_MOBILE_SUP_FARM_ID_LOCKED"))
					properties.put(FARM_ID_LOCKED, (String) obj);
				else if (key.equals("BOBJ_MOBILE_SUP_FARM_ID_UI"))
					properties.put(FARM_ID_UI, (String) obj);
				
			}

	}

	public void setFarmId(String farmId) {
		properties.put(FARM_ID, farmId);
	}

	public void setPort(int port) {
		// Stored as an Integer, which getPort reads directly without parsing.
		properties.put(PORT, port);
	}

	public void setRegistered(boolean isRegistered) {
		properties.put(IS_REGISTERED, Boolean.toString(isRegistered));
	}
	
	public void setSecurityConfig(String securityConfig) {
		properties.put(SUP_SECURITY_CONFIG, securityConfig);
	}
	
	public void setSupServer(String supServer) {
		// Unlike the SMP connection, no scheme is added; the value is stored exactly as given.
		properties.put(SUP_SERVER, supServer);
	}
	
	/*
	 * Parcelable Methods 
	 */

	// required method to act as Parcelable
	public static final Parcelable.Creator<BaseConnection> CREATOR = new Parcelable.Creator<BaseConnection>() {
	    // Rebuilds through the Parcel constructor, so the restored state is whatever BOEConnection
	    // reads back.
	    public SUPConnection createFromParcel(Parcel in) {
	    	return new SUPConnection(in);
	    }

	    public BaseConnection[] newArray(int size) {
	        return new BaseConnection[size];
	    }
	};	

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Writes no fields of its own; all settings are in the inherited properties, written by
		// the superclass.
		super.writeToParcel(out, flags);
		
	}
	
}
