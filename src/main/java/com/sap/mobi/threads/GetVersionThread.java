/*
 * Background thread that asks the server for its version before login and reports the result to a
 * handler as a Bundle status under "getVersionStatus", with "loginconndialog" carrying the
 * connection dialog code. run first posts status 1 when that code is positive, otherwise a bundle
 * with no status. It then reads the connection details from MobiContext and posts the version
 * request. The reply is mapped in handleServerResponse: the challenges "form", "basic",
 * "basic_redirect" and "cert" become status 8, 9, 12 and 3, a successful reply from version 1.5 or
 * later becomes status 2, and other replies that were read become status 4 through reportFailure.
 * For types with bit 0x1000 set, the reply arrives on responseHandler instead of being handled
 * inline. isRunning is checked between steps so that a cancelled thread stops reporting.
 */
package com.sap.mobi.threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.BaseLoginThread;
import com.sap.mobi.data.Logon;
import com.sap.mobi.server.messages.GetVersionMessage;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.xmlparse.ResponseParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;

/**
 * connectionDialog, getHandler, getActivity, getMobiContext, getLogger and isRunning are inherited
 * from BaseLoginThread.
 */
public class GetVersionThread extends BaseLoginThread {

    /**
     * When set, the connector is built with this key manager, and the form and basic-auth choices
     * in getConnector are skipped.
     */
    private KeyManager keyManager;
    private String errorMessage;
    /**
     * reportFailure posts status 4 only when responseRetrievedFromServer is true and either
     * getVersionResult or checkVersion is false.
     */
    private boolean getVersionResult = false;
    private boolean checkVersion = true;
    private BaseConnection connDtl = null;
    private boolean responseRetrievedFromServer = false;
    private boolean formBased = false;
    /**
     * Cookies sent once with the next request; a null list sends none.
     */
    private List<String> cookies = new ArrayList<String>();
    /**
     * When the user name is non-null, the credentials replace whatever connector was chosen, and
     * status 2 carries the basic flag.
     */
    private String basicAuthusername;
    private char[] basicAuthpassword;
    private String TAG;
    
