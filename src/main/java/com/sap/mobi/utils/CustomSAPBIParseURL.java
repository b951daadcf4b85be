/*
 * Turns an http or sapbi link into connection settings, prompt selections and an action code,
 * which callers then read back through the getters. parseURL picks the action from the http path
 * or the sapbi host, then walks the query string. Keys ending in _Prev or _New go to two separate
 * maps, a prompt parameter is decoded and handed to parsePrompt, ConnectionType is resolved
 * against the application's connection metadata, and everything else lands in props. The three
 * maps and connectionAction keep their contents across parseURL calls; only the prompt list is
 * cleared at the start of each call with a non-empty URL.
 */
package com.sap.mobi.utils;

import android.content.Context;
import android.net.UrlQuerySanitizer;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.ConnectionMetaData;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.logger.SDMLogger;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CustomSAPBIParseURL {
    private String TAG = "CustomSAPBIParseURL";
    /**
     * Holds the decoded plain query parameters under their mapped keys, plus the derived
     * connection_type, connection_type_string and lsS entries; a later duplicate key overwrites an
     * earlier one.
     */
    private HashMap<String, String> props = new HashMap<String, String>();
    /**
     * Values of keys ending in _Prev, stored under the mapped name or under the key with the
     * suffix cut off, e.g. Port_Prev is stored as Port.
     */
    private HashMap<String, String> modifiedPrevProps = new HashMap<String, String>();
    private HashMap<String, String> modifiedNewProps = new HashMap<String, String>();
    private ArrayList<PromptValue> promptValues = new ArrayList<PromptValue>();
    /**
     * Action code from the last URL whose path or host matched a keyword, 1 to 5 as listed on
     * setConnectionAction. It is 0 until then and is not reset when a later URL matches no
     * keyword.
     */
    private int connectionAction;


    /**
     * Maps the keys of old/previous and new connection properties to the
     * common connection property keys.
     *
     * @param key
     * @return the mapped key, or the given key if no mapping applies
     */
    private String mapOldNewKeys(String key) {
        /**
         * 1. Connection name 2. Server Url 3. CMS System 4. Type
         */
        if (key.equals("ConnectionName_Prev") || key.equals("ConnectionName_New")) {
            key = "connection_name";
        } else if (key.equals("ServerUrl_Prev") || key.equals("ServerUrl_New")
                || key.equalsIgnoreCase("server_url")) {
            key = "server_url";
        } else if (key.equals("CMS_Prev") || key.equals("CMS_New")
                || key.equalsIgnoreCase("cms")) {
            key = "cms";
        } else if (key.equalsIgnoreCase("Type")) {
            // Type is matched in any case and stored under the exact key Type, which is where
            // getType looks.
            key = "Type";
        }
        // Any other key comes back unchanged, so callers cut a remaining _Prev or _New suffix
        // themselves.
        return key;

    }

    public String getAuthType() {
        return props.get("authType");
    }

    public int getConnectionAction() {
        return connectionAction;
    }

    public String getConnectionName() {
        return props.get("connection_name");
    }

    public int getConnectionType() {
        int ret = 0;
        try {
            // parseInt throws NumberFormatException for a missing (null) or non-numeric value, so
            // both give 0, the same code stored for ConnectionType=ALL.
            ret = Integer.parseInt(props.get("connection_type"));
        } catch (NumberFormatException ex) {
        }
        return ret;
    }

    public String getConnectionTypeString() {
        return props.get("connection_type_string");
    }

    public String getFlashVariables() {
        // The joined lsS parameters built at the end of parseURL, or null when the URL carried
        // none.
        return props.get("lsS");
    }

    public String getIsInstance() {
        return props.get("isInstance");
    }

    public HashMap<String, String> getModifiedNewProps() {
        return modifiedNewProps;
    }

    public HashMap<String, String> getModifiedPrevProps() {
        return modifiedPrevProps;
    }

    public ArrayList<PromptValue> getPromptValues() {
        return promptValues;
    }

    public HashMap<String, String> getProps() {
        return props;
    }

    public String getReportIndex() {
        return props.get("reportIndex");
    }

    public String getReportPageNumber() {
        return props.get("reportPageNumber");
    }

    public String getReportPartKey() {
        return props.get("reportPartKey");
    }

    public String getSectionPathName() {
        return props.get("sectionPathByName");
    }

    public String getType() {
        return props.get("Type");
    }

    public String getiDocId() {
        return props.get("iDocID");
    }

    public String getsRefresh() {
        return props.get("isRefresh");
    }

    public String getsUpdate() {
        return props.get("isUpdate");
    }

    /**
     * This method can handle composite type prompts as well
     */
    public void parsePrompt(String prompt) {
        // Worked trace: "[P1]=[A],[B]_ls[P2]=[C]" gives prompt P1 with values A and B; the loop
        // then resumes at "ls[P2]=[C]" and gives P2 with value C.
        if (prompt != null) {
            do {
                // When no "[" is left, remaining stays null and the loop ends.
                int firstPos = prompt.indexOf("[");
                String remaining = null;
                if (firstPos > -1) {
                    // lastPos and equalTo are the first "]" and "=" in the remaining text, so each
                    // prompt must be written as [id]= before any other bracket or equals sign.
                    int lastPos = prompt.indexOf("]");
                    String promptId = prompt.substring(firstPos + 1, lastPos);
                    int equalTo = prompt.indexOf("=");
                    // Without "=", nothing is added and the loop stops.
                    if (equalTo > -1) {
                        // everything after "=", including further prompts
                        String rest = prompt.substring(equalTo + 1);
                        // The value runs up to the next "_ls" marker, or to the end of the text
                        // for the last prompt.
                        int lsPos = rest.indexOf("_ls");
                        String value;
                        if (lsPos == -1) {
                            value = rest.substring(0);
                        } else {
                            value = rest.substring(0, lsPos);
                        }
                        PromptValue promptValue = new PromptValue();
                        promptValue.setPromptId(promptId);
                        // A comma makes the prompt composite: each comma-separated piece, stripped
                        // of brackets, becomes one selected value.
                        if (value.indexOf(",") != -1) {
                            String[] prompt_composite = value.split(",");
                            for (String s : prompt_composite) {
                                String promptvalue_comp = s.replaceAll("\\[", "")
                                        .replaceAll("\\]", "");
                                promptValue.getSelectedValues().add(promptvalue_comp);
                            }
                        } else {
                            value = value.replaceAll("\\[", "").replaceAll("\\]", "");
                            // A single empty value such as "[P1]=" or "[P1]=[]" still adds the
                            // prompt, but with no selected values.
                            if (!value.equals("")) {
                                promptValue.getSelectedValues().add(value);
                            }
                        }
                        // Appends to the shared list; parseURL clears it first, but a direct call
                        // adds to the earlier results.
                        getPromptValues().add(promptValue);
                        // Resumes after the "_" of the "_ls" that ended this value. The leftover "ls" prefix is skipped
                        // by the next search for "[".
                        if (lsPos > -1) {
                            remaining = rest.substring(lsPos + 1);
                        }
                    }
                }
                prompt = remaining;
            } while (prompt != null && prompt.length() > 0);
        }
    }
    /**
     * For http:// and sapbi:// URLs, checks the path (http) or host (sapbi)
     * for one of: addconnection | deleteconnection | modifyconnection |
     * modifyappsecpolicy | opendoc. All query parameters are then turned into
     * connection properties and stored in the props, previous props or new
     * props maps.
     *
     * @param url
     * @param context
     */
    public void parseURL(String url, Context context) {

        boolean isHTTP;
        boolean isSAPBI;

        try {
            if (url != null && !url.isEmpty()) {
                promptValues.clear();
                URI uri = new URI(url);
                // The scheme comparison is exact and case-sensitive, so https or HTTP links set no
                // action, though their query is still parsed.
                isHTTP = (uri.getScheme() != null && uri.getScheme().equals("http") ? uri.getScheme().equals("http") : false);
                isSAPBI = (uri.getScheme() != null && uri.getScheme().equals("sapbi") ? uri.getScheme().equals("sapbi") : false);

                String uriPath;
                String uriHost;
                if (uri.getPath() != null) {
                    uriPath = uri.getPath();
                } else {
                    uriPath = "";
                }

                if (uri.getHost() != null) {
                    uriHost = uri.getHost();
                } else {
                    uriHost = "";
                }

                if ((isHTTP && uriPath.toLowerCase(Locale.ENGLISH).contains("addconnection")) || (isSAPBI && uriHost.toLowerCase(Locale.ENGLISH).contains("addconnection"))) {
                    setConnectionAction(1);
                } else if ((isHTTP && uriPath.toLowerCase(Locale.ENGLISH).contains("deleteconnection")) || (isSAPBI && uriHost.toLowerCase(Locale.ENGLISH).contains("deleteconnection"))) {
                    setConnectionAction(2);
                } else if ((isHTTP && uriPath.toLowerCase(Locale.ENGLISH).contains("modifyconnection")) || (isSAPBI && uriHost.toLowerCase(Locale.ENGLISH).contains("modifyconnection"))) {
                    setConnectionAction(3);
                } else if ((isHTTP && uriPath.toLowerCase(Locale.ENGLISH).contains("modifyappsecpolicy")) || (isSAPBI && uriHost.toLowerCase(Locale.ENGLISH).contains("modifyappsecpolicy"))) {
                    setConnectionAction(4);
                } else if ((isHTTP && uriPath.toLowerCase(Locale.ENGLISH).contains("opendoc")) || (isSAPBI && uriHost.toLowerCase(Locale.ENGLISH).contains("opendoc"))) {
                    setConnectionAction(5);
                }

                // getRawQuery keeps the percent escapes, so each branch below decodes values
                // itself; keys are never decoded.
                String rawQuery = uri.getRawQuery();
                String lsQueries = null;
                if (rawQuery != null && !rawQuery.isEmpty()) {
                    /*
                     * The raw query string is percent-encoded.
                     */
                    String[] queryPairs = rawQuery.split("&");
                    int size = queryPairs.length;
                    for (int i = 0; i < size; i++) {
                        String queryElem = queryPairs[i];
                        String value = null;
                        int eqIndex = queryElem.indexOf("=");
                        // Pairs without "=" are skipped.
                        if (eqIndex >= 0) {
                            String key = queryElem.substring(0, eqIndex);
                            value = queryElem.substring(eqIndex + 1);
                            if (key.endsWith("_Prev")) {
                                key = mapOldNewKeys(key);
                                if (key.endsWith("_Prev")) {
                                    key = key.substring(0, key.indexOf("_Prev"));
                                }
                                // Decoding twice handles doubly encoded values, e.g. %2520 becomes
                                // %20 and then a space; a plus sign also becomes a space.
                                modifiedPrevProps.put(key, URLDecoder.decode(URLDecoder.decode(value, "UTF-8"), "UTF-8"));
                            } else if (key.endsWith("_New")) {
                                key = mapOldNewKeys(key);
                                if (key.endsWith("_New")) {
                                    key = key.substring(0, key.indexOf("_New"));
                                }
                                modifiedNewProps.put(key, URLDecoder.decode(URLDecoder.decode(value, "UTF-8"), "UTF-8"));
                            } else if (key.equals("prompt") && value != null && value.length() > 0) {
                                // The prompt value is unescaped first by the sanitizer and then by
                                // URLDecoder, before parsePrompt splits it.
                                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                                value = sanitizer.unescape(value);
                                value = URLDecoder.decode(value, "UTF-8");
                                parsePrompt(value);
                            } else if (key.equals("ConnectionType")) {
                                // The type name as given is kept as connection_type_string, and
                                // connection_type is filled in below with the numeric code.
                                props.put("connection_type_string", value);
                                if (value != null) {
                                    if (value.equals("ALL")) {
                                        props.put("connection_type", Integer.toString(0));
                                        // ALL maps to code 0 and skips both the metadata lookup
                                        // and the lsS step for this pair.
                                        continue;
                                    }
                                    if (value.equals("SUPConnection")) {
                                        // The alias SUPConnection is stored and looked up as
                                        // BOESUPConnection.
                                        value = "BOESUPConnection";
                                        props.put("connection_type_string", "BOESUPConnection");
                                    }
                                }
                                // The Context must be the MobiContext application object, or the
                                // cast throws. If no metadata entry has a matching type string,
                                // connection_type keeps its earlier value or stays absent.
                                MobiContext appcontext = ((MobiContext) context);
                                for (ConnectionMetaData connMeta : appcontext
                                        .getConTypeMetaData()) {
                                    if (value.equals(connMeta.getTypeString())) {
                                        props.put("connection_type",
                                                Integer.toString(connMeta.getType()));
                                        break;
                                    }
                                }
                            } else {
                                key = mapOldNewKeys(key);
                                String decodedValue = URLDecoder.decode(URLDecoder.decode(value, "UTF-8"), "UTF-8");
                                if (key.equalsIgnoreCase("server_url")) {
                                    if (!decodedValue.toLowerCase(Locale.ENGLISH).contains("http://") && !decodedValue.toLowerCase(Locale.ENGLISH).contains("https://"))
                                        decodedValue = "http://" + decodedValue;
                                }
                                props.put(key, decodedValue);
                            }
                            /**
                             * Append "key=value" with the lsS delimiters
                             * removed, separating entries with "&".
                             */
                            if (key.contains("lsS")) {
                                String[] s = (key + "=" + value).split("lsS");
                                // The first entry starts the string, and each later one is
                                // preceded by "&".
                                lsQueries = ((lsQueries != null) ? lsQueries + "&" : "");
                                for (int j = 0; j < s.length; j++) {
                                    lsQueries += s[j];
                                }
                            }
                        }
                    }
                    // Stored only when at least one lsS parameter was seen; it is read back
                    // through getFlashVariables.
                    if (lsQueries != null && (lsQueries.length() > 0)) {
                        props.put("lsS", lsQueries);
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            SDMLogger.getInstance(context).e(TAG, ex.getLocalizedMessage());
        } catch (URISyntaxException ex) {
            SDMLogger.getInstance(context).e(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Set connection action (add: 1, delete: 2, modify: 3, modify app
     * security policy: 4, open document: 5)
     *
     * @param values
     */
    public void setConnectionAction(int values) {
        connectionAction = values;
    }
}
