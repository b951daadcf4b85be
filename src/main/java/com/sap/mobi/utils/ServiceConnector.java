/*
 * Sends requests to report servers and keeps the outcome in a ServerResponse that callers read
 * afterwards with getServerResponse. A shared instance sits in a static field: each getInstance
 * overload builds a new one when none exists or when fromSettings is true. Every getInstance call
 * also overwrites static state (credentials, client key manager, request flags, and the connection
 * details read from MobiContext), so that state belongs to whichever caller came last.
 * postDataToMobServer and postDataToLumiraServer run HttpURLConnection on the calling thread,
 * follow redirects by hand and turn HTML, 401 and 307 answers into setHTMLMessage hints.
 * postDataThrouSMP hands the request to an SDM request manager and blocks on lockObject until
 * onSuccess or onError wakes it and posts message 26 or 27 to the handler. A static cookie list
 * collects Set-Cookie values, is copied into MobiContext, and is sent back as Cookie headers on
 * later requests.
 */
package com.sap.mobi.utils;

import android.content.Context;
import android.os.Handler;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.LUMIRA.PhotonConnection;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sap.mobi.data.model.ErrorObject;
import com.sap.mobi.data.model.ServerResponse;
import com.sap.mobi.jam.HttpMethod;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.sdmconnectivity.HttpsTrustManager;
import com.sap.mobile.lib.sdmconnectivity.ISDMNetListener;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequestManager;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequestStateElement;
import com.sap.mobile.lib.sdmconnectivity.ISDMResponse;
import com.sap.mobile.lib.sdmconnectivity.SDMBaseRequest;
import com.sap.mobile.lib.sdmconnectivity.SDMConnectivityParameters;
import com.sap.mobile.lib.sdmconnectivity.SDMHttpChannelListeners;
import com.sap.mobile.lib.sdmconnectivity.SDMRequestManager;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;

/**
 * This class lets you:<br/>
 * 1) Connect to JSP servlet <br/>
 * 2) Get an instance of a servlet connection <br/>
 * 3) Set cookie information <br/>
 * 4) Send data Request to the server <br/>
 * 5) Get the response from the server <br/>
 * 6) Check whether the host is trusted <br/>
 * 7) Add cookies received from server to the Cookie Manager <br/>
 * 8) get the instance of the requested server <br/>
 * 9) Get the URL Request <br/>
 * 10) Add cookies to the cookie manager and cookies used in future
 */
