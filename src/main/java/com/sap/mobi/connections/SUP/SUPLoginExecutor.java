/*
 * Runs one login for the connection held in the application's MobiContext on a background thread,
 * and reports progress to the caller's handler as Bundles whose loginstatus key carries a code.
 * run sends status 1 and calls postLoginRequest, which builds a LoginMessage and posts it through
 * ServiceConnector with responseHandler as the reply callback. responseHandler calls
 * onResponseReceived, which parses the server reply and sets the shared loginSucceeded, loginError
 * and showLoginError fields; responseHandler then reads those fields to finish the login or send
 * an error status. isRunning is checked at several points, and once it is false the login is
 * marked failed and no further status is sent. When no login is required, run sends status 6
 * instead.
 */
package com.sap.mobi.connections.SUP;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.BaseLoginHandler;
import com.sap.mobi.connections.BaseLoginThread;
import com.sap.mobi.connections.IBaseLoginExecutor;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sap.mobi.data.Logon;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.server.messages.LoginMessage;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.xmlparse.ResponseParser;

import java.io.InputStream;

/**
 * BaseLoginThread supplies getActivity, getHandler, isRunning, getLogger, connectionDialog,
 * connectionType and offlineStorageDisabled, which the methods below use.
 */
public class SUPLoginExecutor extends BaseLoginThread implements
        IBaseLoginExecutor {

    /**
     * Log prefix built once in the constructor, after super(activity, handler) has run.
     */
    private String tag;
    /**
     * Set true only after a parsed success response that also passes the version check; every
     * failure path and every isRunning stop sets it false, and responseHandler reads it to choose
     * between onLoginSucceeded and an error message.
     */
    private boolean loginSucceeded;
    /**
     * User-facing error text, taken from the server's error object or from a string resource and
     * sent under the loginerror key; a non-null value at the start of run skips postLoginRequest.
     */
    private String loginError;
    /**
     * Selects the error reply in responseHandler: true sends status 7 at once, while false clears
     * the context's connection and sends status 4 after 500 ms. Each assignment in this class sets
     * it to false.
     */
    private boolean showLoginError;

    /**
     * Constructs the {@link SUPLoginExecutor} object.
     * <p>
     * Objective : Constructs the {@link SUPLoginExecutor} object.
     * </p>
     * 
     * @param activity
     *            current activity object.
     * @param handler
     *            callback handler.
     */
    public SUPLoginExecutor(FragmentActivity activity,
            BaseLoginHandler handler) {
        super(activity, handler);
        tag = getTag();
    }

    /**
     * Returns Tag
     * <p>
     * Objective : Builds the log tag from the package name and the class
     * name.
     * </p>
     * 
     * @return the log tag.
     */
    private String getTag() {
        // getClass().getName() is the fully qualified runtime class name, so with activity package
        // a.b the tag reads a.b.com.sap.mobi.connections.SUP.SUPLoginExecutor :::: .
        return getActivity().getPackageName() + "." + this.getClass().getName()
                + " :::: ";
    }
    
    

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs this
     * executor, so handleMessage runs on that thread. The message content is not read; the reply
     * is fetched from the ServiceConnector singleton inside onResponseReceived.
     */
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
            
            // A login stopped before the reply arrived ends here: it is marked failed and no
            // status message is sent.
            if (!isRunning())
            {
                loginSucceeded = false;
                return;
            }
            
            
            
            onResponseReceived();
            
            // Checked again because parsing takes time and the login may have been stopped in the
            // meantime.
            if (!isRunning())
            {
                loginSucceeded = false;
                return;
            }
            
            
            // On success, status 2 has already been sent by onResponseReceived; the login finishes
            // through onLoginSucceeded, and nothing is sent if the context no longer holds a
            // connection.
            if (loginSucceeded) {
                BaseConnection conn = ((MobiContext) getActivity()
                        .getApplicationContext()).getConnDtl();
                if (conn != null) {
                    onLoginSucceeded(conn);
                }
            } else {
                if (showLoginError) {
                    Message m = new Message();
                    Bundle b = new Bundle();
                    b.putInt("loginstatus", 7);
                    b.putInt("loginconndialog", connectionDialog);
                    if (loginError != null) {
                        b.putString("loginerror", loginError);
                    }
                    m.setData(b);
                    getHandler().sendMessage(m);
                } else {
                    ((MobiContext) getActivity().getApplicationContext())
                            .setConnDtl(null);
                    Message m = new Message();
                    Bundle b = new Bundle();
                    b.putInt("loginstatus", 4);
                    b.putInt("loginconndialog", connectionDialog);
                    if (loginError != null) {
                        b.putString("loginerror", loginError);
                    }
                    m.setData(b);
                    // Status 4 is posted 500 ms later, after the context's connection has been set
                    // to null, whereas the status 7 branch sends at once.
                    getHandler().sendMessageDelayed(m, 500);
                }
            }

        }
    };

    /** Returns whether the SSO type of the current connection is cookie based. */
    public boolean isCookieBaseConnection() {
        String supporttype = ((MobiContext) getActivity()
                .getApplicationContext()).getConnDtl().getSsoType();
        // Matching ignores case, so sso_form or Siteminder_Basic returns true; any other value,
        // including null, returns false because equalsIgnoreCase on a constant string is false for
        // null.
        if ("SITEMINDER_BASIC".equalsIgnoreCase(supporttype)
                || "SITEMINDER_FORM".equalsIgnoreCase(supporttype)
                || "TRUSTED_AUTH_FORM".equalsIgnoreCase(supporttype)
                || "TRUSTED_AUTH_BASIC".equalsIgnoreCase(supporttype)
                || "SSO2COOKIE_QueryString".equalsIgnoreCase(supporttype)
                || "SSO_FORM".equalsIgnoreCase(supporttype)) {
            return true;
        } else {
            return false;
        }
    }
    
    

    private void startClient() {
    }

    /**
     * Takes the reply from the ServiceConnector singleton, not from the handler message, and
     * records the outcome only in the three login fields; the success path also sends status 2.
     * Any exception ends as the mob06004 error.
     */
    public void onResponseReceived() {
        try {
            BaseConnection conn = ((MobiContext) getActivity()
                    .getApplicationContext()).getConnDtl();
            // x509 certificate support
            if (!(conn.getType() == 4098 && conn.isSSO()
                    && "X509Certificate".equalsIgnoreCase(conn.getSsoType()))
                    && (conn.getType() == 4098 || conn.getType() == 4099)
                    && ((SMPConnection) conn).getAdditionalUserName() != null) {
                // Reached for types 4098 and 4099 that have an additional user name, except type
                // 4098 with SSO type X509Certificate. For example, type 4099 with an additional
                // user qualifies, but type 4098 with SSO X509Certificate does not. The casts
                // require such connections to be SMPConnection.
                handleAdditionalUser(((SMPConnection) conn));
            }

            ConnectionDbAdapter connDtl = new ConnectionDbAdapter(
                    this.getActivity());
            ServiceConnector connector = ServiceConnector.getInstance(
                    this.getActivity().getApplicationContext(), false);
            // The message is passed to handleChallenge and the stream to the parser; both belong
            // to the response the connector currently holds.
            String responseMessage = connector.getServerResponse().getMessage();
            InputStream input = connector.getServerResponse().getInputStream();
            
            // A stopped login ends here, before any parsing or connection update.
            if (!isRunning())
            {
                loginSucceeded = false;
                return;
            }
            
            // Parsing happens only when handleChallenge returns false.
            if(!(handleChallenge(connector, responseMessage)))
            {
                // Without a stream nothing is parsed, and the else branch below fails the login
                // with string mob06031.
                if (input != null) {

                    Logon login_response = ResponseParser.ParserLogin(getActivity(),
                            input);
                    if (login_response.getStatus() != null) {
                        // Only the exact, case-sensitive status success counts; any other non-null
                        // status fails with the server's error message.
                        if (!login_response.getStatus().equals("success")) {
                            showLoginError = false;
                            loginError = login_response.getErrorObject()
                                    .getMessage();
                            getLogger().e(tag,
                                    "Login failed : errorMessage =" + loginError);
                            loginSucceeded = false;
                        } else {
                            String internalVersion = login_response
                                    .getInternalVersion();
                            // Success also requires that Utility.checkVersionIsAtleast accepts the
                            // response's internal version against 1.5; otherwise the login fails
                            // with string mob08007 even though the server reported success.
                            if (Utility.checkVersionIsAtleast("1.5",
                                    internalVersion)) {
                                if (conn != null) {
                                    conn.setSerializedSession(login_response
                                            .getSerializedSession());
                                    conn.setServerSettings(login_response
                                            .getServerSettings());
                                }

                                // For SSO connections that isCookieBaseConnection accepts, the
                                // property ssoAuthentication=COOKIE_BASED is set and written back
                                // through ConnectionDbAdapter under the connection's id.
                                if (conn != null && conn.isSSO()) {
                                    if (isCookieBaseConnection()) {
                                        conn.getProperties().put(
                                                "ssoAuthentication",
                                                "COOKIE_BASED");

                                        connDtl.updateConnectionProperties(
                                                conn.getId(), conn);
                                    }

                                }

                                ((MobiContext) getActivity()
                                        .getApplicationContext())
                                        .setProductVersion(login_response
                                                .getProductVersion());

                                // This check runs after setProductVersion has stored the version
                                // from this response. When it passes, the four values from the
                                // response (URL, consumer key, consumer secret and callback URL)
                                // are copied into the context.
                                if (Utility.isProductVersionAbove41(getActivity())) {
                                    ((MobiContext) getActivity()
                                            .getApplicationContext())
                                            .setJamURL(login_response
                                                    .getJamURL());
                                    ((MobiContext) getActivity()
                                            .getApplicationContext())
                                            .setConsumerKey(login_response
                                                    .getJamConsumerKey());
                                    ((MobiContext) getActivity()
                                            .getApplicationContext())
                                            .setConsumerSecretKey(login_response
                                                    .getJamConsumerSecret());
                                    ((MobiContext) getActivity()
                                            .getApplicationContext())
                                            .setCallbackURL(login_response
                                                    .getJamCallbackURL());
                                }

                                // Status 2 goes out before loginSucceeded is set; responseHandler
                                // then reads the flag and calls onLoginSucceeded.
                                Message m = new Message();
                                Bundle b = new Bundle();
                                b.putInt("loginstatus", 2);
                                b.putInt("loginconndialog", connectionDialog);
                                m.setData(b);
                                getHandler().sendMessage(m);

                                getLogger().i(tag,
                                        "Login status is " + login_response.getStatus());
                                loginSucceeded = true;
                            } else {
                                showLoginError = false;
                                loginError = getActivity().getResources()
                                        .getString(R.string.mob08007);
                                getLogger().e(tag,
                                        "Login failed : errorMessage ="
                                                + loginError);
                                loginSucceeded = false;
                            }
                        }
                    } else {
                        // A response without a status is a failure that carries the server's error
                        // message.
                        loginSucceeded = false;
                        showLoginError = false;
                        loginError = login_response.getErrorObject()
                                .getMessage();
                        getLogger().e(tag,
                                "Login failed status is null : errorMessage ="
                                        + loginError);
                    }
                } else {
                    showLoginError = false;
                    loginSucceeded = false;
                    String trailerString = getActivity().getResources()
                            .getString(R.string.mob06031);
                    loginError = trailerString;
                    getLogger().e(tag,
                            "Login failed inputStream for Login request is null : errorMessage ="
                                    + loginError);
                }

            }
        } catch (Exception e) {
            // Any exception while reading, parsing or storing becomes the generic mob06004
            // failure; the cause is only logged.
            showLoginError = false;
            loginSucceeded = false;
            String trailerString = getActivity().getResources().getString(
                    R.string.mob06004);
            loginError = trailerString;
            getLogger().e(tag,
                    "Login failed exception : errorMessage =" + loginError
                            + ":" + e.getLocalizedMessage());
                getLogger().e(tag, "e=" + e);
        }

    }

    /**
     * Called from run with connectionType, which selects the connector through
     * getServiceConnector. Nothing happens when the context holds no connection. On an exception
     * the connection is cleared and status 4 with string mob06021 is sent at once.
     */
    public void postLoginRequest(boolean connectiontype) {
        final MobiContext context = ((MobiContext) getActivity()
                .getApplicationContext());
        BaseConnection conn = context.getConnDtl();
        if (conn != null) {
        // offlineStorageDisabled is true only for connections without offline storage.
        offlineStorageDisabled = conn.isOfflineStorage() ? false : true;
         getLogger().i(tag,
         "postLoginRequest method called connectiontype="
         + connectiontype);
        if (!isRunning())
        {
            loginSucceeded = false;
            return;
        }

        try {

            // Uses the same type test as onResponseReceived; for qualifying connections, the
            // result of buildAdditionalAuth is stored on the connection before the message is
            // built.
            if (!(conn.getType() == 4098 && conn.isSSO()
                    && "X509Certificate".equalsIgnoreCase(conn.getSsoType()))
                    && (conn.getType() == 4098 || conn.getType() == 4099)
                    && ((SMPConnection) conn).getAdditionalUserName() != null) {
                ((SMPConnection) conn)
                        .setAdditionalAuthP(buildAdditionalAuth(((SMPConnection) conn)));

                }

                LoginMessage lm = new LoginMessage();
                ServiceConnector connector = getServiceConnector(conn,
                        connectiontype);
                // 0x1000 equals 4096, so this tests a single bit of getSupType's result: 0x1001
                // passes, but 0x0001 does not, in which case nothing is posted and responseHandler
                // is never called.
                if ( (Utility.getSupType(conn.getType()) & 0x1000) == 4096) {
                    // The login message is built from the connection cast to BOEConnection, and
                    // responseHandler receives the reply.
                    connector.postDataThrouSUP(
                            responseHandler,
                            lm.getLoginMessage((BOEConnection) conn,
                                    this.getActivity()),
                            120000);
                }
            }  catch (Exception e) {

                ((MobiContext) getActivity().getApplicationContext())
                        .setConnDtl(null);

                String trailerString = getActivity().getResources().getString(
                        R.string.mob06021);
                loginError = trailerString;
                getLogger().i(tag,
                        "Login failed errorMessage :" + loginError);
                getLogger().e(tag, "Login failed exception :" + e.getMessage());
                loginSucceeded = false;
                Message m = new Message();
                Bundle b = new Bundle();
                b.putInt("loginstatus", 4);
                b.putInt("loginconndialog", connectionDialog);
                b.putString("loginerror", loginError);
                m.setData(b);
                getHandler().sendMessage(m);
            }

            
        }
    }

    @Override
    public void run() {
       
        super.run();
        final MobiContext context = ((MobiContext) getActivity()
                .getApplicationContext());
        // Starts the LoginTotal timing that stopTimeRecording closes at the end of run.
        Utility.recordEndToEndTime("LoginStep", "LoginTotal");
        if (isLoginRequired()) {
            
            // Status 1 is sent before any request is made.
            Message m = new Message();
            Bundle b = new Bundle();
            b.putInt("loginstatus", 1);
            m.setData(b);
            getHandler().sendMessage(m);

            BaseConnection conn = context.getConnDtl();
            // Requires both the 0x1000 bit of getSupType and type 4097. Looper.prepare gives this
            // thread a message queue and throws if the thread already has one.
            if (conn != null && (Utility.getSupType(conn.getType())&0x1000)==4096
                    && conn.getType() == 4097) {
                Looper.prepare();
                startClient();
            }

            // A loginError that is already set skips the request, and no status is sent.
            if (loginError == null) {
                if (!isRunning())
                {
                    loginSucceeded = false;
                    return;
                }
                getLogger().d(tag, "doInBackground method called isLoginRequired=" + isLoginRequired);
                postLoginRequest(connectionType);
                if (!isRunning())
                {
                    loginSucceeded = false;
                    return;
                }
            }
        } else {
            
            
            // No login is required, so status 6 is sent and no request is made.
            Message m = new Message();
            Bundle b = new Bundle();
            b.putInt("loginstatus", 6);
            b.putInt("loginconndialog", connectionDialog);
            m.setData(b);
            getHandler().sendMessage(m);

        }

        // Reached only on paths that did not return early for a stopped login.
        Utility.stopTimeRecording("LoginTotal");
    }
}
