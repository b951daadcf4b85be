/*
 * Holds the settings of one type-1 connection (a mobile server URL, a CMS name and an
 * authentication method) and moves them between a database cursor, the shared properties map, a
 * Parcel and incoming connection-property maps. prepareAuthType fills two lookup tables, one from
 * id strings "1" to "4" to method names and one from method names to labels. The constructors,
 * composeConnectionsDetails and setConnectionProperties use these tables to keep authentication
 * and authTypeId in step. The Parcel constructor reads the extra fields in the order writeToParcel
 * writes them, and both touch them only when type is 1. The same fields build a document link and
 * are compared against properties parsed from such a link.
 */
package com.sap.mobi.connections.BOE;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.webkit.URLUtil;

import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.Utility;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class BOEConnection extends BaseConnection {
    /**
     * Always rebuilds a BOEConnection through the Parcel constructor, while arrays are typed as
     * the base class so mixed connection lists can be restored.
     */
    public static final Parcelable.Creator<BaseConnection> CREATOR = new Parcelable.Creator<BaseConnection>() {

        @Override
        public BaseConnection createFromParcel(Parcel source) {
            return new BOEConnection(source);
        }

        @Override
        public BaseConnection[] newArray(int size) {
            return new BaseConnection[size];
        }

    };
    /**
     * Maps method names such as "secLDAP" to the labels shown to the user.
     */
    protected HashMap<String, String> authDisplayNames = new HashMap<String, String>();
    private String LOGGER_TAG = "BOEConnection";
    /**
     * Defaults to 1, which authTypeNames maps to "secEnterprise".
     */
    private int authTypeId = 1;
    /**
     * Keys are strings, so a lookup only succeeds with a String key equal to one of "1" to "4";
     * HashMap.get with a boxed number returns null.
     */
    protected HashMap<String, String> authTypeNames = new HashMap<String, String>();
    private String mobServer;
    private String cms;
    private String authentication;
    private String offlinePwd;

    public BOEConnection() {
        super();
        prepareAuthType();
    }

    /**
     * This path skips the no-argument constructor, so prepareAuthType must run here or the lookup
     * tables would stay empty after unparcelling.
     */
    protected BOEConnection(Parcel source) {
        super(source);
        if (type == 1) {
            mobServer = source.readString();
            cms = source.readString();
            authTypeId = source.readInt();
            prepareAuthType();
            authentication = source.readString();
        }
    }

    /**
     * put overwrites existing keys, so repeated calls leave the same four entries in each table.
     */
    private void prepareAuthType() {
        authTypeNames.put("1", "secEnterprise");
        authTypeNames.put("2", "secLDAP");
        authTypeNames.put("3", "secWinAD");
        authTypeNames.put("4", "secSAPR3");

        authDisplayNames.put("secEnterprise", "Enterprise");
        authDisplayNames.put("secLDAP", "LDAP");
        authDisplayNames.put("secWinAD", "Windows AD");
        authDisplayNames.put("secSAPR3", "SAP R3");

    }

    protected String getServerUrl() {
        return getMobServer();
    }

    /**
     * Example: cms "host:6400" with no method set gives "cms=host:6400&authType=secEnterprise"; a
     * null cms is appended as the text "null".
     */
    protected String buildAuthQueryString() {
        String auth = getAuthentication();
        return "cms=" + getCms() + "&authType=" + (auth == null ? "secEnterprise" : auth);
    }

    protected String getConnectionTypeName() {
        return "BOEConnection";
    }

    @Override
    public BOEConnection composeConnectionsDetails(Cursor cursor, long id) {
        super.composeConnectionsDetails(cursor, id);
        parseProperties(cursor.getString(cursor.getColumnIndexOrThrow("properties")));
        setMobServer((String) properties.get("mobileServer"));
        setCms((String) properties.get("cms"));
        String authName = authTypeNames.get(properties.get("authTypeId"));

        // For type 1 the method name is always replaced, even by null; authTypeId changes only
        // when the stored id maps to a known name, so an unknown id keeps the old id while
        // authentication becomes null.
        if (this.getType() == 1) {
            setAuthentication(authName);
            if (authName != null) {
                // String.valueOf lets the parse work whether the stored id is a String or a boxed
                // number.
                setAuthTypeId(Integer.parseInt(String.valueOf(properties.get("authTypeId"))));
            }
        }
        return this;
    }

    @Override
    public void createContentValues(ContentValues initialValues) {
        super.createContentValues(initialValues);

        // Writes the same three keys that composeConnectionsDetails reads back, and only for type
        // 1.
        if (this.getType() == 1) {
            properties.put("mobileServer", getMobServer());
            properties.put("cms", getCms());
            properties.put("authTypeId", getAuthTypeId());
        }

    }

    public String getAuthTypeDislayName(String key) {
        return authDisplayNames.get(key);
    }

    public int getAuthTypeId() {
        return authTypeId;
    }

    /**
     * Resolves in two steps, for example "3" to "secWinAD" to "Windows AD"; an unknown id returns
     * the method name "secEnterprise", not a label.
     */
    public String getAuthTypeName(String key) {
        String conKey = authTypeNames.get(key);
        String value = authDisplayNames.get(conKey);
        return (value == null) ? "secEnterprise" : value;
    }

    public String getAuthentication() {
        return authentication;
    }

    public String getCms() {
        return cms;
    }

    public String getConnectionTypeAgnosticSAPBIUrlForDocument(SDMLogger logger) {
        String url = null;
        try {
            // Only the connection name is URL-encoded as UTF-8; the server URL and type name are
            // appended unchanged.
            url = "http://sapbi/OpenDoc/" + "?connection_name=" + URLEncoder.encode(this.getName(), "UTF-8")
                    + "&server_url=" + this.getServerUrl() + "&ConnectionType=" + this.getConnectionTypeName();
        } catch (UnsupportedEncodingException e) {
            // On this failure url stays null and is returned as null.
            logger.e(LOGGER_TAG, "UnsupportedEncodingException found\n" + e);
        }

        return url;
    }

    public String getDocumentAgnosticSAPBIUrlForDocument(SDMLogger logger) {
        // If the base link was null, string concatenation yields text that starts with "null&".
        return getConnectionTypeAgnosticSAPBIUrlForDocument(logger) + "&" + buildAuthQueryString();
    }

    public String getInternalVersion() {
        return serverSettings.get("internalVersion");
    }

    public String getMobServer() {
        return mobServer;
    }

    public String getOfflinePwd() {
        return offlinePwd;
    }

    @Override
    public boolean haveSamePropertiesWith(HashMap<String, String> urlProperties) {
        Iterator<String> urlPropertiesIt = urlProperties.keySet().iterator();
        while (urlPropertiesIt.hasNext()) {
            String key = urlPropertiesIt.next();
            String value = urlProperties.get(key);
            if (key.equals("server_url") && !mobServer.equals(value)) {
                return false;
            }
            if (key.equals("cms") && !cms.equals(value)) {
                return false;
            }
            if (key.equals("authType") && !authentication.equals(value)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean haveSamePropertiesWithConnections(HashMap<String, String> urlProperties,
            HashMap<String, String> properties) {
        Iterator<String> urlPropertiesIt;
        if (properties != null) {
            urlPropertiesIt = urlProperties.keySet().iterator();
            String secondaryCMS = properties.get("cms");
            String secondaryServerURL = properties.get("server_url");
            String secondaryAuthType = properties.get("authType");
            while (urlPropertiesIt.hasNext()) {
                String key = urlPropertiesIt.next();
                String value = urlProperties.get(key);
                if (key.equals("server_url")
                        && !(secondaryServerURL == null ? value == null : secondaryServerURL.equals(value))) {
                    return false;
                }
                if (key.equals("cms") && !(secondaryCMS == null ? value == null : secondaryCMS.equals(value))) {
                    return false;
                }
                if (key.equals("authType")
                        && !(secondaryAuthType == null ? value == null : secondaryAuthType.equals(value))) {
                    return false;
                }
            }
            return true;
        } else {
            return this.haveSamePropertiesWith(urlProperties);
        }
    }

    /**
     * The lock and UI flags are stored as strings under short keys by setConnectionProperties and
     * turned into booleans by the base-class helpers.
     */
    public boolean isAuthTypeLocked() {
        return getBooleanValueLocked((String) properties.get("authLock"));
    }

    public boolean isCmsLocked() {
        return getBooleanValueLocked((String) properties.get("cmsLock"));
    }

    @Override
    public boolean isGetVersionRequired() {
        return true;
    }

    public boolean isHttpConnection() {
        return (getMobServer() == null) ? false : URLUtil.isHttpUrl(getMobServer());
    }

    public boolean isMobServerLocked() {
        return getBooleanValueLocked((String) properties.get("msLock"));
    }

    /**
     * Example: product 14.0 patch 5 gives false, 14.1 patch 2 gives true and 14.2 with any patch
     * gives true, unless offline mode or the feature setting has already returned false.
     */
    public boolean isReportByReportDownloadEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean forceLoad = prefs.getBoolean("work_offline", false);
        if (forceLoad)
            return false;
        if (!DefaultSettingsParser.getInstance(context.getApplicationContext()).getEffectiveBooleanValue(
                "feature.webi.view." + "report.by.report")) {
            return false;
        }
        Double bpmMajorVersion = Utility.getProductMajorVersion(context);
        int bpmpatchVersion = Utility.getProductPatchVersion(context);
        // Supported from 14.0 patch 6, 14.1 patch 2 and any later major version
        if ((bpmMajorVersion == 14.0 && (bpmpatchVersion >= 6))
                || ((bpmMajorVersion == 14.1) && (bpmpatchVersion >= 2)) || (bpmMajorVersion > 14.1)) {
            return true;
        }
        return false;
    }

    public boolean isShowAuthType() {
        return getBooleanValueUI((String) properties.get("authUi"));
    }

    public boolean isShowCms() {
        return getBooleanValueUI((String) properties.get("cmsUi"));
    }

    public boolean isShowMobServer() {
        return getBooleanValueUI((String) properties.get("msUi"));
    }

    public void setAuthTypeId(int authTypeId) {
        this.authTypeId = authTypeId;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public void setCms(String cms) {
        this.cms = cms;
    }

    @Override
    public void setConnectionProperties(HashMap connProperties) {
        // The type is set to 1 before any key is applied so that parcelling and storage include
        // the extra fields. Each key also goes to the base class; long names match exactly, while
        // the short link names (server_url, cms, authType) match in any case.
        setType(1);
        Set<String> keys = connProperties.keySet();
        for (String key : keys) {
            Object value = connProperties.get(key);
            super.setConnectionProperties(key, value);
            if (key.equals("BOBJ_MOBILE_URL") || key.equalsIgnoreCase("server_url")) {
                setMobServer((String) value);
            } else if (key.equals("BOBJ_MOBILE_URL_LOCKED")) {
                this.properties.put("msLock", (String) value);
            } else if (key.equals("BOBJ_MOBILE_URL_UI")) {
                this.properties.put("msUi", (String) value);
            } else if (key.equals("BOBJ_MOBILE_CMS") || key.equalsIgnoreCase("cms")) {
                setCms((String) value);
            } else if (key.equals("BOBJ_MOBILE_CMS_LOCKED")) {
                this.properties.put("cmsLock", (String) value);
            } else if (key.equals("BOBJ_MOBILE_CMS_UI")) {
                this.properties.put("cmsUi", (String) value);
            } else if (key.equals("BOBJ_MOBILE_AUTH_METHOD") || key.equalsIgnoreCase("authType")) {
                // authentication keeps the raw text, while the id comes from a case-insensitive
                // reverse lookup; a name that matches none leaves authTypeId unchanged.
                String stringValue = (String) value;
                setAuthentication(stringValue);
                Set<String> keys1 = authTypeNames.keySet();
                for (String id : keys1) {
                    if (authTypeNames.get(id).equalsIgnoreCase(stringValue)) {
                        setAuthTypeId(Integer.parseInt(id));
                    }
                }
            } else if (key.equals("BOBJ_MOBILE_AUTH_METHOD_LOCKED")) {
                this.properties.put("authLock", (String) value);
            } else if (key.equals("BOBJ_MOBILE_AUTH_METHOD_UI")) {
                this.properties.put("authUi", (String) value);
            }
        }
    }

    public void setMobServer(String mobServer) {
        this.mobServer = mobServer;
    }

    public void setOfflinePwd(String offlinePwd) {
        this.offlinePwd = offlinePwd;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        if (type == 1) {
            dest.writeString(mobServer);
            dest.writeString(cms);
            dest.writeInt(authTypeId);
            dest.writeString(authentication);
        }

    }

}
