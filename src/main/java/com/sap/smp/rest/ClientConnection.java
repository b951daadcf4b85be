package com.sap.smp.rest;

import android.content.Context;
import android.util.Log;

import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.request.BaseRequest;
import com.sap.mobile.lib.request.INetListener;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.IRequestStateElement;
import com.sap.mobile.lib.request.IResponse;
import com.sap.mobile.lib.request.RequestManager;
import com.sap.mobile.lib.request.RouteManager;
import com.sap.mobile.lib.sdmconnectivity.SUPRoute;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.sdmconnectivity.ISDMNetListener;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequestStateElement;
import com.sap.mobile.lib.sdmconnectivity.ISDMResponse;
import com.sap.mobile.lib.sdmconnectivity.SDMBaseRequest;
import com.sap.mobile.lib.sdmconnectivity.SDMRequestManager;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.mobile.lib.supportability.SDMLogger;
import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;
import com.sap.smd.e2e.trace.bustrans.impl.TraceController;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.version.coreservices.ComponentVersion;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EntityUtils;

/***
 * The ClientConnection class provides core service to establish connection between the client application and the application endpoint at the SAP Server.
 */
public class ClientConnection implements INetListener, ISDMNetListener {
    /** Default empty string. */
    private static final String EMPTY = "";
    
    /**
     * The <code>ClientConnection</code> logger id.
     */
    public static final String LOGGER_ID = "com.sap.smp.coreservices";
    
    /** The application id. */
    private String m_applicationID = EMPTY;

    /** The domain. */
    private String m_domain = EMPTY;

    /** The security configuration. */
    private String m_SecurityConfig = EMPTY;

    /** The server host URL. */
    private String serverHost = EMPTY;

    /** The application connection id. */
    private String m_AppconnID = EMPTY;

    /**
     * Denotes whether the current request is a BTX upload request or not.
     */
    private boolean isBTXUpload;

    /**
     * The request manager instances.
     */
    private RequestManager defaultRequestManager;
    /**
     * Exactly one request manager is set, by whichever constructor ran; the other stays null.
     * Methods that branch on defaultRequestManager != null fall back to reqMan and the Application
     * Connectivity library when it is null.
     */
    private SDMRequestManager reqMan;
    
    /** an Object that will be used as a locking/synching object */
    private final Object lockObject=new Object();

    /** Set under lockObject by onSuccess() or onError() once the current request has finished. */
    private boolean requestCompleted;
    
    /**
     * This property keeps an Exception object thrown by the request at runtime.
     * 
     */
    private SMPException smpException = null;
    /**
     * Holds the error that uploadTrace copies out of smpException just before clearing that field,
     * so it keeps the last upload error after the call.
     */
    private SMPException tempException = null;

    /**
     * The loggers of the old supportability library.
     */
    private ILogger defaultLogger;
    /**
     * Set only by the SDMRequestManager constructor when the old supportability library is used;
     * null otherwise.
     */
    private SDMLogger logger;
    
    /** {@link ClientLogger} */
    private ClientLogger smpLogger;    

