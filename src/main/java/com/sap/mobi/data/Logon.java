/*
 * Carries the outcome of a logon request: version strings, a serialized session, a status, a
 * token, an optional error, and two maps of server rights and server settings. The add methods and
 * setters fill it. The Jam getters read fixed keys from the settings map, so each returns null (or
 * false) until that key is added. The map getters hand back the live maps, not copies.
 */
package com.sap.mobi.data;

import com.sap.mobi.data.model.ErrorObject;

import java.util.HashMap;

/**
 * Logon service response object
 */
public class Logon{
	
	// Variable declaration starts
	private HashMap<String, Boolean> serverRights;
	private HashMap<String, String> serverSettings;
	private ErrorObject errorObject = null;
	private String internalVersion;
	private String lumiraVersion;
	private String productVersion;
	private String serializedSession;
	private String Status;
	private String token;
	//Variable declaration end
	
	public Logon(){
		super();
		// Both maps are created here so the add methods never meet a null map. Adding a name that
		// is already present replaces its earlier value.
		this.serverSettings = new HashMap<String, String>();
		this.serverRights = new HashMap<String, Boolean>();
	}
	
	public void addServerRights(String rightName, Boolean rightState){
		this.serverRights.put(rightName, rightState);
	}
	
	public void addServerSetting(String settingName, String settingValue){
		this.serverSettings.put(settingName, settingValue);
	}
	
	public ErrorObject getErrorObject(){
		return this.errorObject;
	}
	
	public String getInternalVersion(){
		return this.internalVersion;
	}
	
	public String getJamCallbackURL(){
		return this.serverSettings.get("jam_callback_url");
	}
	
	public String getJamConsumerKey(){
		return this.serverSettings.get("jam_consumer_key");
	}
	
	public String getJamConsumerSecret(){
		return this.serverSettings.get("jam_consumer_secret_key");
	}
	
	public boolean isJamEnabled(){
		// Boolean.parseBoolean gives true only for "true" in any letter case. A missing key (null)
		// or any other text gives false.
		return Boolean.parseBoolean(this.serverSettings.get("feature.jam.enabled"));
	}
	
	public String getJamURL(){
		return this.serverSettings.get("jam_url");
	}
	
	public String getLumiraVersion(){
		return this.lumiraVersion;
	}
	
	public String getProductVersion(){
		return this.productVersion;
	}
	
	public String getSerializedSession(){
		return this.serializedSession;
	}
	
	public HashMap<String, Boolean> getServerRights(){
		return this.serverRights;
	}
	
	public HashMap<String, String> getServerSettings(){
		return this.serverSettings;
	}
	
	public String getStatus(){
		return this.Status;
	}
	
	public String getToken(){
		return this.token;
	}
	
	public void setErrorObject(ErrorObject error){
		this.errorObject = error;
	}
	
	public void setInternalVersion(String version){
		this.internalVersion = version;
		// The version is also mirrored into the settings map. A later addServerSetting with the
		// key "internalVersion" changes only the map entry, not this field.
		this.serverSettings.put("internalVersion", version);
	}
	
	public void setLumiraVersion(String version){
		this.lumiraVersion = version;
	}
	
	public void setProductVersion(String version){
		this.productVersion = version;
	}
	
	public void setSerializedSession(String session){
		this.serializedSession =  session;
	}
	
	public void setStatus(String status){
		this.Status = status;
	}
	
	public void setToken(String token){
		this.token = token;
	}

}
