/*
 * Holds one server connection's id, type, name, user, flags and two string maps, and moves it
 * between a database row, a flat key=value text form, a Parcel and the encrypted password store.
 * composeConnectionsDetails fills the object from a cursor by parsing the properties column.
 * createContentValues, composeProperties and composeServerSettings produce what is written back.
 * setConnectionProperties maps incoming keys onto fields or properties. updateSeedValue derives a
 * per-connection seed that encrypts the stored password. The password never travels in the Parcel;
 * getPwd fetches it from storage by id.
 */
package com.sap.mobi.connections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.CryptoFile;
import com.sap.mobi.utils.CryptoUtils;
import com.sap.mobi.utils.Utility;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public abstract class BaseConnection implements IConnection,Parcelable {

	/**
	 * Database row id; it is also the key used by getPwd, setServerSettings and the password store
	 * helpers, so it must be set before those calls.
	 */
	private long id;

	protected int type;
	
	private String name;
	
	private String userName = "";

	private boolean savePassword = false;

	private String lastLoginTime;
	
	/**
	 * Settings delivered by the server, read by the offline storage and save-password checks;
	 * values are strings such as "true" or a number.
	 */
	protected HashMap<String, String> serverSettings = new HashMap<String, String>();
	
	/**
	 * Connection properties by name; after parseProperties the values are strings, while
	 * createContentValues stores a Boolean for savePassword, which composeProperties still writes
	 * out as "true" or "false".
	 */
	protected HashMap<String, Object> properties = new HashMap<String, Object>();

	private String serializedSession;
	
	private String TAG = "BaseConnection";
	
	private boolean isBasicAuthChallengeReceived = false;
	
	private boolean isFormAuthChallengeReceived = false;
	
	private boolean isCertAuthChallengeReceived = false;
	
	private boolean ssoLoginWithCredentials = false;
	
	/**
	 * Password typed by the user for this session; setUserEnteredPwd and getUserEnteredPwd keep it
	 * from being null.
	 */
	private char[] userEnteredPwd ="".toCharArray();

	protected HashMap<String, Boolean> serverRights = new HashMap<String, Boolean>();

	public HashMap<String, Boolean> getServerRigths() {
		return serverRights;
	}

	public void setServerRights(HashMap<String, Boolean> serverRights) {
		this.serverRights = serverRights;
	}
	
	protected BaseConnection() {}

	/**
	 * Fields are read in exactly the order writeToParcel writes them; changing one side without
	 * the other shifts every later field.
	 */
	protected BaseConnection(Parcel in) {
		this.id = in.readLong();

		this.type = in.readInt();

		this.name = in.readString();

		this.userName = in.readString();

		// the password entry is skipped; it is read from storage on demand
		in.readString();

		this.serverSettings = (HashMap<String, String>) in.readSerializable();
		
		this.properties = (HashMap<String, Object>) in.readSerializable();
	}
	
	public void addServerSetting(String key, String value) {
		this.serverSettings.put(key, value);
	}

	@Override
	public BaseConnection composeConnectionsDetails(Cursor connections, long connId){

		// The properties column must be parsed before user and savePassword are read, because both
		// come from the properties map rather than from their own columns; savePassword is true
		// only for the exact string "true".
		setId(connId);
		setName(connections.getString(connections.getColumnIndexOrThrow("name")));
		setType(connections.getInt(connections.getColumnIndexOrThrow("typeId")));
		parseProperties(connections.getString(connections.getColumnIndexOrThrow("properties")));
		setUserName((String) properties.get("user"));
		setSavePassword(((String)properties.get("savePassword")).equals("true") ? true : false);
		setLastLoginTime(connections.getString(connections.getColumnIndexOrThrow("lastLoginTime")));
		return this;
	}
	
	@Override
	public String composeProperties(){
		// Builds comma-separated key=value pairs in HashMap iteration order, e.g. {user=u1,
		// default=true} gives "user=u1,default=true" or the reverse; an empty map returns null
		// rather than an empty string.
		Iterator<String> keys = properties.keySet().iterator();
		StringBuilder propertiesBuilder = null;

		if(keys.hasNext()){
			propertiesBuilder = new StringBuilder();
		}
		while(keys.hasNext()){
			String key = keys.next();
			propertiesBuilder.append(key).append("=").append(properties.get(key));
			if(keys.hasNext()){
				propertiesBuilder.append(",");
			}
		}

		String properties = null;
		if(propertiesBuilder != null){
			properties = propertiesBuilder.toString();
		}
		return properties;
	}

	/**
	 * Same format and the same null-on-empty rule as composeProperties, applied to serverSettings.
	 */
	public String composeServerSettings() {
		Iterator<String> keys = serverSettings.keySet().iterator();
		StringBuilder serverSettingsBuilder = null;

		if(keys.hasNext()){
			serverSettingsBuilder = new StringBuilder();
		}
		while(keys.hasNext()){
			String key = keys.next();
			serverSettingsBuilder.append(key).append("=").append(serverSettings.get(key));
			if(keys.hasNext()){
				serverSettingsBuilder.append(",");
			}
		}

		String serverSettings = null;
		if(serverSettingsBuilder != null){
			serverSettings = serverSettingsBuilder.toString();
		}
		return serverSettings;
	}
	
	@Override
	public void createContentValues(ContentValues values) {
		values.put("name", getName());
		values.put("typeId", getType());
		values.put("isDefault",  isDefault());
		values.put("lastModifiedTime", System.currentTimeMillis());
		// savePassword and user are copied into properties here so that a later composeProperties
		// call carries them into the stored text.
		properties.put("savePassword",isSavePassword());
		properties.put("user", getUserName());
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Returns this same object, not a copy.
	 */
	public BaseConnection newInstance(){
		return this;
	}
	
	/**
	 * Case-insensitive: "true" and "yes" give true, and any other string gives false; value must
	 * not be null.
	 */
	public boolean getBooleanValue(String value) {
		boolean bool = false;
		
		if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("YES"))
		{
			bool = true;
		}
		
		return bool;
	}
	
	/**
	 * Null gives false; any non-null value other than "false" in any case gives true, so "no" also
	 * yields true.
	 */
	public boolean getBooleanValueLocked(String value) {
		boolean bool = false;
		
		if(value != null && !value.equalsIgnoreCase("false"))
		{
			bool = true;
		}
		
		return bool;
	}
		
	/**
	 * Null gives true; otherwise only "true" in any case gives true, so a missing value counts as
	 * enabled.
	 */
	public boolean getBooleanValueUI(String value) {
		boolean bool = false;
		
		if(value == null || value.equalsIgnoreCase("true"))
		{
			bool = true;
		}
		
		return bool;
	}
	
	public long getId() {
		return this.id;
	}
	
	public String getIsCertificateRequired() {
		return (String) properties.get("isCertificateRequired");
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public String getName() {
		return name;
	}

	/**
	 * Example: "30" gives 30. A missing key passes null to parseInt, whose NumberFormatException
	 * is caught, so the result is 0, as it is for non-numeric text.
	 */
	public int getOfflineStorageTTL() {
		int ttl = 0;
		try {
			ttl = Integer.parseInt(serverSettings.get("offlineStorage.ttl"));
		} catch (NumberFormatException e) {}
		return ttl;
	}

	public HashMap<String, Object> getProperties() {
		return this.properties;
	}

	/**
	 * Read from the password store by this id on every call, not from the Parcel or from
	 * userEnteredPwd.
	 */
	public char[] getPwd() {
		return Utility.getPasswordForConnection(MobiContext.getAppContext(),
				this.id);
	}

	public String getSerializedSession() {
		return serializedSession;
	}

	public HashMap<String, String> getServerSettings() {
		return this.serverSettings;
	}

	public String getSso2CookieQueryBody() {
		return (String) properties.get("sso2CookieQueryBody");
	}
	
	public String getSso2CookieQueryURL() {
		return (String) properties.get("sso2CookieQueryURL");
	}
	
	public String getSsoAuthenticationProperty() {
		return (String) properties.get("ssoAuthentication");
	}
	
	public String getSsoCookieName() {
		return (String) properties.get("ssoCookieName");
	}
	
	public String getSsoFormURL() {
		return (String) properties.get("ssoFormURL");
	}
	
	public String getSsoType() {
		return (String) properties.get("SSOType");
	}
	
	public int getType() {
		return type;
	}

	/**
	 * Returns a new empty array when the field is null or empty, so callers never receive null.
	 */
	public char[] getUserEnteredPwd() {
		if(userEnteredPwd==null){
			return "".toCharArray();
		}else if(userEnteredPwd.length<=0){
			return "".toCharArray();
		}
		return userEnteredPwd;
	}
	
	public String getUserName() {
		return userName;
	}
	
	/**
	 * The feature flags in this group come from the app-wide default settings parser, not from
	 * this connection's own maps.
	 */
	public boolean isAutoUpdateEnabled(Context context){
		DefaultSettingsParser settingsParser = DefaultSettingsParser.getInstance(context);
		boolean isAutoUpdateEnabled = settingsParser.getEffectiveBooleanValue("feature.autoupdate.enabled");
	
		return isAutoUpdateEnabled;
	}
	
	public boolean isBIInboxAutoDownloadEnabled(Context context){
		DefaultSettingsParser settingsParser = DefaultSettingsParser.getInstance(context);
		boolean isBIInboxAutoDownloadEnabled = settingsParser.getEffectiveBooleanValue("feature.autoupdate.bi.inbox.enabled");

		return isBIInboxAutoDownloadEnabled;
	}
	
	public boolean isBasicAuthChallengeReceived() {
		return isBasicAuthChallengeReceived;
	}
	
	public boolean isCertAuthChallengeReceived() {
		return isCertAuthChallengeReceived;
	}

	/**
	 * A missing "default" property parses as false.
	 */
	public boolean isDefault() {
		return Boolean.parseBoolean((String) properties.get("default"));
	}
	
	public boolean isDesignStudioCachingDocListingEnabled(Context context){
		DefaultSettingsParser settingsParser = DefaultSettingsParser.getInstance(context);
		boolean isDesignStudioCachingDocListingEnabled = settingsParser.getEffectiveBooleanValue("feature.designstudio.background.cache.document.listing.enabled");

		return isDesignStudioCachingDocListingEnabled;
	}

	public String isDesignStudioDownloadinBackgroundDocCUID(Context context){
		DefaultSettingsParser settingsParser = DefaultSettingsParser.getInstance(context);
		String docCUID = settingsParser.getEffectiveValue("feature.designstudio.background.cache.document.cuid");
		
		return docCUID;
	}

	public boolean isDesignStudioDownloadinBackgroundEnabled(Context context){
		DefaultSettingsParser settingsParser = DefaultSettingsParser.getInstance(context);
		boolean isDSDownloadingInBackgroundEnabled = settingsParser.getEffectiveBooleanValue("feature.designstudio.background.cache.download.enabled");

		return isDSDownloadingInBackgroundEnabled;
	}

	public boolean isDocumentsAutoUpdateEnabled(Context context){
		DefaultSettingsParser settingsParser = DefaultSettingsParser.getInstance(context);
		boolean isDocumentsAutoUpdateEnabled = settingsParser.getEffectiveBooleanValue("feature.autoupdate.documents.enabled");

		return isDocumentsAutoUpdateEnabled;
	}

	/**
	 * Unlike the other property flags, a missing "isEditable" counts as true.
	 */
	public boolean isEditable() {
		boolean isEditable = true;
		String propValue = (String) properties.get("isEditable");
		if(propValue != null) {
			isEditable = Boolean.parseBoolean(propValue);
		}
		return isEditable;
	}
	
	public boolean isFormAuthChallengeReceived() {
		return isFormAuthChallengeReceived;
	}

	@Override
	public boolean isGetVersionRequired() {
		return false;
	}

	/**
	 * A null settings map or a missing key both count as enabled.
	 */
	public boolean isOfflineStorage() {
		boolean isOfflineStorageEnabled = true;
		if(serverSettings != null) {
			if(serverSettings.get("offlineStorage") != null) {
				isOfflineStorageEnabled = Boolean.parseBoolean(serverSettings.get("offlineStorage"));
			}
		}
		return isOfflineStorageEnabled;
	}

	public boolean isOfflineStoreAppPwd() {
		return Boolean.parseBoolean(serverSettings.get("offlineStorage.appPwd"));
	}

	public boolean isPredefined() {
		return Boolean.parseBoolean((String) properties.get("isPredefined"));
	}

	public boolean isRegistered() {
		return true;
	}

	public boolean isSSO() {
		return Boolean.parseBoolean((String) properties.get("isSSO"));
	}

	public boolean isSavePassword() {
		return savePassword;
	}
	
	/**
	 * Same default-true rule as isOfflineStorage, applied to the server's savePassword setting.
	 */
	public boolean isSavePasswordForMS() {
		boolean isSavePasswordMSEnabled = true;
		if(serverSettings != null) {
			if(serverSettings.get("savePassword") != null) {
				isSavePasswordMSEnabled = Boolean.parseBoolean(serverSettings.get("savePassword"));
			}
		}
		return isSavePasswordMSEnabled;
	}

	/**
	 * The ttl key serves as the sign that server settings have been received.
	 */
	public boolean isServerSettingsAvailable() {
		return (serverSettings != null && serverSettings.get("offlineStorage.ttl") != null);
	}
	
	public boolean isSsoLoginWithCredentials() {
		return ssoLoginWithCredentials;
	}
	
	public boolean isSsoOfflineAccessEnabled() {
		return Boolean.parseBoolean(serverSettings.get("feature.sso.offline.access.enabled"));
	}
	
	public boolean isSubCategoryEnabled(Context context){
		DefaultSettingsParser settingsParser = DefaultSettingsParser.getInstance(context);
		boolean isSubCategoryEnabled = settingsParser.getEffectiveBooleanValue("feature.home.category.nested.enabled");

		return isSubCategoryEnabled;
	}
	
	/**
	 * Reverses composeProperties: it splits on commas, then at the first "=", trimming both sides,
	 * so "user=u1, savePassword=true" puts user→"u1" and savePassword→"true". Any later "=" stays
	 * in the value. Keys already present are overwritten and others are kept.
	 */
	@Override
	public void parseProperties(String properties){
		if(properties!=null){
			String[] propertyValues = properties.split(",");

			for(int i=0;i<propertyValues.length;i++){
				int delimeterIndex = propertyValues[i].indexOf("=");
				String keyValue = propertyValues[i].substring(delimeterIndex+1,propertyValues[i].length()).trim();
				String key = propertyValues[i].substring(0,delimeterIndex).trim();
				this.properties.put(key,keyValue);
			}
		}
	}

	public void saveConnection() {}

	public void setBasicAuthChallengeReceived(boolean isBasicAuthChallengeReceived) {
		this.isBasicAuthChallengeReceived = isBasicAuthChallengeReceived;
	}
	
	public void setCertAuthChallengeReceived(boolean isCertAuthChallengeReceived) {
		this.isCertAuthChallengeReceived = isCertAuthChallengeReceived;
	}
	
	/**
	 * Accepts both the external BOBJ_MOBILE_* names and the internal names for the same entry.
	 * Flag values are normalised through getBooleanValue, so "YES" is stored as "true". Keys not
	 * listed are ignored, and value is cast to String in every branch.
	 */
	public void setConnectionProperties(String key, Object value) {
		if(key.equals("DisplayName") || key.equals("connection_name")) {
			setName((String)value);
		} else if(key.equals("usr")) {
			setUserName((String) value);
		} else if(key.equals("pwd")) {
			setUserEnteredPwd(((String)value).toCharArray());
		} else if(key.equals("savePwd")) {
			setSavePassword(Boolean.valueOf((String) value));
		} else if(key.equals("default")) {
			properties.put("default", Boolean.toString(getBooleanValue((String) value)));
		} else if(key.equals("editable")) {
			properties.put("isEditable", Boolean.toString(getBooleanValue((String) value)));
		} else if(key.equals("BOBJ_MOBILE_SSO_ENABLED") || key.equals("isSSO")) {
			properties.put("isSSO", Boolean.toString(getBooleanValue((String) value)));
		} else if(key.equals("BOBJ_MOBILE_SSO_TYPE") || key.equals("SSOType")) {
			properties.put("SSOType", (String) value);
		} else if(key.equals("BOBJ_MOBILE_CERTIFICATE_REQUIRED_FOR_NETWORK") || key.equals("isCertificateRequired")) {
			properties.put("isCertificateRequired", (String) value);
		} else if(key.equals("BOBJ_MOBILE_SSO_QUERY_URL") || key.equals("sso2CookieQueryURL")) {
			properties.put("sso2CookieQueryURL", (String) value);
		} else if(key.equals("BOBJ_MOBILE_SSO_QUERY_BODY") || key.equals("sso2CookieQueryBody")) {
			properties.put("sso2CookieQueryBody", (String) value);
		} else if(key.equals("BOBJ_MOBILE_SSO_FORM_URL") || key.equals("ssoFormURL")) {
			properties.put("ssoFormURL", (String) value);
		} else if(key.equals("BOBJ_MOBILE_SSO_COOKIE_NAME") || key.equals("ssoCookieName")) {
			properties.put("ssoCookieName", (String) value);
		} else if(key.equals("isPredefined") 
				|| key.equals("mobileServer")
				|| key.equals("supServer")) {
			properties.put(key, (String) value);
		}
	}

	public void setFormAuthChallengeReceived(boolean isFormAuthChallengeReceived) {
		this.isFormAuthChallengeReceived = isFormAuthChallengeReceived;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}

	public void setSerializedSession(String serializedSession) {
		this.serializedSession = serializedSession;
	}

	/**
	 * The map is replaced, not merged. When the server reports savePassword as false, the stored
	 * password for the current id is deleted, so id must already be set.
	 */
	public void setServerSettings(HashMap<String, String> serverSettings) {
		this.serverSettings = serverSettings;
		String offlineStorageSavePwd = this.serverSettings.get("savePassword");
		if(offlineStorageSavePwd != null) {
			boolean savePassword = Boolean.parseBoolean(this.serverSettings.get("savePassword"));
			if(!savePassword) {
				Utility.removePasswordForConnection(MobiContext.getAppContext(), this.id);
			}
		}
	}
	
	public void setSsoLoginWithCredentials(boolean ssoLoginWithCredentials) {
		this.ssoLoginWithCredentials = ssoLoginWithCredentials;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setUserEnteredPwd(char[] userEnteredPwd) {
		if(userEnteredPwd!=null){
			this.userEnteredPwd = userEnteredPwd;
		}else{
			this.userEnteredPwd = "".toCharArray();
		}
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void updateProperty(long connId, String valueToBeUpdated, String oldValue){

	}

	/**
	 * Either reuses the seed already stored for connId, or generates 16 random bytes and stores
	 * their hex form as the new seed. That hex text is the encryption key for every later step.
	 */
	public void updateSeedValue(long connId, char[] userEnteredPwd, boolean randomSeedExisting, boolean appPwdEnabled) {

		ConnectionDbAdapter connectionDbAdapter = new ConnectionDbAdapter(MobiContext.getAppContext());
		String hexRandomKeyString = null;

		if(randomSeedExisting) {
			hexRandomKeyString = connectionDbAdapter.getSeed(connId);
		} else {
			byte[] randomBytes = CryptoUtils.generateRandomBytes(16);
			hexRandomKeyString = CryptoFile.toHex(randomBytes);
			connectionDbAdapter.updateSeed(connId, hexRandomKeyString);
		}
		CryptoFile crptoFile = new CryptoFile(MobiContext.getAppContext());
		try {
			// For type 4098 with an additional user name, the additional auth value is
			// re-encrypted with the seed and the connection's properties are rewritten in the
			// database.
			if(getType() == 4098 && ((SMPConnection) this).getAdditionalUserName() != null)
			{
				((SMPConnection) this).setAdditionalAuthP(crptoFile.encryptInformation(Utility.toCharArray(hexRandomKeyString), ((SMPConnection) this).getAdditionalAuthP()));
				connectionDbAdapter.updateConnectionProperties(connId, this);
			}
			// The hash of the entered password is stored first, whatever the outcome of the
			// decision below about keeping the password itself.
			Utility.setPassHashForConnection(MobiContext.getAppContext(), connId,
					Utility.toCharArray(CryptoUtils.getHash(userEnteredPwd)));
			// The password is cleared from memory and storage unless app password is enabled, or
			// the sup type has bit 0x1000 set, the connection is SSO and its SSO type is
			// SSO2COOKIE; in those cases it is stored encrypted with the seed.
			if((!appPwdEnabled && (((Utility.getSupType(getType()) & 0x1000) != 0x1000 || !isSSO() || !"SSO2COOKIE".equalsIgnoreCase(getSsoType())))))
			{
				setUserEnteredPwd("".toCharArray());
				Utility.updatePasswordForConnection(MobiContext.getAppContext(), connId, "".toCharArray());
			}
			else
			{
				char[] encrypted = crptoFile.encryptInformation(Utility.toCharArray(hexRandomKeyString), userEnteredPwd);
				Utility.updatePasswordForConnection(MobiContext.getAppContext(), connId, encrypted);
			}
		} catch (Exception e) {
			MobiDbUtility.sdmLogger.e(TAG,Arrays.toString(e.getStackTrace()));
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);

		dest.writeInt(this.type);

		dest.writeString(this.name);

		dest.writeString(this.userName);

		// A null fills the password slot so the layout keeps the entry that the reading
		// constructor skips; the password itself is never written.
		String pwd = null;

		dest.writeString(pwd);

		dest.writeSerializable(this.serverSettings);
		

		dest.writeSerializable(this.properties);

	}
}