    /**
     * Constructor which will set the connection parameters.
     * 
     * @param context     The context.
     * @param applicationID The application ID.
     * @param domain      The domain.
     * @param securityConfig security configuration
     * @param requestManager SMP request manager instance
     * 
     */
    public ClientConnection(final Context context, final String applicationID, final String domain,
            final String securityConfig, final RequestManager requestManager) {
        // Stays true only when a logger was obtained and accepts INFO. When false, the component
        // version goes to the Android log instead, so it is recorded either way.
        boolean isLoggerActive = true;
        try {
            
            //Init the internal client logger only if supportability library is used - 
            //otherwise old supportability must be used
            if (CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
                final Supportability supportability = Supportability.getInstance();
                this.smpLogger = supportability.getClientLogger(context, ClientConnection.LOGGER_ID);
                isLoggerActive = ClientLogLevel.INFO.isEnabled(this.smpLogger.getLogLevel());
                
                if (isLoggerActive) {
                    this.smpLogger.logInfo(ComponentVersion.getAllInfo());
                }
            } else {
                
                if (requestManager != null) {
                    this.defaultLogger = requestManager.getLogger();
                    
                    // Only old-library log levels up to 4 write the version info here; at higher
                    // levels, or when logging is off, it goes to the Android log below.
                    if (this.defaultLogger.canLog() && this.defaultLogger.getLogLevel() <= 4) {
                        this.defaultLogger.i("SMP_REST", ComponentVersion.getAllInfo());
                    } else {
                        isLoggerActive = false;
                    }
                } else {
                    isLoggerActive = false;
                }                
            }

        } catch (Throwable e) {
            // The version is written to the Android log before any failure in logger setup leaves
            // the constructor.
            Log.i(ClientConnection.LOGGER_ID, ComponentVersion.getAllInfo());
            throw e;
        }
        if (!isLoggerActive) {
            Log.i(ClientConnection.LOGGER_ID, ComponentVersion.getAllInfo());
        }
        
        /* Verify arguments before hand; otherwise log */
        if (requestManager == null) {
            // This check runs after logger setup so the new-library logger can report it; the old
            // library has no logger without a request manager.
            if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
                // no old-library logger is available without a request manager
                Log.e(ClientConnection.LOGGER_ID, "Failed to initialize the ClientConnection, requestManager is null.");
            } else {
                this.smpLogger.logError("Failed to initialize the ClientConnection, requestManager is null.");
            }

            throw new IllegalArgumentException("The parameter 'requestManager' must not be null.");
        }

