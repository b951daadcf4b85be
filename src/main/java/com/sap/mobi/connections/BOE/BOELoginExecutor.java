/*
 * Runs the login for the connection held in the application's MobiContext and reports the outcome
 * by sending Messages with a "loginstatus" code to the handler from getHandler. run posts status 1
 * and calls postLoginRequest, which posts the login text through ServiceConnector and then calls
 * onResponseReceived to parse the reply. The result is left in the shared fields loginSuccessful,
 * errorMessage, loginInProgressOnFailure and certChallengeSent. run and messageHandler read these
 * fields afterwards to call onLoginSucceeded or send status 4 or 7. isRunning is checked between
 * steps, so a stopped login returns early marked unsuccessful.
 */
package com.sap.mobi.connections.BOE;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.BaseLoginHandler;
import com.sap.mobi.connections.BaseLoginThread;
import com.sap.mobi.connections.IBaseLoginExecutor;
import com.sap.mobi.data.Logon;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.server.messages.LoginMessage;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.xmlparse.ResponseParser;

import java.io.InputStream;
import java.util.Arrays;

import javax.net.ssl.KeyManager;

public class BOELoginExecutor extends BaseLoginThread implements IBaseLoginExecutor {

    /**
     * Set when a reply without status reports the certificate-missing error; while true, the
     * failure paths send no message, so the login screen stays in its progress state.
     */
    boolean certChallengeSent = false;
    private String logTag;
    /**
     * Chooses the failure status: true sends 7 at once, false sends 4 after 500 ms together with
     * whether a certificate challenge arrived. The failure branches of onResponseReceived clear
     * it.
     */
    private boolean loginInProgressOnFailure;
    private boolean loginOption;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the executor. It parses the response through onResponseReceived and then reports
     * the outcome with the same rules as run, checking isRunning both before and after parsing.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (!BOELoginExecutor.this.isRunning()) {
                BOELoginExecutor.this.loginSuccessful = false;
                return;
            }
            onResponseReceived();
            if (!BOELoginExecutor.this.isRunning()) {
                BOELoginExecutor.this.loginSuccessful = false;
                return;
            }
            if (BOELoginExecutor.this.loginSuccessful) {
                MobiContext ctx = (MobiContext) BOELoginExecutor.this.getActivity()
                        .getApplicationContext();
                BaseConnection connDtl = ctx.getConnDtl();
                if (connDtl != null) {
                    BOELoginExecutor.this.onLoginSucceeded(connDtl);
                }
            } else {
                if (certChallengeSent) {
                    // leave the login activity in the same login progress mode
                    return;
                }
                if (BOELoginExecutor.this.loginInProgressOnFailure) {
                    Message loginFailMsg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("loginstatus", 7);
                    bundle.putInt("loginconndialog", BOELoginExecutor.this.connectionDialog);
                    if (BOELoginExecutor.this.errorMessage != null) {
                        bundle.putString("loginerror", BOELoginExecutor.this.errorMessage);
                    }
                    loginFailMsg.setData(bundle);
                    BOELoginExecutor.this.getHandler().sendMessage(loginFailMsg);
                } else {
                    Message loginFailMsg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("loginstatus", 4);
                    bundle.putInt("loginconndialog", BOELoginExecutor.this.connectionDialog);
                    bundle.putBoolean("isCertAuthChallengeReceived", isCertAuthChallengeReceived());
                    if (BOELoginExecutor.this.errorMessage != null) {
                        bundle.putString("loginerror", BOELoginExecutor.this.errorMessage);
                    }
                    loginFailMsg.setData(bundle);
                    BOELoginExecutor.this.getHandler().sendMessageDelayed(loginFailMsg, 500L);
                }

            }
        }
    };

    public BOELoginExecutor(FragmentActivity mContext, BOELoginHandler handler, boolean loginOption) {
        super(mContext, handler);
        this.loginOption = loginOption;
        logTag = getTag();
    }

    public BOELoginExecutor(FragmentActivity mContext, BaseLoginHandler handler) {
        super(mContext, handler);
        logTag = getTag();
    }

    public BOELoginExecutor(FragmentActivity mContext, boolean requiresLogin, int connectionDialog,
            BOELoginHandler boeLoginHandler) {
        super(mContext, boeLoginHandler);
        logTag = getTag();
        this.connectionType = requiresLogin;
        this.connectionDialog = connectionDialog;
    }

    public BOELoginExecutor(FragmentActivity mContext, boolean requiresLogin, BOELoginHandler handler) {
        super(mContext, handler);
        logTag = getTag();
        connectionType = requiresLogin;
    }

    public BOELoginExecutor(FragmentActivity mContext, BOELoginHandler handler,
            KeyManager keyManager) {
        super(mContext, handler);
        this.keyManager = keyManager;
        logTag = getTag();
    }

    /**
     * Builds the log prefix from the package name and runtime class name; getActivity must already
     * be set when a constructor calls it.
     */
    private String getTag() {
        return getActivity().getPackageName() + "." + this.getClass().getName() + " :::: ";
    }

    /**
     * True only for the six listed single sign-on types, compared ignoring case; a null type gives
     * false because equalsIgnoreCase(null) is false.
     */
    public boolean isCookieBaseConnection() {
        String ssoValue = getMobiContext().getConnDtl().getSsoType();
        return ("SITEMINDER_BASIC".equalsIgnoreCase(ssoValue) || "SITEMINDER_FORM".equalsIgnoreCase(ssoValue)
                || "TRUSTED_AUTH_FORM".equalsIgnoreCase(ssoValue) || "TRUSTED_AUTH_BASIC".equalsIgnoreCase(ssoValue)
                || "SSO2COOKIE_QueryString".equalsIgnoreCase(ssoValue) || "SSO_FORM".equalsIgnoreCase(ssoValue));

    }

    /**
     * Turns the last response held by the shared ServiceConnector into the outcome fields. Success
     * needs status "success" and an internal version of at least 1.5. It then copies session,
     * settings and rights onto the connection, stores the product version (plus four extra URL and
     * key values above 4.1), sends status 2 and sets loginSuccessful. The stream is closed in
     * finally on every path, including early returns.
     */
    public void onResponseReceived() {
        InputStream inputStream = null;
        try {
            MobiContext ctx = (MobiContext) getActivity().getApplicationContext();
            BOEConnection connDtl = (BOEConnection) ctx.getConnDtl();
            ConnectionDbAdapter adapter = new ConnectionDbAdapter(getActivity());
            ServiceConnector service = ServiceConnector.getInstance(getActivity().getApplicationContext(), false);
            String responseMessage = service.getServerResponse().getMessage();
            inputStream = service.getServerResponse().getInputStream();

            if (!isRunning()) {
                loginSuccessful = false;
                return;
            }
            // When handleChallenge returns true the method returns at once, leaving
            // loginSuccessful and errorMessage as they were.
            if (handleChallenge(service, responseMessage)) {
                return;
            }
            if (inputStream != null) {
                // Response inputStream = service.getServerResponse().getInputStream() is sent to parser
                Logon retValue = ResponseParser.ParserLogin(getActivity(), inputStream);

                if (retValue.getStatus() != null) {
                    // If login response onSuccess
                    if (retValue.getStatus().equals("success")) {
                        // internal version check
                        if (Utility.checkVersionIsAtleast("1.5", retValue.getInternalVersion())) {
                            if (connDtl != null) {
                                connDtl.setSerializedSession(retValue.getSerializedSession());
                                connDtl.setServerSettings(retValue.getServerSettings());
                                connDtl.setServerRights(retValue.getServerRights());
                            }
                            // Cookie-based single sign-on connections are tagged and saved to the
                            // database by id so the tag outlives this session.
                            if (connDtl != null && connDtl.isSSO() && isCookieBaseConnection()) {
                                connDtl.getProperties().put("ssoAuthentication", "COOKIE_BASED");
                                adapter.updateConnectionProperties(connDtl.getId(), connDtl);
                            }

                            getMobiContext().setProductVersion(retValue.getProductVersion());
                            if (Utility.isProductVersionAbove41(getActivity())) {
                                getMobiContext().setJamURL(retValue.getJamURL());
                                getMobiContext().setConsumerKey(retValue.getJamConsumerKey());
                                getMobiContext().setConsumerSecretKey(retValue.getJamConsumerSecret());
                                getMobiContext().setCallbackURL(retValue.getJamCallbackURL());
                            }
                            Message successMsg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("loginstatus", 2);
                            bundle.putInt("loginconndialog", connectionDialog);
                            successMsg.setData(bundle);
                            getHandler().sendMessage(successMsg);
                            getLogger().i(logTag, "Login status is success");
                            loginSuccessful = true;
                            return;
                        } else {
                            // internal version is incorrect
                            loginInProgressOnFailure = false;
                            errorMessage = getActivity().getResources().getString(R.string.mob08007);
                            getLogger().e(logTag, "Login failed : errorMessage =" + errorMessage);
                        }
                    } else {
                        // If login fails
                        loginInProgressOnFailure = false;
                        errorMessage = retValue.getErrorObject().getMessage();
                        getLogger().e(logTag, "Login failed : errorMessage =" + errorMessage);

                    }
                } else {
                    // A reply without status is judged by its error text: the certificate-missing
                    // case starts a challenge and clears errorMessage so no failure text is shown;
                    // the result of handleChallenge is not used here.
                    errorMessage = retValue.getErrorObject().getMessage();
                    if (errorMessage.contains("User X509 certificate missing from request (MOB00924)")) {
                        certChallengeSent = true;
                        handleChallenge(service, "cert");
                        errorMessage = null;
                    } else {
                        loginInProgressOnFailure = false;
                        getLogger().e(logTag, "Login failed status is null : errorMessage =" + errorMessage);
                    }
                }
            } else {
                // A missing response stream fails with message mob06031.
                loginInProgressOnFailure = false;
                errorMessage = getActivity().getResources().getString(R.string.mob06031);
                getLogger().e(logTag, "Login failed inputStream for Login request is null : errorMessage ="
                        + errorMessage);
            }
            loginSuccessful = false;
        } catch (Exception e) {
            // Any exception while parsing or applying the reply becomes a failure with message
            // mob06004.
            loginInProgressOnFailure = false;
            errorMessage = getActivity().getResources().getString(R.string.mob06004);
            getLogger().e(logTag, "Login failed exception : errorMessage =" + errorMessage + ":"
                    + e.getLocalizedMessage());
            getLogger().e(logTag, "e=" + e);
            loginSuccessful = false;
        } finally {
            Utility.closeStream(inputStream);
        }
    }

    /**
     * Posts the login text with a 120000 ms (two-minute) timeout and processes the reply directly
     * through onResponseReceived. On an exception the context connection is cleared and mob06021
     * is stored. run still reports that failure because it took its own connection reference
     * before this call.
     */
    public void postLoginRequest(boolean requiresLogin) {
        BOEConnection connDtl = (BOEConnection) ((MobiContext) getActivity().getApplicationContext())
                .getConnDtl();
        // Recorded from the connection before posting, so later steps see whether offline storage
        // is off for this login.
        offlineStorageDisabled = !connDtl.isOfflineStorage();
        getLogger().i(logTag, "postLoginRequest method called connectiontype=" + requiresLogin);
        if (!isRunning()) {
            loginSuccessful = false;
            return;
        }
        try {
            LoginMessage loginMessage = new LoginMessage();
            String message = loginMessage.getLoginMessage(connDtl, getActivity());
            getServiceConnector(connDtl, requiresLogin).postDataToMobServer(message, 120000);
            if (!isRunning()) {
                loginSuccessful = false;
                return;
            }
            onResponseReceived();
        } catch (Exception e) {
            MobiContext ctx = (MobiContext) getActivity().getApplicationContext();
            ctx.setConnDtl(null);
            errorMessage = getActivity().getResources().getString(R.string.mob06021);
            getLogger().i(logTag, "Login failed errorMessage :" + errorMessage);
            getLogger().e(logTag, "Login failed exception :" + Arrays.toString(e.getStackTrace()));
            loginSuccessful = false;
        }
    }

    @Override
    public void run() {
        super.run();
        Utility.recordEndToEndTime("LoginStep", "LoginTotal");
        // When no login is needed, only status 6 is sent and no request is made.
        if (isLoginRequired) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("loginstatus", 1);
            message.setData(bundle);
            getHandler().sendMessage(message);
            BOEConnection connDtl = (BOEConnection) getMobiContext().getConnDtl();
            // A non-null errorMessage at this point skips the request, and no result message is
            // sent.
            if (errorMessage == null) {
                if (!isRunning()) {
                    loginSuccessful = false;
                    return;
                }
                getLogger().d(logTag, "doInBackground method called isLoginRequired=" + isLoginRequired);
                postLoginRequest(connectionType);
                if (!isRunning()) {
                    loginSuccessful = false;
                    return;
                }
                // Connections of type 4097 get neither a success call nor a failure message here.
                if (connDtl != null && (connDtl.getType() != 4097)) {
                    if (loginSuccessful) {
                        if (connDtl != null) {
                            onLoginSucceeded(connDtl);
                        }
                    } else {
                        if (certChallengeSent) {
                            // leave the login activity in the same login progress mode
                            return;
                        }
                        // Uses the same status choice as messageHandler: without
                        // in-progress-on-failure it sends status 4 after 500 ms, otherwise status
                        // 7 at once.
                        if (!loginInProgressOnFailure) {
                            Message loginFailMsg = new Message();
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("loginstatus", 4);
                            bundle1.putInt("loginconndialog", connectionDialog);
                            bundle1.putBoolean("isCertAuthChallengeReceived", isCertAuthChallengeReceived());
                            if (errorMessage != null) {
                                bundle1.putString("loginerror", errorMessage);
                            }
                            loginFailMsg.setData(bundle1);
                            getHandler().sendMessageDelayed(loginFailMsg, 500L);
                        } else {
                            Message loginFailMsg = new Message();
                            Bundle bundle2 = new Bundle();
                            bundle2.putInt("loginstatus", 7);
                            bundle2.putInt("loginconndialog", connectionDialog);
                            if (errorMessage != null) {
                                bundle2.putString("loginerror", errorMessage);
                            }
                            loginFailMsg.setData(bundle2);
                            getHandler().sendMessage(loginFailMsg);
                        }
                    }
                }
            }
        } else {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("loginstatus", 6);
            bundle.putInt("loginconndialog", connectionDialog);
            message.setData(bundle);
            getHandler().sendMessage(message);
        }
        Utility.stopTimeRecording("LoginTotal");
    }

}