    /**
     * Handles the reply on the postDataThrouSUP path, then reports a failure unless the thread was
     * stopped. The no-argument Handler binds to the Looper of the thread that constructs this
     * GetVersionThread.
     */
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message response) {
            if (!isRunning()) {
                getVersionResult = false;
                return;
            }
            handleServerResponse();
            reportFailure();
        }
    };
    
    /**
     * Used for a fresh check. It keeps the dialog code, which only this constructor and the
     * key-manager one set.
     */
    public GetVersionThread(FragmentActivity activity, int connectionDialog, Handler handler) {
        super(activity, handler);
       this.connectionDialog = connectionDialog;
       TAG = getTag();
    }
    
    /**
     * Like the credential constructor, but also installs cookies collected earlier; the given list
     * is used as is.
     */
    public GetVersionThread(FragmentActivity activity, GetVersionHandler handler, String basicAuthusername, char[] basicAuthpassword, List<String> collectedCookie) {
    	super(activity, handler);
    	this.basicAuthusername = basicAuthusername;
    	this.basicAuthpassword = basicAuthpassword;
		TAG = getTag();
		cookies = collectedCookie;
    }
    
    public GetVersionThread(FragmentActivity activity, int connectionDialog, Handler handler, KeyManager keymanager) {
        super(activity, handler);
        this.connectionDialog = connectionDialog;
        this.keyManager = keymanager;
		TAG = getTag();
    }

    /**
     * Used by GetVersionHandler's automatic retry with a decrypted saved password.
     */
    public GetVersionThread(FragmentActivity activity, Handler handler,String basicAuthusername,char[] basicAuthpassword) {
    	super(activity, handler);
    	this.basicAuthusername= basicAuthusername;
    	this.basicAuthpassword = basicAuthpassword;
		TAG = getTag();
    }
    
    /**
     * Marks the check as form-based, which selects the form connector variant and adds the form
     * flag to status 2.
     */
    public GetVersionThread(FragmentActivity activity,boolean loginRequired, Handler handler, boolean isformBased) {
        super(activity, handler);
		TAG = getTag();
        formBased = isformBased;
    }

    /**
     * Order of choice: key manager first; otherwise form-based, then connection types with bit
     * 0x1000 set (always without https), then the plain connector. A non-null basic-auth user name
     * then overrides the choice.
     */
    private ServiceConnector getConnector(boolean https) {
        ServiceConnector instance;
        if (keyManager != null) {
            instance = ServiceConnector.getInstance(getMobiContext(), https, keyManager, true);
        } else {
            if (formBased) {
                instance = ServiceConnector.getInstance(getActivity().getApplicationContext(), https, 1, true);
            } else {
            	BaseConnection connDtls = ((MobiContext) getActivity().getApplicationContext()).getConnDtl();
          	  // The test is true exactly when bit 0x1000 is set, since 0x1000 equals 4096.
          	  if ((connDtls!= null) && ( (Utility.getSupType(connDtls.getType()) & 0x1000) == 4096) ) {
          		  instance = ServiceConnector.getInstance(getActivity().getApplicationContext(), false);
          	  }
          	  else{
          		  instance = ServiceConnector.getInstance(getActivity().getApplicationContext(), https);
          	  }
          	  
            }
            new GetVersionMessage();
            if(basicAuthusername!=null){
             instance = ServiceConnector.getInstance(getActivity(), https, basicAuthusername, basicAuthpassword);
              }
        }
        return instance;
     }
    
    /**
     * Log tag built from the package name, the full class name and a " :::: " separator.
     */
    private String getTag() {
		return getActivity().getPackageName() + "." + this.getClass().getName() + " :::: ";
	}
    
    /**
     * Sends the version message with a 120000 ms timeout. For types with bit 0x1000 set, the reply
     * goes to responseHandler. Otherwise the reply is read right after postDataToMobServer
     * returns, if the thread is still running.
     */
    private void postGetVersionRequest() {
        getLogger().d(TAG, "postGetVersionRequest method called ");
            if (!isRunning()) {
                getVersionResult = false;
                return;
            }
            
            GetVersionMessage getversionMsg = new GetVersionMessage();
            ServiceConnector connector = getConnector(true);
            // The field is replaced with an empty list, so a later request from this thread does
            // not resend the same cookies.
            if (cookies != null && !cookies.isEmpty()) {
                connector.setCookie(cookies);
                cookies = new ArrayList<String>();
            }
            if ( (connDtl != null) && ((Utility.getSupType(connDtl.getType()) & 0x1000)  == 4096)) {
            	connector.postDataThrouSUP(responseHandler, getversionMsg.getVersionMessage(), 120000);
            }else
            {
            connector.postDataToMobServer(getversionMsg.getVersionMessage(), 120000);
            if (!isRunning()) {
                getVersionResult = false;
                return;
            }
            handleServerResponse();
            }
    }
    
    private void startClient()
    {
      
     
    }

    /**
     * Reads the last response from the connector obtained with getInstance(activity, false). The
     * challenge messages post statuses 8, 9, 12 and 3; any other message is parsed as a logon
     * reply. An exception is only logged and leaves the outcome flags as they were.
     */
    protected void handleServerResponse() {
      ServiceConnector instance = null;
      InputStream inputStream = null;
      String Response=null;
        try {
            instance = ServiceConnector.getInstance(getActivity(), false);
             Response = instance.getServerResponse().getMessage();
            inputStream = instance.getServerResponse().getInputStream();
             if (isRunning()) {
	            if(Response.equals("form")){
	                	Message msg = new Message();
	        	        Bundle resultBundle = new Bundle();
	        	        String formurl = instance.getServerResponse().getUrl();
	        	        resultBundle.putInt("getVersionStatus", 8);
	        	        resultBundle.putInt("loginconndialog", connectionDialog);
	        	        resultBundle.putString("formurl", formurl);
	        	        msg.setData(resultBundle);
	        	        getHandler().sendMessage(msg);
	            }
	            else if(Response.equals("basic")){
	            	Message msg = new Message();
     	            Bundle resultBundle = new Bundle();
     	           resultBundle.putInt("getVersionStatus", 9);
 	               resultBundle.putInt("loginconndialog", connectionDialog);
 	               msg.setData(resultBundle);
 	               getHandler().sendMessage(msg);        		
 	           }
	            else if(Response.equals("basic_redirect")){
	            	Message msg = new Message();
     	            Bundle resultBundle = new Bundle();
     	        	resultBundle.putInt("getVersionStatus", 12);
 	                resultBundle.putInt("loginconndialog", connectionDialog);
 	                resultBundle.putString("basic_redirect_url", instance.getServerResponse().getUrl());
 	                msg.setData(resultBundle);
 	                getHandler().sendMessage(msg);        		
 	           }
	            else if(Response.equals("cert")){
	            	Message msg = new Message();
      	           Bundle resultBundle = new Bundle();
   	               resultBundle.putInt("getVersionStatus", 3);
	               resultBundle.putInt("loginconndialog", connectionDialog);
	               msg.setData(resultBundle);
	               getHandler().sendMessage(msg);        		
	           }else{
	               // A reply without a body counts as read but failed, with the generic mob06031
	               // text, so reportFailure posts status 4.
	               if (inputStream == null) {
	                   responseRetrievedFromServer = true;
	                   checkVersion = false;
	                   getVersionResult = false;
	                   errorMessage = getActivity().getResources().getString(R.string.mob06031);
	                   return;
	               }
	
	               responseRetrievedFromServer = true;
	               Logon logonRes = ResponseParser.ParserLogin(getActivity(), inputStream);
	               // A null status means the reply held an error object, whose message becomes the
	               // error text.
	               if (logonRes.getStatus() == null) {
	                   getVersionResult = false;
	                   checkVersion = false;
	                   errorMessage = logonRes.getErrorObject().getMessage();
	                   getLogger().e(TAG, "Login failed status is null : errorMessage =" + errorMessage);
	                   return;
	               }
	
	               if (logonRes.getStatus().equals("success")) {
	            	   getMobiContext().setLumiraVersion(logonRes.getLumiraVersion());
	            	   getMobiContext().setProductVersion(logonRes.getProductVersion());
	            	   // Server versions below 1.5 are refused with mob08007. The Lumira and
	            	   // product versions are stored before this check, so they are kept even when
	            	   // the version is refused.
	            	   boolean matches = Utility.checkVersionIsAtleast("1.5", logonRes.getInternalVersion());
	            	   if (matches) {
	                       // Server version is supported; start the login
	                       Message msg = new Message();
	                       Bundle resultBundle = new Bundle();
	                       resultBundle.putInt("getVersionStatus", 2);
	                       resultBundle.putInt("loginconndialog", connectionDialog);
	                       // The receiver uses the form flag to put the login thread into form
	                       // mode.
	                       if (basicAuthusername != null){
	                          resultBundle.putBoolean("basic", true);
                        	}
	                       if (formBased) {
	                           resultBundle.putBoolean("form", true);
	                       }
	                       msg.setData(resultBundle);
	                       getHandler().sendMessage(msg);
	                       // Setting both flags to true keeps reportFailure from posting status 4
	                       // after status 2.
	                       getVersionResult = true;
	                       checkVersion = true;
	                       return;
	                   } else {
	                       checkVersion = false;
	                       errorMessage = getActivity().getResources().getString(R.string.mob08007);
	                       getLogger().e(TAG, "GetVersion Message Failed  : errorMessage =" + errorMessage);
	                   }
	               } else {
	                   checkVersion = false;
	                   errorMessage = logonRes.getErrorObject().getMessage();
	                   getLogger().e(TAG, "GetVersion Message Failed  : errorMessage =" + errorMessage);
	               }
	                    }
	            // The challenge replies also reach this line, but they post no status 4 because
	            // responseRetrievedFromServer stays false on those paths.
	            getVersionResult = false;
            } else {
               getVersionResult = false;
            }
        } catch (Exception e) {
            getLogger().e(TAG,Arrays.toString(e.getStackTrace()));
        } finally {
            // The stream is closed on every path, including the early returns.
            Utility.closeStream(inputStream);
        }
    }

    @Override
    public void run() {
        super.run();
        Message msg = new Message();
        Bundle resultBundle = new Bundle();
        // With connectionDialog 0 or less the bundle has no status, which the receiver reads as 0
        // and answers by clearing its dialog.
        if (connectionDialog > 0) {
        	resultBundle.putInt("getVersionStatus", 1);
        }
        msg.setData(resultBundle);
        getHandler().sendMessage(msg);
        connDtl = ((MobiContext) getActivity().getApplicationContext()).getConnDtl();

        // For types with bit 0x1000 set, reportFailure is left to responseHandler. Type 4097 also
        // prepares a Looper on this thread before the request.
        if ( (connDtl != null) && ( (Utility.getSupType(connDtl.getType()) & 0x1000) == 4096)) {
        	if (connDtl.getType() == 4097) {
        		Looper.prepare();
        		startClient();
        	}
        	postGetVersionRequest();
        } else {
            postGetVersionRequest();
            // A cancelled check stops here without reporting.
            if (!isRunning()) {
                getVersionResult = false;
                return;
            }
            reportFailure();
        }
    }

    /** Posts status 4 with the error when the server's response was read and was not a success. */
    private void reportFailure() {
        if (responseRetrievedFromServer) {
            if (!checkVersion || !getVersionResult) {
                Message msg = new Message();
                Bundle resultBundle = new Bundle();
                resultBundle.putInt("getVersionStatus", 4);
                resultBundle.putInt("loginconndialog", connectionDialog);
                // Without a message the loginerror key is left out, and the receiving handler then
                // shows no error dialog.
                if (errorMessage != null) {
                    resultBundle.putString("loginerror", errorMessage);
                }
                msg.setData(resultBundle);
                getHandler().sendMessage(msg);
            }
        }
    }
}