        try {
            this.m_applicationID = applicationID;
            this.m_domain = domain;
            this.m_SecurityConfig = securityConfig;
            this.defaultRequestManager = requestManager;            
            // Fixes the connectivity handler for this manager; performRequest sets it again before
            // every request.
            this.defaultRequestManager.getPreferences().setStringPreference("CONNECTIVITY_HANDLER_CLASS_NAME",
                    "com.sap.mobile.lib.request.SocketConnectionHandler");

            if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
                this.defaultLogger.v("SMP_REST", "ClientConnection initialized.");
            } else {
                this.smpLogger.logDebug("ClientConnection initialized.");
            }
        } catch (Exception e) {
            // Failures here are only logged, and the connection is still constructed; the fields
            // are already assigned by then.
            if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
                this.defaultLogger.e("SMP_REST", "Failed to initialize the ClientConnection", e);
            } else {
                this.smpLogger.logError("Failed to initialize the ClientConnection", e);
            }
        }
        return;
    }

    /**
     * Constructor which will set the connection parameters.
     * 
     * @param context     The context.
     * @param applicationID The application ID.
     * @param domain      The domain.
     * @param securityConfig security configuration
     * @param requestManager SDM request manager instance, which is used by the Application Connectivity library
     * 
     */
    public ClientConnection(final Context context, final String applicationID, final String domain,
            final String securityConfig, final SDMRequestManager requestManager) {
        boolean isLoggerActive = true;
        try {
            
            //Init the internal client logger only if supportability library must be used - 
            //otherwise old supportability is used.
            if (CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
                final Supportability supportability = Supportability.getInstance();
                this.smpLogger = supportability.getClientLogger(context, ClientConnection.LOGGER_ID);
                isLoggerActive = ClientLogLevel.INFO.isEnabled(this.smpLogger.getLogLevel());
                
                if (isLoggerActive) {
                    this.smpLogger.logInfo(ComponentVersion.getAllInfo());
                }
            } else {
                
                if (requestManager != null) {
                    // The old-library logger of the SDM manager must be an SDMLogger; any other
                    // type fails the cast, and the constructor rethrows after logging the version.
                    this.logger = (SDMLogger) requestManager.getLogger();
                    
                    if (this.logger.canLog() && this.logger.getLogLevel() <= 4) {
                        this.logger.i("SMP_REST", ComponentVersion.getAllInfo());
                    } else {
                        isLoggerActive = false;
                    }
                } else {
                    isLoggerActive = false;
                }                
            }

        } catch (Throwable e) {
            Log.i(ClientConnection.LOGGER_ID, ComponentVersion.getAllInfo());
            throw e;
        }
        if (!isLoggerActive) {
            Log.i(ClientConnection.LOGGER_ID, ComponentVersion.getAllInfo());
        }
        
        /* Verify arguments before hand; otherwise log */
        if (requestManager == null) {
            if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
                // no old-library logger is available without a request manager
                Log.e(ClientConnection.LOGGER_ID, "Failed to initialize the ClientConnection, requestManager is null.");
            } else {
                this.smpLogger.logError("Failed to initialize the ClientConnection, requestManager is null.");
            }

            throw new IllegalArgumentException("The parameter 'requestManager' must not be null.");
        }

        try {
            this.m_applicationID = applicationID;
            this.m_domain = domain;
            this.m_SecurityConfig = securityConfig;
            this.reqMan = requestManager;            
            // Uses the SDM preference key and handler class, not the ones set by the
            // RequestManager constructor.
            this.reqMan.getPreferences().setStringPreference("SDM_CONNECTIVITY_HANDLER_CLASS_NAME",
                    "com.sap.mobile.lib.sdmconnectivity.SocketConnectionHandler");

            if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
                this.logger.v("SMP_REST", "ClientConnection initialized.");
            } else {
                this.smpLogger.logDebug("ClientConnection initialized.");
            }
        } catch (Exception e) {
            if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
                this.logger.e("SMP_REST", "Failed to initialize the ClientConnection", e);
            } else {
                this.smpLogger.logError("Failed to initialize the ClientConnection", e);
            }
        }
        return;
    }

    /**
     * Returns the bus trans XML data multiplexed in a multipart form
     * 
     * @param boundary - the boundary string
     * @return - multiplexed form data
     */
    private static byte[] getMultipartBTXBody(final String boundary) {
        // Builds one multipart/form-data part. Each delimiter is "--" plus the boundary, so with
        // the boundary from uploadTrace the part starts with "------MyCustomBTXBoundary" and the
        // body ends with that text followed by "--". Lines end with CRLF, and an empty line
        // separates the part headers from the content.
        String body = "--" + boundary + "\r\n";
        body += "Content-Disposition: form-data; name=\"file\"; filename=\"btx.xml\"" + "\r\n";
        body += "Content-Type: text/plain" + "\r\n" + "\r\n";
        // The transaction XML bytes are decoded as UTF-8 and encoded back as UTF-8 together with
        // the rest of the body.
        body += new String(BusTransXmlWriter.getInstance().getTransactionXML(), Charset.forName("UTF-8")) + "\r\n";
        body += "--" + boundary + "--" + "\r\n";
        return body.getBytes(Charset.forName("UTF-8"));
    }    

    /**
     * Makes a socket level request
     * 
     * @param request -
     *            The request
     */
    private void performRequest(final IRequest request) {
        String defaultHandler = "com.sap.mobile.lib.request.SocketConnectionHandler";

        // This connection receives the callbacks that end the wait below.
        request.setListener(this);

        try {
            // Any method other than 1 is flagged as a core service request; uploadTrace uses 2, so
            // its upload is flagged.
            if (request.getRequestMethod() != IRequest.GET) {
                request.setCoreServiceRequest(true);
            }

            // The handler is reset before every request, overwriting any value set since
            // construction. A preferences failure is printed, and the request is still sent.
            this.defaultRequestManager.getPreferences().setStringPreference("CONNECTIVITY_HANDLER_CLASS_NAME",
                    defaultHandler);
        } catch (PreferencesException e) {
            e.printStackTrace();
        }

        // The request is issued first, then the calling thread blocks on lockObject. With one lock
        // and one smpException field, each connection handles one request at a time.
        synchronized(lockObject){
            requestCompleted = false;
        }
        this.defaultRequestManager.makeRequest(request);
        synchronized(lockObject){   
                try {
                    // the calling thread waits until notified by onSuccess() or onError()
                    while (!requestCompleted) {
                        lockObject.wait();
                    }
                }
                catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    this.setSMPException(new SMPException("Interrupted while waiting for the response"));
                }
            }
    }
    
    /**
     * Makes a application connectivity request
     * 
     * @param request -
     *            The request
     */
    private void performRequest(final ISDMRequest request) {
        String defaultHandler = "com.sap.mobile.lib.sdmconnectivity.SocketConnectionHandler";

        request.setListener(this);

        try {
            // Uses reqMan, so this variant is only for connections built with an
            // SDMRequestManager.
            getRequestManager().getPreferences().setStringPreference("SDM_CONNECTIVITY_HANDLER_CLASS_NAME",
                    defaultHandler);
        } catch (SDMPreferencesException e) {
            e.printStackTrace();
        }

        // Same blocking wait as the RequestManager variant.
        synchronized(lockObject){
            requestCompleted = false;
        }
        getRequestManager().makeRequest(request);
        synchronized(lockObject){   
                try {
                    // the calling thread waits until notified by onSuccess() or onError()
                    while (!requestCompleted) {
                        lockObject.wait();
                    }
                }
                catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    this.setSMPException(new SMPException("Interrupted while waiting for the response"));
                }
            }
    }

    /**
     * @return the logger.
     */
    protected SDMLogger getSdmLogger() {
        return logger;
    }

    /**
     * @param smpException -
     *            The smpException to set.
     */
    protected void setSMPException(SMPException smpException) {
        this.smpException = smpException;
    }

    /**
     * @param appConnectionID -
     *            The appConnectionID to set.
     */
    protected void setAppConnectionID(String appConnectionID) {
        this.m_AppconnID = appConnectionID;
    }

    /**
     * Gets the logger.
     * 
     * @return Returns the logger.
     */
    protected ILogger getDefaultLogger() {
        return defaultLogger;
    }

    /**
     * Gets the application connection ID.
     * 
     * @return Returns m_AppconnID,Application Connection ID.
     */
    protected String getAppConnectionID() {
        return m_AppconnID;
    }

    /**
     * Gets the smpException
     * 
     * @return Returns the smpException.
     */
    protected SMPException getSMPException() {
        return smpException;
    }

    /**
     * Gets the applicationID
     * 
     * @return Returns m_applicationID,The application ID.
     */
    public String getApplicationID() {
        return m_applicationID;
    }

    /**
     * Gets the default request manager instance.
     * 
     * @return Returns requestManager,the requestManager.
     */
    public RequestManager getDefaultRequestManager() {
        return defaultRequestManager;
    }

    /**
     * Gets the domain.
     * 
     * @return Returns m_domain,Domain.
     */
    public String getDomain() {
        return m_domain;
    }

    /**
     * Gets the SDM request manager instance.
     * 
     * @return Returns reqMan,the request manager.
     */
    public SDMRequestManager getRequestManager() {
        return reqMan;
    }

    /**
     * Returns the SMP logger instance
     * 
     * @return the smpLogger The {@link ClientLogger} instance
     */
    public ClientLogger getSMPLogger() {
        return smpLogger;
    }

    /**
     * Gets the securityConfig.
     * 
     * @return Returns m_SecurityConfig,Security Configuration name.
     */
    public String getSecurityConfig() {
        return m_SecurityConfig;
    }

    /**
     * Gets the serverHost.
     * 
     * @return Returns serverHost,Server URL.
     */
    public String getServerHost() {
        return serverHost;
    }

    /**
     * <p>
     * Implements the INetListener interface.
     * </p>
     * <p>
     * Stores an error for a failed BTX upload and notifies the waiting thread.
     * </p>
     * 
     * 
     * @param request -
     *            IRequest.
     * @param response -
     *            IResponse.
     * @param requestStateElement -
     *            IRequestStateElement.
     */
    @Override
    public void onError(IRequest request, IResponse response, IRequestStateElement requestStateElement) {
        try {
            // Only a BTX upload records an error; other failed requests just wake the waiting
            // thread. isBTXUpload is cleared only by onSuccess, so it stays set after a failed
            // upload.
            if ((response != null) && (response.getEntity() != null)) {
                String responseString = EntityUtils.toString(response.getEntity());
                if (this.isBTXUpload) {
                    // The message joins the reason phrase and the body. For example, reason
                    // "Internal Server Error" and body "x" give "Internal Server Error: x", with
                    // the status code kept as the error code.
                    this.setSMPException(new SMPException(response.getStatusLine().getStatusCode(), (response.getStatusLine().getReasonPhrase() + ": " + responseString)));
                }
            } else if (this.isBTXUpload) {
                this.setSMPException(new SMPException("Error uploading E2E trace"));
            }
        } catch (Exception e) {
            // If reading the body fails, that error is stored instead, even for requests that are
            // not BTX uploads.
            this.setSMPException(new SMPException(e.getMessage()));
        }
        
        // The notify comes after the error is stored, so the woken thread sees it.
        synchronized(lockObject){
            requestCompleted = true;
            lockObject.notify();         // notify the waiting thread
        }
    }

    /**
     * <p>
     * Implements the ISDMNetListener interface.
     * </p>
     * <p>
     * Stores an error for a failed BTX upload and notifies the waiting thread.
     * </p>
     * 
     * @param request -
     *            ISDMRequest.
     * @param response -
     *            ISDMResponse.
     * @param requestStateElement -
     *            ISDMRequestStateElement.
     */
    @Override
    public void onError(ISDMRequest request, ISDMResponse response, ISDMRequestStateElement requestStateElement) {
        try {
            // Same rule as the INetListener variant: only a BTX upload stores the status and body.
            if ((response != null) && (response.getEntity() != null)) {
                String responseString = EntityUtils.toString(response.getEntity());
                if (this.isBTXUpload) {
                    this.setSMPException(new SMPException(response.getStatusLine().getStatusCode(), (response.getStatusLine().getReasonPhrase() + ": " + responseString)));
                }
            } else if (this.isBTXUpload) {
                this.setSMPException(new SMPException("Error uploading E2E trace"));
            }
        } catch (Exception e) {
            this.setSMPException(new SMPException(e.getMessage()));
        }
        
        synchronized(lockObject){
            requestCompleted = true;
            lockObject.notify();         // notify the waiting thread
        }
    }

    /**
     * <p>
     * Implements the INetListener interface.
     * </p>
     * <p>
     * Clears any stored error and notifies the waiting thread.
     * </p>
     * 
     * @param request -
     *            IRequest.
     * @param response -
     *            IResponse.
     */
    @Override
    public void onSuccess(IRequest request, IResponse response) {
        if (this.isBTXUpload) {
            if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
                this.defaultLogger.i("SMP", "BTX upload successful");
            } else {
                this.smpLogger.logInfo("BTX upload successful");
            }
            this.isBTXUpload = false;
        }
        // Any error left from an earlier request is cleared before the waiting thread wakes, so
        // uploadTrace sees null after success.
        this.setSMPException((SMPException)null);
        
        synchronized(lockObject){
            requestCompleted = true;
            lockObject.notify(); // notify the waiting thread
        }
    }

    /**
     * <p>
     * Implements the ISDMNetListener interface.
     * </p>
     * <p>
     * Clears any stored error and notifies the waiting thread.
     * </p>
     * 
     * @param request -
     *            ISDMRequest.
     * @param response -
     *            ISDMResponse.
     */
    @Override
    public void onSuccess(ISDMRequest request, ISDMResponse response) {
        if (this.isBTXUpload) {
            if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
                this.getSdmLogger().i("SMP", "BTX upload successful");
            } else {
                this.smpLogger.logInfo("BTX upload successful");
            }
            this.isBTXUpload = false;
        }
        // Clears the stored error before waking the waiter, as in the INetListener variant.
        this.setSMPException((SMPException)null);
        
        synchronized(lockObject){
            requestCompleted = true;
            lockObject.notify();        // notify the waiting thread
        }
    }

    /**
     * Application can use this function to set application-ID-connection-ID to make further requests.
     * 
     * @param applicationConnID The application ID connection ID.
     */
    public void setApplicationConnectionID(final String applicationConnID) {
        // The route is looked up by serverHost, so setConnectionProfile must run first for the
        // header to land on the route that requests use.
        this.m_AppconnID = applicationConnID;

        // A non-null defaultRequestManager selects the request library; otherwise the Application
        // Connectivity library and its logger are used.
        if (this.defaultRequestManager != null) {
            if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
                this.defaultLogger.v("SMP_REST", "inside setApplicationConnectionID");
            } else {
                this.smpLogger.logDebug("inside setApplicationConnectionID");
            }

            try {
                final SUPRoute route = RouteManager.getRoute(this.serverHost);

                // Null removes the header; an empty string is still sent as the header value.
                if (this.m_AppconnID != null) {
                    route.setheaders("X-SUP-APPCID", this.m_AppconnID);
                } else {
                    route.removeHeader("X-SUP-APPCID");
                }

                // The Cookie header is removed on every call, even when the ID is unchanged.
                route.removeHeader("Cookie");
            } catch (Exception e) {
                
                // A route failure is only logged as a warning; m_AppconnID is already updated by
                // then.
                if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
                    this.defaultLogger.w("SMP_REST", "Error getting the route instance", e);
                } else {
                    this.smpLogger.logWarning("Error getting the route instance", e);
                }
            }
        } else {
            if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
                // this.logger is non-null here only if the SDMRequestManager constructor ran with
                // the old library.
                this.logger.v("SMP_REST", "inside setApplicationConnectionID");
            } else {
                this.smpLogger.logDebug("inside setApplicationConnectionID");
            }

            try {
                final com.sap.mobile.lib.sdmconnectivity.SUPRoute route = com.sap.mobile.lib.sdmconnectivity.RouteManager
                        .getRoute(this.serverHost);

                if (this.m_AppconnID != null) {
                    route.setheaders("X-SUP-APPCID", this.m_AppconnID);
                } else {
                    route.removeHeader("X-SUP-APPCID");
                }

                route.removeHeader("Cookie");
            } catch (Exception e) {
                
                if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
                    this.logger.w("SMP_REST", "Error getting the route instance", e);
                } else {
                    this.smpLogger.logWarning("Error getting the route instance", e);
                }
            }
        }
    }

    /**
     * Application can use this function to set connection profile.
     * 
     * @param useHttp true for an http URL, false for an https URL.
     * @param host The host.
     * @param port port.
     * @param typePath type path details.
     * @param systemPath system ID.
     */
    public void setConnectionProfile(final boolean useHttp, final String host, final String port, final String typePath,
            final String systemPath) {
        String connectionString;

        if (useHttp) {
            connectionString = "http://" + host;
        } else {
            connectionString = "https://" + host;
        }

        if ((port != null) && !"".equals(port) && !"0".equals(port)) {
            connectionString += ":" + port;
        }

        if ((typePath != null) && !"".equals(typePath)) {
            connectionString += "/" + typePath;
        }

        if ((systemPath != null) && !"".equals(systemPath) && !systemPath.equalsIgnoreCase("0")) {
            connectionString += "/" + systemPath;
        }

        // serverHost is set before the route lookup, so it changes even if getRoute fails.
        this.serverHost = connectionString;

        if (this.defaultRequestManager != null) {
            final SUPRoute route = RouteManager.getRoute(connectionString);

            // A null field adds no header. Unlike setConnectionProfile(String), an empty
            // connection ID is still sent here.
            if (this.m_domain != null) {
                route.setheaders("X-SUP-Domain", this.m_domain);
            }

            if (this.m_AppconnID != null) {
                route.setheaders("X-SUP-APPCID", this.m_AppconnID);
            }

            if (this.m_SecurityConfig != null) {
                route.setheaders("X-SUP-SC", this.m_SecurityConfig);
            }
        } else {
            final com.sap.mobile.lib.sdmconnectivity.SUPRoute route = com.sap.mobile.lib.sdmconnectivity.RouteManager
                    .getRoute(connectionString);

            if (this.m_domain != null) {
                route.setheaders("X-SUP-Domain", this.m_domain);
            }

            if (this.m_AppconnID != null) {
                route.setheaders("X-SUP-APPCID", this.m_AppconnID);
            }

            if (this.m_SecurityConfig != null) {
                route.setheaders("X-SUP-SC", this.m_SecurityConfig);
            }
        }
    }

    /**
     * Application can use this function to set connection profile.
     * 
     * @param serverHost server host URL.
     */
    public void setConnectionProfile(String serverHost) {
        // Unlike the five-argument version, serverHost is assigned only after the headers are set,
        // so a failing route lookup keeps the old host.
        if (this.defaultRequestManager != null) {
            final SUPRoute route = RouteManager.getRoute(serverHost);

            if (this.m_domain != null) {
                route.setheaders("X-SUP-Domain", this.m_domain);
            }

            // An empty connection ID, which is the default, adds no header here.
            if ((this.m_AppconnID != null) && !"".equals(this.m_AppconnID)) {
                route.setheaders("X-SUP-APPCID", this.m_AppconnID);
            }

            if (this.m_SecurityConfig != null) {
                route.setheaders("X-SUP-SC", this.m_SecurityConfig);
            }
        } else {
            final com.sap.mobile.lib.sdmconnectivity.SUPRoute route = com.sap.mobile.lib.sdmconnectivity.RouteManager
                    .getRoute(serverHost);

            if (this.m_domain != null) {
                route.setheaders("X-SUP-Domain", this.m_domain);
            }

            if ((this.m_AppconnID != null) && !"".equals(this.m_AppconnID)) {
                route.setheaders("X-SUP-APPCID", this.m_AppconnID);
            }

            if (this.m_SecurityConfig != null) {
                route.setheaders("X-SUP-SC", this.m_SecurityConfig);
            }
        }

        this.serverHost = serverHost;
    }

    /**
     * Sets the application's default request manager
     * 
     * @param requestManager
     */
    public void setDefaultRequestManager(RequestManager requestManager) {
        // Replacing the manager also changes which library the branching methods use; null makes
        // them fall back to reqMan.
        this.defaultRequestManager = requestManager;
    }

    /**
     * Application can use this function to set trace level to start E2E Trace.
     * 
     * @param loglevel
     *            The log level.
     */
    public void setTraceLevel(final int loglevel) {
        // Only the four PropertyID levels pass through unchanged: TrcLvl_HIGH, TrcLvl_LOW,
        // TrcLvl_MEDIUM and TrcLvl_NONE. Any other value becomes TrcLvl_MEDIUM.
        if (loglevel == PropertyID.TrcLvl_HIGH || loglevel == PropertyID.TrcLvl_LOW
                || loglevel == PropertyID.TrcLvl_MEDIUM || loglevel == PropertyID.TrcLvl_NONE)
        {
            TraceController.getInstance().setTraceFlag(loglevel);
        }
        else
        {
          //default level if none of the above
            TraceController.getInstance().setTraceFlag(PropertyID.TrcLvl_MEDIUM);
        }
    }  
    
    /**
     * Application can use this method to start E2E tracing.
     */
    public void startTrace() {
        
        // E2E tracing here depends on the old library; with the new library active, the call logs
        // and throws before touching TraceController.
        if(CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
            smpLogger.logError("Tracing can be done just with the 'new'Supportability library!");
            throw new IllegalStateException("Tracing can be done just with the 'new'Supportability library!");
        }
        
        try {
            final TraceController traceController = TraceController.getInstance();
            // The trace takes whatever connection ID is set at this point, which is empty by
            // default.
            traceController.setDeviceId(m_AppconnID);
            traceController.startTransactionResult(m_applicationID);

            // set the static e2e step field in the corresponding logger
            if (defaultLogger != null) {
                // The step counter is static and shared by every connection that uses the same
                // logger class; the Logger path is chosen whenever defaultLogger exists.
                Logger.e2eStep = 1;
            }else {
                SDMLogger.e2eStep = 1;
            }
        } catch(Exception e) {
            // Failures are only printed, so the caller gets no signal that tracing did not start.
            e.printStackTrace();
        }
    }

    /**
     * Application can use this method to stop E2E tracing
     * 
     * @throws SMPException 
     */
    public void stopTrace() throws SMPException {
        
        if(CoreServicesSupportabilitySettings.getInstance().isUsingSupportability())    
        {
            smpLogger.logError("'startTrace' didn't start any tracing, the old tracing library isn't active!");
            throw new IllegalStateException("'startTrace' didn't start any tracing, the old tracing library isn't active!");
         }
        
        // Any failure while stopping is reported as SMPException 70011 with the "not started"
        // message.
        try {
            // stop the e2e tracing
            TraceController.getInstance().stopTransactionResult();
            
            // reset the static e2e step field in the corresponding logger
            if (defaultLogger != null) {
                Logger.e2eStep = 0;
            } else {
                SDMLogger.e2eStep = 0;
            }            
            
        } catch(Exception e) {
            e.printStackTrace();
            final String msg = "E2E tracing not started yet.";
            throw new SMPException(70011, msg);
        }
    }

    /**
     * Application can use this function to upload the collected E2E trace.
     * 
     * @throws SMPException 
     */
    public void uploadTrace() throws SMPException {
        
        if(CoreServicesSupportabilitySettings.getInstance().isUsingSupportability())
            {
                smpLogger.logError("The 'old' trace library is inactive!");
                throw new IllegalStateException("The 'old' trace library is inactive!");
            }
        
        // prepare and perform upload request
        if (this.defaultRequestManager != null) {
            // Must be set before performRequest so onError records the server's reply and
            // onSuccess logs the upload.
            this.isBTXUpload = true;

            final BaseRequest baseRequest = new BaseRequest();

            // Prepare request url for uploading trace.
            StringBuffer host = new StringBuffer();
            host.append(this.getServerHost()).append("/btx/")
                    .append(this.getApplicationID()).append("/");

            baseRequest.setRequestUrl(host.toString());

            byte[] postData = null;

            try {
                // This boundary must match the one in the Content-Type header below.
                postData = getMultipartBTXBody("----MyCustomBTXBoundary");
            } catch (Exception e) {
                e.printStackTrace();
                final String msg = "Error uploading E2E trace";
                throw new SMPException(70012, msg);
            }

            baseRequest.setData(postData);
            baseRequest.setRequestMethod(IRequest.POST);

            final Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "multipart/form-data; " + "boundary=" + "----MyCustomBTXBoundary");
            baseRequest.setHeaders(headers);

            // Blocks until a request callback wakes this thread.
            this.performRequest(baseRequest);
            
            // if we have an exception here from the request - we will escalate it
            if (getSMPException() != null) {
                // The stored error is cleared before rethrowing, so a later request starts without
                // it; the new exception keeps the code and message.
                tempException = getSMPException();
                this.setSMPException((SMPException) null);
                throw new SMPException(tempException.getErrorCode(), tempException.getMessage());
            }
        } else {
            // The same upload through the Application Connectivity library, used when no
            // RequestManager is set.
            this.isBTXUpload = true;
            final SDMBaseRequest sdmBaseRequest = new SDMBaseRequest();

            // Prepare request url for uploading trace.
            StringBuffer host = new StringBuffer();
            host.append(this.getServerHost()).append("/btx/")
                    .append(this.getApplicationID()).append("/");

            sdmBaseRequest.setRequestUrl(host.toString());

            byte[] postData = null;

            try {
                postData = getMultipartBTXBody("----MyCustomBTXBoundary");
            } catch (Exception e) {
                e.printStackTrace();
                final String msg = "Error uploading E2E trace";
                throw new SMPException(70012, msg);
            }

            sdmBaseRequest.setData(postData);
            sdmBaseRequest.setRequestMethod(2);

            final Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "multipart/form-data; " + "boundary=" + "----MyCustomBTXBoundary");
            sdmBaseRequest.setHeaders(headers);

            this.performRequest(sdmBaseRequest);
            
            // if we have an exception here from the request - we will escalate it
            if (getSMPException() != null) {
                tempException = getSMPException();
                this.setSMPException((SMPException) null);
                throw new SMPException(tempException.getErrorCode(), tempException.getMessage());
            }
        }
    }

}