public class ServiceConnector implements ISDMNetListener, SDMHttpChannelListeners.IMutualSSLChallengeListener,
        SDMHttpChannelListeners.ISSLChallengeListener
{
    
    /**
     * Counts requests only while the performance flag is on. The count is appended to the interval
     * name so each request gets its own key: step "3" and count 5 give "HttpRequest35". Nothing
     * here resets it.
     */
    public static int reqCountForPerf = 0;
    /**
     * Set by getInstance when XCsession is true. It makes makeRequest add the handler query and
     * write the body as raw bytes. A 200 response or either SDM callback sets it back to false, so
     * it lasts for one request.
     */
    private static boolean XC = false;
    /**
     * Set when getInstance receives a PDF API name. It appends pdfRequest to the servlet URL and
     * keeps makeRequest from adding the other handler query. It is cleared together with XC.
     */
    private static boolean PDF = false;
    /**
     * Appended to the servlet URL exactly as given, so it has to carry its own "?" or "&"
     * separators.
     */
    private static String pdfRequest;
    /**
     * One-shot switch: while it is 1, the next request loads its cookies from MobiContext (or from
     * CookieManager in makeRequest) and then resets it to 0.
     */
    private static int formBased=0;
    private String TAG = "ServiceConnector";
    /**
     * The shared instance handed out by every getInstance overload. The public constructors do not
     * store into it.
     */
    private static ServiceConnector servConn;
    /**
     * Static, so the latest constructor or two-argument getInstance call decides which context all
     * instances use for resources, MobiContext and cookies.
     */
    private static Context mContext;
    /**
     * Full Set-Cookie strings, attributes included. getInstance replaces the list with an empty
     * one whenever it builds a new instance, and setCookie and clearCookies replace the reference.
     */
    private static List<String> cookies = new ArrayList<String>();
    /**
     * Writer for request bodies only while XC or PDF is set; makeRequest uses an
     * OutputStreamWriter otherwise.
     */
    private DataOutputStream outStream;
    /**
     * Each failure path sets a message here that matches the text placed in serverResponse.
     */
    private ErrorObject errorObject = new ErrorObject();
    /**
     * Monitor shared by postDataThrouSMP, which waits on it, and by the two SDM callbacks, which
     * call notifyAll on it.
     */
    private Object lockObject = new Object();
    /**
     * Receives 26 on success or 27 on error from the SDM path. The direct HTTP methods set it to
     * null because they report only through serverResponse.
     */
    private Handler threadHanlder;
    /**
     * Built lazily on the first SMP request. Its credentials and preferences stay fixed for the
     * life of this instance.
     */
    private ISDMRequestManager requestManager;
    /**
     * Starts true; while false, the isServerTrusted callback rejects every chain before any trust
     * manager runs.
     */
    private boolean isServerTrusted = true;
    private static SDMLogger sdmLogger;
    private static BaseConnection connectionDetails;
    /**
     * The connection currently in use. The redirect loops replace it at each hop, so once a post
     * returns it refers to the last hop.
     */
    private HttpURLConnection urlconnection = null;
    private String contentType;
    private URL url;
    /**
     * The URL actually requested. The hint messages and the WebView cookies are keyed on it after
     * the URLs are built.
     */
    private String mobServer;
    /**
     * Replaced at the start of every request and in every SDM callback, so getServerResponse
     * returns only the latest outcome.
     */
    private ServerResponse serverResponse;
    /**
     * Static credentials sent as Basic auth. A new value from a getInstance overload or a
     * constructor replaces them for every instance.
     */
    private static String basicAuthUsername;
    private static char[] basicAuthPassword;
    private boolean isTrustAllCerts = false;
    /**
     * Written by the trust manager wrapper that checkHostTrusted installs: true after the
     * certificate chain passed and false after it failed. The SSL and IO catch blocks use it to
     * choose the "cert" hint.
     */
    private boolean serverTrusted = false;
    /**
     * When set, https connections get a TLS context that presents this key manager and uses the
     * default trust, and the custom hostname verifier is not installed. When null,
     * checkHostTrusted and certHostnameVerifier are installed instead.
     */
    private static KeyManager keyManagerfromLoginThread;
    private static boolean certificateAvailable = false;
    /**
     * Picks the branch in postDataToMobServer. When true, the request string is itself the full
     * URL and no body is written.
     */
    private boolean preconfig;
    
    /**
     * In the SMP path it adds the metadata handler query to the servlet URL; getInstance sets it
     * only to true.
     */
    private static boolean isLumxInstance;
    
    
    /**
     * This is a callback method for each Request made using the SDMRequestManager API
     */
    @Override
    public boolean isServerTrusted(X509Certificate[] certificate) {
        // Rejects at once when the gate is off or the chain is empty, before any trust manager is
        // built.
        if (!isServerTrusted || certificate == null || certificate.length == 0) {
            return false;
        }
        try {
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            // Only the first X509TrustManager decides. checkServerTrusted throws when the chain
            // fails, and that path ends in the catch and returns false.
            for (TrustManager trustManager : tmf.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    ((X509TrustManager) trustManager).checkServerTrusted(certificate,
                            certificate[0].getPublicKey().getAlgorithm());
                    return true;
                }
            }
        } catch (Exception e) {
            sdmLogger.e(TAG, "Server certificate not trusted: " + e);
        }
        return false;
    }
    
    /**
     * Accepts the host when any subject alternative name matches it. Otherwise it tries each CN in
     * the leaf's subject DN. Matching goes through validateHostname, and every exception yields
     * false.
     */
    static final HostnameVerifier certHostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            boolean bResult = false;
            try {
                // Index 0 of the peer chain is the server's own certificate.
                X509Certificate certificate = (X509Certificate) session.getPeerCertificates()[0];
                List<String> names;
                Collection<List<?>> alternativeNames = certificate.getSubjectAlternativeNames();
                // Each alternative-name entry is a list of [type, value], so index 1 is the value;
                // entry types are not filtered. The first match returns true.
                if (alternativeNames != null)
                    for (List<?> item : alternativeNames) {
                        names = (List<String>) item;
                        if (validateHostname(hostname, names.get(1)))
                            return true;
                    }
                // The DN is split on commas and then on "=". Only pairs whose key is exactly "CN"
                // are tested, and the loop stops at the first one that matches.
                String[] names2 = certificate.getSubjectDN().getName().split(",");
                for (String pair : names2) {
                    String[] temp = pair.split("=");
                    if (temp.length > 1 && temp[0].equals("CN"))
                        bResult = validateHostname(hostname, temp[1]);
                    if (bResult)
                        break;
                }
            } catch (SSLPeerUnverifiedException e) {
                sdmLogger.e("SSLPeerUnverifiedException", Arrays.toString(e.getStackTrace()));
            } catch (Exception e) {
                sdmLogger.e("Exception", Arrays.toString(e.getStackTrace()));
            }
            return bResult;
        }
    };
    
    
    /**
     * A case-insensitive exact match wins at once. Otherwise both names need the same number of
     * dot-separated labels, every label after the first must match, and the first label is matched
     * as a pattern. Example: cert "*.b.c" against host "a.b.c" has three labels each, "b" and "c"
     * are equal, and "*" becomes ".*", which matches "a", so the result is true. Host "x.a.b.c"
     * has four labels and fails.
     */
    private static boolean validateHostname(String hostname, String certName) {
        if (hostname.equalsIgnoreCase(certName)) return true;
        
        String[] hostParts = certName.split("\\.");
        String[] hostToConnect = hostname.split("\\.");
        boolean valid = false;
        
        // When the label counts differ, valid stays false, so "*.b.c" never matches "b.c" or
        // "x.y.b.c".
        if (hostParts.length == hostToConnect.length) {
            for (int i = 1; i < hostParts.length; i++) {
                if (!hostToConnect[i].equalsIgnoreCase(hostParts[i])) {
                    return false;
                }
            }
            
            // a leading wildcard label matches any first label of the host
            String p = hostParts[0].replaceFirst("[*]", ".*");
            Pattern pattern;
            try {
                // Only the first "*" becomes ".*", so a cert label "w*" turns into "w.*" and
                // matches "www". A label that does not compile leaves the result false.
                pattern = Pattern.compile(p, Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(hostToConnect[0]);
                valid = matcher.matches();
            } catch (PatternSyntaxException e) {}
            
        }
        return valid;
    }
    
    
    /**
     * Replaces the static credentials on every call, not only when a new instance is built.
     * Connection details are reloaded from MobiContext each time.
     */
    public static ServiceConnector getInstance(Context context, boolean fromSettings,String username,char[] password) {
        if (servConn == null || (fromSettings)) {
            servConn = new ServiceConnector(context);
            // A new instance starts with no cookies, so a settings change also drops the session
            // cookies.
            cookies = new ArrayList<String>();
            sdmLogger = SDMLogger.getInstance(context);
        }
        
        basicAuthUsername = username;
        basicAuthPassword = password;
        connectionDetails = ((MobiContext) mContext.getApplicationContext()).getConnDtl();
        return servConn;
    }
    
    /**
     * This overload also clears the client key manager when it rebuilds. Connection details are
     * read through the previously stored context before mContext is replaced with the argument.
     */
    public static ServiceConnector getInstance(Context context, boolean fromSettings) {
        if (servConn == null || (fromSettings)) {
            servConn = new ServiceConnector(context);
            cookies = new ArrayList<String>();
            sdmLogger = SDMLogger.getInstance(context);
            keyManagerfromLoginThread = null;
        }
        
        connectionDetails = ((MobiContext) mContext.getApplicationContext()).getConnDtl();
        mContext = context;
        return servConn;
    }
    
    /**
     * Stores the key manager and the certificate flag on every call, even a null key manager,
     * which sends later https requests back to checkHostTrusted.
     */
    public static ServiceConnector getInstance(Context context, boolean fromSettings,KeyManager keyManagerfromLoginThread,boolean certificateAvailable) {
        if (servConn == null || (fromSettings)) {
            servConn = new ServiceConnector(context);
            cookies = new ArrayList<String>();
            sdmLogger = SDMLogger.getInstance(context);
            
        }
        
        ServiceConnector.keyManagerfromLoginThread = keyManagerfromLoginThread;
        connectionDetails = ((MobiContext) mContext.getApplicationContext()).getConnDtl();
        ServiceConnector.certificateAvailable = certificateAvailable;
        return servConn;
    }
    
    /**
     * Only sets flags; a false XCsession or a null pdfAPIname leaves earlier values in place.
     * isLumxInstance is unboxed in the test, so it must be non-null, and only true is written to
     * the static field and to MobiContext.
     */
    public static ServiceConnector getInstance(Context context,boolean fromSettings, boolean XCsession,String pdfAPIname,Boolean isLumxInstance)
    {
        if (servConn == null || (fromSettings)) {
            servConn = new ServiceConnector(context);
            cookies = new ArrayList<String>();
            sdmLogger = SDMLogger.getInstance(context);
        }
        if(XCsession)XC = true;
        if(pdfAPIname!=null){
            PDF = true;
            pdfRequest = pdfAPIname;
        }
        if(isLumxInstance){
            ServiceConnector.isLumxInstance = isLumxInstance;
            ((MobiContext) mContext.getApplicationContext()).setLumxInstance(isLumxInstance);
        }
        connectionDetails = ((MobiContext) mContext.getApplicationContext()).getConnDtl();
        
        return servConn;
    }
    
    public static ServiceConnector getInstance(Context context,boolean fromSettings, int formBased,boolean XCsession) {
        if (servConn == null || (fromSettings)) {
            servConn = new ServiceConnector(context);
            cookies = new ArrayList<String>();
            sdmLogger = SDMLogger.getInstance(context);
        }
        // Any value is stored, but only 1 triggers the one-shot cookie load in the post methods.
        ServiceConnector.formBased = formBased;
        connectionDetails = ((MobiContext) mContext.getApplicationContext()).getConnDtl();
        return servConn;
    }
    
    /**
     * This constructor is used to initialize the logger
     *
     * @param preconfig
     * @param context
     */
    public ServiceConnector(boolean preconfig, Context context) {
        this.preconfig = preconfig;
        sdmLogger = SDMLogger.getInstance(context);
        connectionDetails = null;
        mContext = context;
    }
    
    public ServiceConnector(boolean preconfig, Context context, int formBased) {
        this.preconfig = preconfig;
        sdmLogger = SDMLogger.getInstance(context);
        connectionDetails = null;
        ServiceConnector.formBased = formBased;
        mContext = context;
    }
    
    /**
     * Used only by getInstance, which sets connectionDetails right after construction.
     */
    private ServiceConnector(Context context)
    {
        sdmLogger = SDMLogger.getInstance(context);
        connectionDetails = null;
        mContext = context;
    }
    
    public ServiceConnector(boolean preconfig, Context context, String username, char[] password) {
        this.preconfig = preconfig;
        sdmLogger = SDMLogger.getInstance(context);
        connectionDetails = null;
        basicAuthUsername = username;
        basicAuthPassword = password;
        mContext = context;
    }
    
    public ServiceConnector(boolean preconfig, Context context, KeyManager keyManagerfromLoginThread) {
        this.preconfig = preconfig;
        sdmLogger = SDMLogger.getInstance(context);
        connectionDetails = null;
        ServiceConnector.keyManagerfromLoginThread = keyManagerfromLoginThread;
        mContext = context;
    }
    
    /**
     * A saved password is decrypted with CryptoFile, using the seed stored for this connection id
     * in ConnectionDbAdapter; the adapter is closed before decrypting. Without a saved password it
     * returns the password the user typed, which the connection object holds. Crypto failures
     * propagate to the caller.
     */
    private char[] decryptPassword(BaseConnection connection)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
    BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        char[] password;
        if (connection.isSavePassword()) {
            Context context = MobiContext.getAppContext();
            ConnectionDbAdapter connectionDbAdapter = new ConnectionDbAdapter(context);
            String seed = connectionDbAdapter.getSeed(connection.getId());
            CryptoFile cryptoFile = new CryptoFile(context);
            connectionDbAdapter.close();
            password = cryptoFile.decryptData(Utility.toCharArray(seed), connection.getPwd());
        } else {
            password = connection.getUserEnteredPwd();
        }
        return password;
    }
    
    /**
     * This method will be used to add cookie information to the service
     *
     * @param list
     */
    public void setCookie(List<String> list) {
        // Keeps the caller's list itself, so later addCookie calls change that list.
        cookies = list;
    }
    
    /**
     * This method will be used to get cookies from the service
     */
    public List<String> getCookie() {
        return cookies;
    }
    
    /**
     * This method connects to the desired JSP file and send the request.
     * This function is the most commonly used link to servide interface.
     * However be cautious this function runs in the same thread.
     *
     * @param stringRequest
     * @param retryLimit
     */
    public void postData(String stringRequest, int retryLimit) {
        // Same as postDataToMobServer; the retry limit is used as a timeout in milliseconds.
        postDataToMobServer(stringRequest, retryLimit);
    }
    
    
    /**
     * Logs on to a PhotonConnection server. It builds the logon URL, sends a POST that asks for a
     * CSRF token and carries Basic auth, and turns the response into a stream or a hint in
     * serverResponse. The casts mean any other connection type ends in the generic catch.
     */
    public void postDataToLumiraServer(int retryLimit) {
        this.threadHanlder = null;
        serverResponse = new ServerResponse();
        try {
            
            mobServer = ((PhotonConnection) connectionDetails).getMobServer();
            basicAuthUsername= ((PhotonConnection) connectionDetails).getUserName();
            // The password is decrypted again on each call, and the static credentials are
            // overwritten with the logon user's.
            basicAuthPassword = decryptPassword(connectionDetails);
            
            if (!mobServer.endsWith("/"))
                mobServer += "/";
            if (!mobServer.contains("https")) {
                if (mobServer.contains("http://"))
                    this.mobServer += "v2/session/logon";
                else
                    this.mobServer = "http://" + this.mobServer + "v2/session/logon";
            } else {
                this.mobServer += "v2/session/logon";
            }
            
            url = new URL(mobServer);
            if (!url.getProtocol().contains("https")) {
                urlconnection = (HttpURLConnection) url.openConnection();
            } else {
                HttpsURLConnection httpsUrlConnection=null;
                // The client-certificate path: a TLS context that presents the key manager and
                // passes null trust managers, so default trust applies.
                if(keyManagerfromLoginThread != null){
                    httpsUrlConnection = (HttpsURLConnection) url.openConnection();
                    urlconnection = httpsUrlConnection;
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(new KeyManager[] {keyManagerfromLoginThread }, null, new SecureRandom());
                    httpsUrlConnection.setSSLSocketFactory(context.getSocketFactory());
                }
                else{
                    httpsUrlConnection = (HttpsURLConnection) url.openConnection();
                    urlconnection = httpsUrlConnection;
                    // Installs the trust wrapper that records serverTrusted; the
                    // SSLHandshakeException catch relies on that value.
                    checkHostTrusted(httpsUrlConnection);
                    httpsUrlConnection.setHostnameVerifier(certHostnameVerifier);
                }
            }
            
            if (urlconnection != null) {
                
                urlconnection.setRequestProperty("X-CSRF-Token", "Fetch");
                urlconnection.setRequestMethod("POST");
                
                if (basicAuthUsername != null) {
                    // The header value is Base64 of "user:password" encoded as UTF-8. NO_WRAP
                    // keeps the encoded value on one line, which the header needs.
                    urlconnection.setRequestProperty("Authorization", "Basic " +
                                                     Base64.encodeToString((basicAuthUsername + ":" + (basicAuthPassword != null ? new String(basicAuthPassword) : null)).getBytes("UTF-8"), Base64.NO_WRAP));
                }
                
                // One-shot: takes the cookies kept in MobiContext for this request and clears the
                // flag so the next request uses the shared list.
                if (formBased == 1) {
                    cookies = ((MobiContext) mContext.getApplicationContext()).getCookies();
                    formBased = 0;
                }
                
                if (cookies != null && !cookies.isEmpty()) {
                    for (String cookieValue : cookies) {
                        // Line breaks inside a value are replaced so the header stays on one line.
                        // The value is cut at the first ';', so "A=1; Path=/" is sent as "A=1",
                        // and each cookie goes in a Cookie header of its own.
                        String normalizedCookie = cookieValue.replaceAll("\r\n", " ");
                        
                        // Trim off every thing except the "key=value" pair
                        int mark = normalizedCookie.indexOf(';');
                        if (mark != -1)
                            normalizedCookie = normalizedCookie.substring(
                                                                          /* from */ 0, /* to */ mark);
                        urlconnection.addRequestProperty("Cookie", normalizedCookie);
                    }
                }
                
                // The same value limits both the connection and each read.
                urlconnection.setConnectTimeout(retryLimit);
                urlconnection.setReadTimeout(retryLimit);
                
                // Reading the headers sends the request. Cookies are captured and stored in
                // MobiContext with the final URL only when none were sent, so a session that
                // already has cookies keeps them.
                if (cookies == null || cookies.isEmpty()) {
                    cookies = getSetCookies(urlconnection);
                    
                    ((MobiContext) mContext.getApplicationContext()).setCookies(cookies);
                    ((MobiContext) mContext.getApplicationContext()).setURL(urlconnection.getURL().toString());
                }
                contentType = urlconnection.getContentType();
                // The content type is compared exactly, so a value with a charset parameter falls
                // through to the status checks.
                if (contentType != null && contentType.equals("text/html"))  {
                    serverResponse.setHTMLMessage("form", mobServer);
                    
                } else if (urlconnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)  {
                    // Only a Basic challenge sets a hint; another scheme returns and leaves
                    // serverResponse without message or stream. A missing header ends in the
                    // generic catch.
                    String h = urlconnection.getHeaderField("WWW-Authenticate");
                    if (h.contains("Basic")) {
                        serverResponse.setHTMLMessage("basic", mobServer);
                    } else {
                        return;
                    } } else if (urlconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = urlconnection.getInputStream();
                        PushbackInputStream pushbackInputStream =
                        new PushbackInputStream(inputStream, 2);
                        
                        byte[] signature = new byte[2];
                        // The first two bytes are read and pushed back so the stream is passed on
                        // whole. An empty body returns -1, nothing is pushed back, and the zeroed
                        // signature selects the plain stream.
                        int count = pushbackInputStream.read(signature); //read the signature
                        if (count > 0)
                            pushbackInputStream.unread(signature, 0, count); //push back the signature to the stream
                        // GZIP_MAGIC holds the gzip header bytes 0x1f and 0x8b in little-endian
                        // order, so the low byte is compared with the first byte read. Only a
                        // match wraps the stream in a decompressor.
                        if (signature[0] == (byte) (GZIPInputStream.GZIP_MAGIC) && signature[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8)) {
                            serverResponse.setInputStream(new GZIPInputStream(pushbackInputStream));
                        }
                        else {
                            serverResponse.setInputStream(pushbackInputStream);
                        }
                    }
                
                else {//urlconnection.getResponseCode()!=200
                    // Any other status only sets a message with the code; no stream is attached.
                    serverResponse.setMessage("Server Response : " + urlconnection.getResponseCode());
                    sdmLogger.e(TAG, serverResponse.getLogMessages(
                                                                   urlconnection.getResponseCode()));
                } 
            }
            
        } catch (SocketTimeoutException e) {
            sdmLogger.e(TAG + " SocketTimeoutException ", Arrays.toString(e.getStackTrace()));
            serverResponse.setMessage("Server is not responding, Please try again");
            errorObject.setMessage("SocketTimeoutException : Server is not responding, Please try again");
        } catch (ClientProtocolException e) {
            sdmLogger.e(TAG + " ClientProtocolException ", Arrays.toString(e.getStackTrace()));
            serverResponse.setMessage("ClientProtocolException: Please enter the correct protocol.");
            errorObject.setMessage("Please enter the correct protocol.");
        } catch (MalformedURLException e) {
            sdmLogger.e(TAG + " MalformedURLException ", Arrays.toString(e.getStackTrace()));
            serverResponse.setMessage("MalformedURLException: URL not formed properly.");
            errorObject.setMessage("URL not formed properly.");
        } catch (SSLHandshakeException e) {
            // A handshake that failed because the chain was rejected after a check ran gives the
            // "cert" hint, so the caller can handle the certificate. Other handshake failures are
            // reported as untrusted. This catch must come before IOException because
            // SSLHandshakeException is a subclass of it.
            if (serverTrusted && (e.getCause() instanceof CertificateException)) {
                serverResponse.setHTMLMessage("cert", mobServer);
            } else {
                sdmLogger.e(TAG + " SSLHandshakeException ", e.getMessage());
                serverResponse.setMessage("SSLHandshakeException: Server not trusted");
                errorObject.setMessage("SSLHandshakeException: Server not trusted");
            }
        } catch (IOException e) {
            sdmLogger.e(TAG + " IOException ", Arrays.toString(e.getStackTrace()));
            serverResponse.setMessage("IOException: Network connectivity not available.");
            errorObject.setMessage("Network connectivity not available");
        }
        catch (Exception e) {
            sdmLogger.e(TAG + " Exception ", Arrays.toString(e.getStackTrace()));
            serverResponse.setMessage("Exception");
            errorObject.setMessage("Exception");
            
        }
        
    }
    
    
    /**
     * This method connects to the desired JSP file and send the request.
     * This function is the most commonly used link to servide interface.
     * However be cautious this function runs in the same thread.
     *
     * @param requestString
     * @param retryLimit
     */
    public void postDataToMobServer(String requestString, int retryLimit) {
		// The interval starts before any network work and is stopped only on the path without an
		// exception.
		if (Utility.getPerformanceInstrumentationFlag()) {
			reqCountForPerf++;
			Utility.startInterval("HttpRequest"+ Utility.getCurrentInteractionStep() + reqCountForPerf , "HttpRequest");
		}
        
        // The direct HTTP path reports only through serverResponse, so no handler message is sent.
        this.threadHanlder = null;
        serverResponse = new ServerResponse();
        try {
            boolean redirected = false;    
            // In preconfig mode the request string is the whole URL. The request is a POST with no
            // body, and only the first connection gets the TLS setup.
            if (preconfig) {
                this.mobServer = requestString;                
                url = new URL(this.mobServer);
                if (!url.getProtocol().contains("https")) {
                    urlconnection = (HttpURLConnection) url.openConnection();
                } else {
                    HttpsURLConnection httpsUrlConnection=null;
                    if(keyManagerfromLoginThread != null){
                        httpsUrlConnection = (HttpsURLConnection) url.openConnection();
                        urlconnection = httpsUrlConnection;
                        SSLContext context = SSLContext.getInstance("TLS");
                        context.init(new KeyManager[] {keyManagerfromLoginThread }, null, new SecureRandom());
                        httpsUrlConnection.setSSLSocketFactory(context.getSocketFactory());
                        httpsUrlConnection.setRequestMethod("POST");
                    }
                    else{
                        httpsUrlConnection = (HttpsURLConnection) url.openConnection();
                        urlconnection = httpsUrlConnection;
                        checkHostTrusted(httpsUrlConnection);
                        httpsUrlConnection.setHostnameVerifier(certHostnameVerifier);
                        httpsUrlConnection.setRequestMethod("POST");
                    }
                }
                urlconnection.setRequestProperty("Content-Type", "text/xml");
                urlconnection .setRequestProperty("Accept-Encoding", "gzip, deflate");
                
                // A local alias for the connection. The redirect loop reassigns both this local
                // and the field so they refer to the same hop.
                HttpURLConnection urlconnection = this.urlconnection;
                
                if (basicAuthUsername != null) {
                    urlconnection.setRequestProperty("Authorization", "Basic " +
                                                     Base64.encodeToString((basicAuthUsername + ":" + (basicAuthPassword != null ? new String(basicAuthPassword) : null)).getBytes("UTF-8"), Base64.NO_WRAP));
                    // Credentials are sent once: after this the username is null, so later
                    // requests carry no Authorization until a getInstance overload or constructor
                    // sets it again.
                    basicAuthUsername = null;
                }
                
                if (formBased == 1) {
                    cookies = ((MobiContext) mContext.getApplicationContext()).getCookies();
                    formBased = 0;
                }
                
                if (cookies != null && !cookies.isEmpty()) {
                    for (String cookieValue : cookies) {
                        String normalizedCookie = cookieValue.replaceAll("\r\n", " ");
                        
                        // Unlike the logon path, the whole Set-Cookie string, attributes included,
                        // is sent as the cookie value.
                        urlconnection.addRequestProperty("Cookie", normalizedCookie);
                    }
                }
                
                // Automatic redirects are off so each hop can carry its Set-Cookie values into the
                // next request.
                urlconnection.setInstanceFollowRedirects(false);
                urlconnection.setRequestMethod("POST");
                this.urlconnection = urlconnection;
                this.urlconnection.setConnectTimeout(retryLimit);
                this.urlconnection.setReadTimeout(retryLimit);
                int status = urlconnection.getResponseCode();
                // Any status other than 200 counts as redirected, not only 3xx. A later 401 then
                // yields "basic_redirect" with the final URL.
                redirected = (status != HttpURLConnection.HTTP_OK);
                boolean redirect = (status == HttpURLConnection.HTTP_MOVED_TEMP ||
                                    status == HttpURLConnection.HTTP_MOVED_PERM ||
                                    status == HttpURLConnection.HTTP_SEE_OTHER);
                // Only 301, 302 and 303 are followed; a 307 stays and is handled further down.
                // Each turn sends a new request, and a missing Location ends in the
                // MalformedURLException catch.
                while (redirect) {
                    // get redirect url from "location" header field
                    String newUrl = urlconnection.getHeaderField("Location");
                    if(newUrl !=null && newUrl.charAt(0) == '/'){
                        newUrl = urlconnection.getURL().getProtocol() + "://" + urlconnection.getURL().getHost() + newUrl;
                    }
                    // create the new connection
                    
                    url = new URL(newUrl);
                    
                    // Only the cookies set by this hop are carried on. HttpCookie.parse returns a
                    // list, and only its first cookie is kept.
                    List<String> newCookies = urlconnection.getHeaderFields().get("Set-Cookie");
                    java.net.CookieManager manager = new java.net.CookieManager();
                    if (newCookies != null)
                        for (String cookie : newCookies)
                            manager.getCookieStore().add(null,
                                                         HttpCookie.parse(cookie).get(0));
                    if (!url.getProtocol().contains("https")) {
                        urlconnection = (HttpURLConnection) url.openConnection();
                    } else {
                        urlconnection = (HttpsURLConnection) url.openConnection();
                    }
                    if (manager.getCookieStore().getCookies().size() > 0) {
                        // The cookies go into one header joined with ";".
                        urlconnection.setRequestProperty(
                                                         "Cookie",
                                                         TextUtils.join(";",  manager.getCookieStore().getCookies()));
                    }
                    this.urlconnection = urlconnection;
                    // Preconfig hops stay POST; the non-preconfig loop below sets no method, so
                    // its hops use the default GET.
                    urlconnection.setRequestMethod("POST");
                    status = urlconnection.getResponseCode();
                    redirect = (status == HttpURLConnection.HTTP_MOVED_TEMP ||
                                status == HttpURLConnection.HTTP_MOVED_PERM ||
                                status == HttpURLConnection.HTTP_SEE_OTHER);
                }
                
            } else {
                // makeRequest opens the connection and writes the body. The status read right
                // after it sends the request.
                makeRequest(requestString, retryLimit);
                
                urlconnection.setInstanceFollowRedirects(false);
                int status = urlconnection.getResponseCode();
                redirected = (status != HttpURLConnection.HTTP_OK);
                boolean redirect = (status == HttpURLConnection.HTTP_MOVED_TEMP ||
                                    status == HttpURLConnection.HTTP_MOVED_PERM ||
                                    status == HttpURLConnection.HTTP_SEE_OTHER);
                
                while (redirect) {
                    // get redirect url from "location" header field
                    String newUrl = urlconnection.getHeaderField("Location");
                    if(newUrl !=null && newUrl.charAt(0) == '/'){
                        newUrl = urlconnection.getURL().getProtocol() + "://" + urlconnection.getURL().getHost() + newUrl;
                    }
                    // create the new connection
                    
                    url = new URL(newUrl);
                    
                    List<String> newCookies = urlconnection.getHeaderFields().get("Set-Cookie");
                    java.net.CookieManager manager = new java.net.CookieManager();
                    if (newCookies != null)
                        for (String cookie : newCookies)
                            manager.getCookieStore().add(null,
                                                         HttpCookie.parse(cookie).get(0));
                    
                    HttpURLConnection newUrlConnection;
                    if (!url.getProtocol().contains("https")) {
                        newUrlConnection = (HttpURLConnection) url.openConnection();
                    } else {
                        newUrlConnection = (HttpsURLConnection) url.openConnection();
                    }
                    
                    if (manager.getCookieStore().getCookies().size() > 0) {
                        newUrlConnection.setRequestProperty("Cookie",TextUtils.join(";",  manager.getCookieStore().getCookies()));
                    }
                    
                    this.urlconnection = newUrlConnection;
                    status = urlconnection.getResponseCode();
                    redirect = (status == HttpURLConnection.HTTP_MOVED_TEMP ||
                                status == HttpURLConnection.HTTP_MOVED_PERM ||
                                status == HttpURLConnection.HTTP_SEE_OTHER);                       
                }
            }
            
            // Cookies from the final hop are merged into the shared list by name and then saved in
            // MobiContext together with the final URL.
            List<String> setCookies = getSetCookies(urlconnection);
            if (setCookies != null) {
                for (String cookie : setCookies) {
                    addCookie(cookie);
                }
                ((MobiContext) mContext.getApplicationContext()).setCookies(cookies);
                ((MobiContext) mContext.getApplicationContext()).setURL(urlconnection.getURL().toString());
            }
            contentType = urlconnection.getContentType();
            serverResponse.setResponseCode(urlconnection.getResponseCode());
            // isHTMLContent is called only when the content type mentions html. It reads the body
            // to decide, so the body is consumed before any later branch.
            if (contentType != null && contentType.contains("html") && isHTMLContent())    {
                
                // A preconfig request already holds the full URL, so the request string is
                // appended as a query only otherwise. For example, servlet URL "S" with request
                // "a=1" gives the hint URL "S?a=1".
                if (!mobServer.equals(requestString))
                    serverResponse.setHTMLMessage("form", mobServer +"?"+ requestString);
                else
                    serverResponse.setHTMLMessage("form", mobServer);
                
            }
			else if (urlconnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // The scheme is compared in upper case, so "basic" and "Basic" both match. A
                // non-Basic 401 leaves only the response code set.
                String auth = urlconnection.getHeaderField("WWW-Authenticate");
                if(auth.toUpperCase().contains("BASIC")){
                    if(redirected)
                        serverResponse.setHTMLMessage("basic_redirect", url.toString());
                    else
                        serverResponse.setHTMLMessage("basic", mobServer+"?" +requestString);
                }
            }
			else if (serverResponse.getResponseCode() == 307 && !Utility.getIsImport()) {
				serverResponse.setHTMLMessage("form", mobServer + "?" + requestString);
			}else if (serverResponse.getResponseCode() == 307 && Utility.getIsImport()) {
				serverResponse.setHTMLMessage("form", mobServer);
			} else if (urlconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlconnection.getInputStream();
                
                // For a credentials request the cookies are also set in the WebView CookieManager
                // under the servlet URL, so web content opened later shares the session.
                if(requestString.contains("CredentialsMessage")){
                    List<String> cookieList = urlconnection.getHeaderFields().get("Set-Cookie");
                    if (cookieList != null)
                    {
                        for (String cookie : cookieList)
                        {
                            addCookie(cookie);
                        }
                    }
                    if (cookies != null && !cookies.isEmpty()) {
                        
                        for (String cookieValue : cookies) {
                            String normalizedCookie = cookieValue.replaceAll("\r\n", " ");
                            CookieManager.getInstance().setCookie(mobServer, normalizedCookie);
                        }
                    }
                }
                
                PushbackInputStream pushbackInputStream =
                new PushbackInputStream(inputStream, 2);
                
                byte[] signature = new byte[2];
                int count = pushbackInputStream.read(signature); //read the signature
                if (count > 0)
                    pushbackInputStream.unread(signature, 0, count); //push back the signature to the stream
                if (signature[0] == (byte) (GZIPInputStream.GZIP_MAGIC) && signature[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8)) {
                    serverResponse.setInputStream(new GZIPInputStream(pushbackInputStream));
                }
                else {
                    serverResponse.setInputStream(pushbackInputStream);
                }
                
                // The XC and PDF flags last for one request and are cleared only when the answer
                // is 200.
                if(XC || PDF) {XC = false; PDF = false; }
                
            } else {//urlconnection.getResponseCode()!=200
                serverResponse.setMessage("Server Response : " + urlconnection.getResponseCode());
                sdmLogger.e(TAG, serverResponse.getLogMessages(urlconnection.getResponseCode()));
            }
            if(Utility.getPerformanceInstrumentationFlag()){
                Utility.stopInterval("HttpRequest"+ Utility.getCurrentInteractionStep() + reqCountForPerf);
            }
        } catch (SocketTimeoutException e) {
            sdmLogger.e(TAG + " SocketTimeoutException ", Arrays.toString(e.getStackTrace()));
            serverResponse.setMessage("Server is not responding, Please try again");
            errorObject.setMessage("SocketTimeoutException : Server is not responding, Please try again");
        } catch (ClientProtocolException e) {
            sdmLogger.e(TAG + " ClientProtocolException ", Arrays.toString(e.getStackTrace()));
            serverResponse.setMessage("ClientProtocolException: Please enter the correct protocol.");
            errorObject.setMessage("Please enter the correct protocol.");
        } catch (MalformedURLException e) {
            sdmLogger.e(TAG + " MalformedURLException ", Arrays.toString(e.getStackTrace()));
            serverResponse.setMessage("MalformedURLException: URL not formed properly.");
            errorObject.setMessage("URL not formed properly.");
        } catch (SSLHandshakeException e) {
            // Here a protocol-level cause also leads to the "cert" hint when the chain check had
            // passed.
            if (serverTrusted&& ((e.getCause() instanceof CertificateException) || (e.getCause() instanceof SSLProtocolException))) {
                serverResponse.setHTMLMessage("cert", mobServer +"?"+ requestString);
            } else {
                sdmLogger.e(TAG + " SSLHandshakeException ", Arrays.toString(e.getStackTrace()));
                serverResponse.setMessage("SSLHandshakeException: Server not trusted");
                errorObject.setMessage("SSLHandshakeException: Server not trusted");
            }
        } catch (IOException e) {
            // A GetVersion request that fails with UnknownHostException after a passed chain check
            // also gets the "cert" hint; other IO failures report lost connectivity.
            if (serverTrusted && requestString.contains("GetVersion") && (e instanceof UnknownHostException)) {
                serverResponse.setHTMLMessage("cert", mobServer +"?"+ requestString);
            } else {
                sdmLogger.e(TAG + " IOException ", Arrays.toString(e.getStackTrace()));
                serverResponse.setMessage("IOException: Network connectivity not available.");
                errorObject.setMessage("IOException: Network connectivity not available.");
            }
        }
        catch (Exception e) {
            sdmLogger.e(TAG + " Exception ", Arrays.toString(e.getStackTrace()));
            serverResponse.setMessage("Exception:Exception has occurred");
            errorObject.setMessage("Exception:Exception has Occurred.");
        }
    }
    
    
    
    /**
     * Checks whether the response body is an HTML page or form
     * (a "HTTP Status 404" page does not count).
     */
    private boolean isHTMLContent() {
        // Reads the whole body (error stream first, then input stream) and upper-cases it. It
        // returns true when the text contains "<HTML" or "<FORM" and false for a "HTTP STATUS 404"
        // page or anything else. An empty body makes the first line null, the upper-casing throws,
        // and the catch returns false.
        try{
            if(urlconnection.getResponseCode()>0) {
                InputStream inputStream = urlconnection.getErrorStream();
                if (inputStream == null) {
                    inputStream = urlconnection.getInputStream();
                }
                
                if (inputStream != null) {
                    
                    String line;
                    BufferedReader branchlineBr = new BufferedReader(new InputStreamReader(inputStream));
                    String htmlcontent;
                    htmlcontent = branchlineBr.readLine();
                    while((line = branchlineBr.readLine()) != null) {
                        htmlcontent +=  line;
                    }
                    
                    htmlcontent = htmlcontent.toUpperCase();
                    
                    if (htmlcontent != null &&  htmlcontent.contains("HTTP STATUS 404")) {
                        // a 404 page is not treated as HTML content
                    }else if (htmlcontent!= null &&(htmlcontent.contains("<HTML")  || htmlcontent.contains("<FORM"))) { //nonXML - HTML/form
                        return true;
                        
                    }//XML content
                    else {
                        return false;
                    }
                }
            }
            
        } catch (Exception e) {
            sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        
        return false;
    }
    
    /**
     * Builds a TLS socket factory whose single trust manager wraps the first trust manager of the
     * Android CA store. The wrapper stores the result of each server check in serverTrusted and
     * then rethrows, so callers can tell a rejected chain from other handshake errors. Any setup
     * failure is logged, and the connection keeps its default factory.
     */
    private void checkHostTrusted(HttpsURLConnection httpsUrlConnection) {
        try {
            // Code to validate certificates with android pre-load trust
            // store
            String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
            KeyStore androidCAStore = KeyStore.getInstance("AndroidCAStore");
            if (androidCAStore != null) {
                // Loading with null stream and password fills the AndroidCAStore keystore from the
                // system's installed certificates.
                androidCAStore.load(null, null);
            }
            tmf.init(androidCAStore);
            
            // Assumes the first trust manager is an X509TrustManager; a failed cast is caught by
            // the outer catch.
            final X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            
            TrustManager[] wrappedTrustManagers = new TrustManager[] { new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    defaultTrustManager.checkClientTrusted(chain, authType);
                }
                
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    try {
                        defaultTrustManager.checkServerTrusted(chain, authType);
                        serverTrusted = true;
                    } catch (Exception ce) {
                        serverTrusted = false;
                        throw ce;
                    }
                }
                
                public X509Certificate[] getAcceptedIssuers() {
                    return defaultTrustManager.getAcceptedIssuers();
                }
            } };
            
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, wrappedTrustManagers, new SecureRandom());
            
            httpsUrlConnection.setSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            sdmLogger.e("ServiceConnector","e="+e);
        }
    }
    
    /**
     * Returns the live static list, so changes by the caller show up in later requests.
     */
    public static List<String> getCookies() {
        return cookies;
    }
    
    public static void clearCookies() {
        // Swaps in a new list; references handed out earlier, such as the one stored in
        // MobiContext, keep the old cookies.
        cookies =  new ArrayList<String>();
    }
    
    /** A response's Set-Cookie values in a list of their own, or null; header names are case-insensitive ("Set-cookie" too). */
    public static List<String> getSetCookies(HttpURLConnection connection) {
        for (java.util.Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey()))
                return new ArrayList<String>(header.getValue());
        }
        return null;
    }
    
    /**
     * Builds the servlet URL from the connection's server address and the request flags, opens an
     * HTTP or HTTPS connection, sets headers, auth and cookies, and writes the request body. The
     * response is read by the caller. It needs connectionDetails to be a PhotonConnection or a
     * BOEConnection.
     */
    private void makeRequest(String xmlRequest, int retryLimit) throws IOException, KeyManagementException,
    NoSuchAlgorithmException {
        // The device language is added to the form-encoded body on each call, for example
        // "...&lang=en".
        xmlRequest = xmlRequest + "&lang=" + UIUtility.getDeviceLanguage(mContext);
        mobServer = connectionDetails instanceof PhotonConnection ? ((PhotonConnection) connectionDetails).getMobServer() : ((BOEConnection) connectionDetails).getMobServer();
        if (!mobServer.contains("https")) {
            if (mobServer.contains("http://"))
                this.mobServer = "" + mobServer;
            else
                this.mobServer = "http://" + mobServer;
        } else {
            this.mobServer = "" + mobServer;
        }
        
        mobServer = mobServer + "/MobileBIService/MessageHandlerServlet";
        if (XC)
            mobServer = mobServer + "?handler=Xcelsius";
        if(PDF)
            mobServer = mobServer + pdfRequest;
        // The PhotonConnection-instance flag comes from MobiContext, not from the static field,
        // and it is skipped while PDF is set.
        if(((MobiContext) mContext.getApplicationContext()).getLumxInstance() && !PDF){
            mobServer = mobServer + "?handler=lumira&apicall=getDocMetaData";
        }
        url = new URL(mobServer);
        if (!url.getProtocol().contains("https")) {
            urlconnection = (HttpURLConnection) url.openConnection();
        } else {
            HttpsURLConnection httpsUrlConnection=null;
            if(keyManagerfromLoginThread != null){
                httpsUrlConnection = (HttpsURLConnection) url.openConnection();
                urlconnection = httpsUrlConnection;
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(new KeyManager[] {keyManagerfromLoginThread }, null, new SecureRandom());
                httpsUrlConnection.setSSLSocketFactory(context.getSocketFactory());
            }
            else{
                httpsUrlConnection = (HttpsURLConnection) url.openConnection();
                urlconnection = httpsUrlConnection;
                checkHostTrusted(httpsUrlConnection);
                httpsUrlConnection.setHostnameVerifier(certHostnameVerifier);
            }
            // The https branch sets POST explicitly; on plain http, setDoOutput below makes
            // HttpURLConnection send a POST.
            httpsUrlConnection.setRequestMethod("POST");
        }
        
        urlconnection.setRequestProperty("Content-Type", "text/xml");
        urlconnection .setRequestProperty("Accept-Encoding", "gzip, deflate");
        
        if (basicAuthUsername != null) {
            urlconnection.setRequestProperty("Authorization", "Basic " +
                                             Base64.encodeToString((basicAuthUsername + ":" + (basicAuthPassword != null ? new String(basicAuthPassword) : null)).getBytes("UTF-8"), Base64.NO_WRAP));
        }
        
        
        
        // Must be set before getOutputStream, or writing the body fails.
        urlconnection.setDoOutput(true);
        if(formBased == 1)
        {
            // For the query-string SSO type the cookies come from MobiContext. For any other
            // form-based login they are rebuilt from the WebView CookieManager, for the servlet
            // URL and for the SAML endpoint on the same authority over https.
            if(connectionDetails.isSSO() && "SSO2COOKIE_QueryString".equalsIgnoreCase(connectionDetails.getSsoType())){
                cookies = ((MobiContext) mContext.getApplicationContext()).getCookies();
            }
            else{
            cookies = new ArrayList<String>();
            String boeURIcookie = CookieManager.getInstance().getCookie(mobServer);
            if(boeURIcookie!=null) 
            {
                for (String cookie : boeURIcookie.split(";"))
                    addCookie(boeURIcookie + ";");
            }
            String samluri = "https://"+url.getAuthority()+"/MobileBIService/saml/SSO";
            String samlCookie = CookieManager.getInstance().getCookie(samluri);
            if(samlCookie!=null) 
                addCookie(samlCookie + ";");
            }
            formBased = 0;
        }
        // All cookies go into one header, each ended with ';': ["A=1", "B=2;"] gives "A=1;B=2;".
        if (cookies != null && !cookies.isEmpty()) {
            String autCookie = "";
            for (String cookie : cookies) {
                if(! (cookie.equals("")) && cookie.charAt(cookie.length()-1) != ';')
                    cookie+= ";";
                autCookie =autCookie + cookie;
            }
            urlconnection.addRequestProperty("Cookie", autCookie.replaceAll("\r\n", " "));
        }
        
        // The timeouts are set before the output stream is opened, which is the step that
        // connects.
        urlconnection.setConnectTimeout(retryLimit);
        urlconnection.setReadTimeout(retryLimit);
        
        
        // Both branches send the request string as UTF-8; the XC/PDF branch writes the bytes
        // through the outStream field.
        if (!XC && !PDF) {
            OutputStreamWriter out = new OutputStreamWriter(urlconnection.getOutputStream(), "UTF-8");
            out.write(xmlRequest);
            out.flush();
        }
        else {
            byte[] xcRequestBytes = xmlRequest.getBytes("UTF-8");
            outStream = new DataOutputStream(urlconnection.getOutputStream());
            outStream.write(xcRequestBytes);
            outStream.flush();
        }        
    }
    
    /**
     * The cookie name is the text before the first "=". An entry with the same name is replaced in
     * place, and otherwise the cookie is appended, so "ID=new; Path=/" takes the place of
     * "ID=old". A string without "=" makes substring throw.
     */
    private void addCookie(String set_cookie) {
        String cookieName = set_cookie.substring(0, set_cookie.indexOf("="));
        int jsessionID = -1;
        for(int index = 0; index < cookies.size(); index++) {
            if (cookies.get(index).substring(0, cookies.get(index).indexOf("=")).equals(cookieName)){
                jsessionID = index;
                break;
            }
        }
        
        if (jsessionID == -1) {
            cookies.add(set_cookie);
        } else {
            cookies.set(jsessionID, set_cookie);
        }
    }
    
    
    public ISDMRequestManager getRequestManager() {
        return requestManager;
    }
    
    /**
     * Called by the SDM manager during a mutual-TLS handshake. It looks up the chain and private
     * key under the alias stored on the SMPConnection. KeyChain lookups block, so this must run
     * off the main thread. It returns null only when both lookups fail; otherwise it pairs the
     * leaf certificate with the key.
     */
    @Override
    public HttpsTrustManager.HttpsClientCertInfo getClientCertificate() {
        
        X509Certificate[] certChain=null;
        PrivateKey privateKey=null;
        HttpsTrustManager.HttpsClientCertInfo httpsClientCertInfo=null;
        String certAlias = ((SMPConnection) connectionDetails).getX509Alias();
        
        try {
            certChain = (X509Certificate[]) KeyChain.getCertificateChain(mContext, certAlias);
        } catch (KeyChainException e) {
            sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            certChain = null;
        } catch (InterruptedException e) {
            sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            certChain = null;
        }
        try {
            privateKey = KeyChain.getPrivateKey(mContext, certAlias);
        } catch (KeyChainException e) {
            sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            privateKey = null;
        } catch (InterruptedException e) {
            sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            privateKey = null;
        }
        if(certChain == null && privateKey == null) {
            return null;
        }
        else{
            httpsClientCertInfo = new HttpsTrustManager.HttpsClientCertInfo(certChain[0], privateKey);
        }
        return httpsClientCertInfo;
    }

    
    /**
     * Defaults to POST; a null message then requests the endpoint list instead of the servlet.
     */
    public void postDataThrouSMP(Handler threadHanlder, String formatxmlRequest, int retryLimit) {
        postDataThrouSMP(threadHanlder, formatxmlRequest, retryLimit, HttpMethod.POST);
    }
        
        /**
         * This method sends the request through the SMP request manager
         * and blocks the calling thread while the request is processed.
         */
        public void postDataThrouSMP(Handler threadHanlder, String message, int retryLimit, HttpMethod httpMethod) {
            try
            {
                // POST messages carry the device language (the endpoint list request has none)
                if (httpMethod.equals(HttpMethod.POST) && message != null)
                    message = message + "&lang=" + UIUtility.getDeviceLanguage(mContext);
                // Kept so the callbacks can post the outcome; onError and onSuccess call it
                // without a null check.
                this.threadHanlder = threadHanlder;
                // The first SMP call decides user, password and preferences for this instance.
                // Credential changes take effect only on a new instance.
                if (this.requestManager == null) {
                    SDMConnectivityParameters sdmConnectivityParameters = new SDMConnectivityParameters();
                    sdmConnectivityParameters.setUserName(((SMPConnection) connectionDetails).getUserName());
                    char[] password = null;
                    password = decryptPassword(connectionDetails);
                    sdmConnectivityParameters.setUserPassword(Utility.convertToString(password));
                    com.sap.mobile.lib.supportability.SDMLogger logger = new com.sap.mobile.lib.supportability.SDMLogger();
                    ISDMPreferences preference = new SDMPreferences(mContext, logger);
                    // Preferences set here: the application id header, a non-secure persistence
                    // mode, port 443, 70000 ms for both timeouts, and a socket-based connection
                    // handler class.
                    preference.setStringPreference("SAP_APPLICATIONID_HEADER_VALUE", ((SMPConnection) connectionDetails).getAppId());
                    preference.setBooleanPreference("SDM_PERSISTENCE_SECUREMODE", false);
                    preference.setIntPreference("SDM_CONNECTIVITY_HTTPS_PORT", 443);
                    preference.setIntPreference("SDM_CONNECTIVITY_CONNECTION_TIMEOUT", 70000);
                    preference.setIntPreference("SDM_CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT", 70000);
                    preference.setStringPreference("SDM_CONNECTIVITY_HANDLER_CLASS_NAME", "com.sap.mobile.lib.sdmconnectivity.SocketConnectionHandler");
                    
                    // 4 worker threads
                    this.requestManager = new SDMRequestManager(logger, preference, sdmConnectivityParameters, 4);
                    ((SDMRequestManager) this.requestManager).setSSLChallengeListener(this);
                    ((SDMRequestManager) this.requestManager).setMutualSSLChallengeListener(this);
                    
                }
                SDMBaseRequest request = new SDMBaseRequest();
                HashMap<String, String> header = new HashMap<String, String>();
                
                // Extra headers from MobiContext go in first, so the fixed headers set below win
                // when a key is the same.
                HashMap<String, String> hashMap = ((MobiContext) mContext.getApplicationContext()).getAdditionalHeaders();
                if(!hashMap.isEmpty()) {
                    header.putAll(hashMap); 
                }
                
                if (cookies != null && !cookies.isEmpty()) {
                    // The shared cookies are joined with "; ", full Set-Cookie strings included.
                    header.put("Cookie", TextUtils.join("; ", cookies));
                }
                
                SMPConnection smpConnDtl = (SMPConnection) connectionDetails;
                
                header.put("Content-Type", "text/xml");
                header.put("Accept-Encoding", "gzip, deflate");
                
                header.put("X-SUP-APPCID", smpConnDtl.getAppConnId());
                header.put("X-SUP-SC", smpConnDtl.getSecurityConfig());
                
                String domainXXX = DefaultSettingsParser.getInstance(mContext).getDefinedDefaultValue("feature.SMPconnection.domain");
                
                // The domain header is sent only when the configured value is something other than
                // "default".
                if(!domainXXX.equalsIgnoreCase("default"))
                    header.put("X-SUP-DOMAIN", domainXXX);
                request.setHeaders(header);
                
                StringBuilder uriString = new StringBuilder();
                if(httpMethod.equals(HttpMethod.POST) && message ==null){
                    if(smpConnDtl.getSupServer().endsWith("/")){
                        uriString.append(smpConnDtl.getSupServer());
                        uriString.append("odata/applications/v1/");
                    }
                    else{
                        uriString.append(smpConnDtl.getSupServer());
                        uriString.append("/odata/applications/v1/");
                    }
                    uriString.append(smpConnDtl.getAppId());
                    uriString.append("/Endpoints");
                    request.setRequestUrl( uriString.toString());
                    request.setRequestMethod(2);
                    // a POST with an empty body
                    request.setData(new byte[0]);
                }
                else {        
                    // The base servlet URL is saved in MobiContext before the handler suffixes are
                    // appended.
                    uriString.append(smpConnDtl.getSupServer());
                    uriString.append("/");
                    uriString.append(smpConnDtl.getProxyName());
                    uriString.append("/MessageHandlerServlet");
                    ((MobiContext) mContext.getApplicationContext()).setURL(uriString.toString());
                    
                    if (XC)
                        uriString.append("?handler=Xcelsius");
                    uriString.append((PDF)? pdfRequest:"");
                    uriString.append((isLumxInstance) ? "?handler=lumira&apicall=getDocMetaData":"");
                    
                    request.setRequestUrl( uriString.toString());
                    request.setRequestMethod(2);
                    try {
                        // If encoding fails the error is only logged and the request goes out
                        // without data.
                        request.setData(message.getBytes("UTF-8"));
                        
                    } catch (UnsupportedEncodingException e) {
                        sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                    }
                }
                request.setPriority(3);
                request.setListener(this);
                
                // made while holding the lock, so an answer that comes before the wait still wakes it
                synchronized (this.lockObject) {
                    try {
                        this.requestManager.makeRequest(request);
                        // Waits with no condition loop; it returns when a callback calls notifyAll
                        // or the thread is interrupted.
                        this.lockObject.wait();
                    } catch (InterruptedException e)
                    {
                        sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                    }
                }
            }
            catch (Exception e)
            {
                // A failure before the request is sent gives a fresh response with the generic
                // message and handler message 27, and nothing waits.
                sdmLogger.e("MessagingClientException", Arrays.toString(e.getStackTrace()));
                serverResponse = new ServerResponse();
                serverResponse.setMessage(mContext.getResources().getString(R.string.sup_error_unknown));
                if (threadHanlder != null)
                    threadHanlder.sendEmptyMessage(27);
            }
        }
    
    /**
     * Runs on an SDM worker thread. It clears the one-request flags, maps the error code to a
     * localized message, logs the cause and HTTP status, wakes the waiting caller, and then posts
     * 27.
     */
    @Override
    public void onError(ISDMRequest isdmrequest, ISDMResponse isdmresponse, ISDMRequestStateElement isdmrequeststateelement)
    {
        String errorMessage;
        
        if(XC || PDF) {XC = false; PDF = false; }
        // map the SDM request error code to a message
        switch (isdmrequeststateelement.getErrorCode())
        {
            case 1 :
                errorMessage = mContext.getResources().getString(R.string.sup_error_HTTP);
                break;
            case 2 :
                errorMessage = mContext.getResources().getString(R.string.sup_error_parse);
                break;
            case 3 :
                errorMessage = mContext.getResources().getString(R.string.sup_error_network);
                break;
            case 4 :
                errorMessage = mContext.getResources().getString(R.string.sup_error_authentication);
                break;
            case 5 :
                errorMessage = mContext.getResources().getString(R.string.sup_error_mobile_client);
                break;
            default:
                errorMessage = mContext.getResources().getString(R.string.sup_error_unknown);
                
        }
        // Replaces the previous response, so the caller sees only this error message.
        serverResponse = new ServerResponse();
        int i = isdmrequeststateelement.getHttpStatusCode();
        Exception sdmException = isdmrequeststateelement.getException();
        if (sdmException != null) {
            String logMessage = errorMessage + sdmException.toString() + " " + Arrays.toString(sdmException.getStackTrace());
            sdmLogger.e(TAG + "SDMException", logMessage);
        }
        sdmLogger.e(TAG + "SDMException", "HTTP Status Code : " + i);
        serverResponse.setMessage(errorMessage);
        try {
            synchronized (this.lockObject) { this.lockObject.notifyAll(); }
        } catch (Exception e)
        {
            sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        // request error
        threadHanlder.sendEmptyMessage(27);
    }
    
    /**
     * Any status other than 200 still posts 26 but leaves the new response without a stream or
     * message. On 200 the body is wrapped in a decompressor when it starts with the gzip header,
     * and the Set-Cookie values are appended to the shared list.
     */
    @Override
    public void onSuccess(ISDMRequest isdmrequest, ISDMResponse isdmresponse) {
        try {
            int statusLineCode = isdmresponse.getStatusLine().getStatusCode();
            serverResponse = new ServerResponse();
            if(XC || PDF) {XC = false; PDF = false; }
            
            if (statusLineCode == HttpURLConnection.HTTP_OK) {
                InputStream str = isdmresponse.getEntity().getContent();
                PushbackInputStream pushbackInputStream = new PushbackInputStream(str, 2);
                byte[] bsignature = new byte[2];
                int count = pushbackInputStream.read(bsignature); // read the signature
                if (count > 0)
                    pushbackInputStream.unread(bsignature, 0, count); // push back the
                // signature
                // to the stream
                if (bsignature[0] == (byte) (GZIPInputStream.GZIP_MAGIC)
                    && bsignature[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8)) {
                    serverResponse.setInputStream(new GZIPInputStream(pushbackInputStream));
                } else {
                    serverResponse.setInputStream(pushbackInputStream);
                }
                
                for (Header header : isdmresponse.getHeaders("Set-Cookie")) {
                    // Appended as they come, without the replace-by-name step that addCookie does.
                    cookies.add(header.getValue());
                }
            }
            // request success
            threadHanlder.sendEmptyMessage(26);
        } catch (IllegalStateException e) {
            sdmLogger.e("IllegalStateException", Arrays.toString(e.getStackTrace()));
            threadHanlder.sendEmptyMessage(27);
        } catch (IOException e) {
            sdmLogger.e("IOException", Arrays.toString(e.getStackTrace()));
            threadHanlder.sendEmptyMessage(27);
        } catch (Exception e) {
            sdmLogger.e("Exception", Arrays.toString(e.getStackTrace()));
            threadHanlder.sendEmptyMessage(27);
        }
        try {
            // The waiting caller is woken after the handler message is posted, so the handler may
            // run before the caller resumes.
            synchronized (this.lockObject) { this.lockObject.notifyAll(); }
        } catch (Exception e) {
            sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
        }
    }
    
    
    /**
     * Routes to postDataThroughSUP only when connection details exist and match that type; every
     * other case, including null details, goes to the SMP path.
     */
    public void postDataThrouSUP(Handler threadHanlder, String formatxmlRequest, int retryLimit) {
        // 4097: SUP connection type
        if (connectionDetails != null && connectionDetails.getType() == 4097) {
            postDataThroughSUP(threadHanlder, formatxmlRequest, retryLimit);
        } else {
            postDataThrouSMP(threadHanlder, formatxmlRequest, retryLimit);
        }
    }
    
    public void postDataThroughSUP(Handler threadHanlder, String formatxmlRequest, int retryLimit) {
        
    }
    
    public ServerResponse getServerResponse() {
        // Holds the outcome of the most recent request or callback on this instance.
        return serverResponse;
    }
    
    public KeyManager getKeyMainager(){
        return keyManagerfromLoginThread;
    }
    
    public void setTrustAllCerts(boolean isTrustAllCerts) {
        this.isTrustAllCerts = isTrustAllCerts;
    }
    
}
