/*
 * Registers and deletes this device's connection with a server's OData applications service,
 * turning asynchronous network callbacks into blocking calls. Each operation builds a BaseRequest
 * when the connection has a default request manager, or an SDMBaseRequest otherwise, and hands it
 * to the matching performRequest, which sends it and waits on lockObject. The onSuccess and
 * onError callbacks record their outcome in smpException and settingsMap and then wake the waiting
 * thread, after which the operation rethrows any stored error. A successful registration stores
 * the returned connection id on the ClientConnection and on the server's route, and deletion
 * removes it again.
 */
package com.sap.smp.rest;

import android.util.Log;

import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.request.BaseRequest;
import com.sap.mobile.lib.request.INetListener;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.IRequestStateElement;
import com.sap.mobile.lib.request.IResponse;
import com.sap.mobile.lib.request.RouteManager;
import com.sap.mobile.lib.sdmconnectivity.SUPRoute;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.sdmconnectivity.ISDMNetListener;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequestStateElement;
import com.sap.mobile.lib.sdmconnectivity.ISDMResponse;
import com.sap.mobile.lib.sdmconnectivity.SDMBaseRequest;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * Acts as the listener for both request stacks; all requests share lockObject, smpException and
 * settingsMap, so what a caller reads after its wait is whatever the latest callback stored.
 */
public final class UserManager implements INetListener , ISDMNetListener {
	
	/**
	 * Required for asynchronous registration; registerUser with isSync false throws 70004 when it
	 * is null.
	 */
	private SMPClientListeners.ISMPUserRegistrationListener registrationChallengeListener = null;
    /**
     * Asked to answer a CAPTCHA challenge on a 401 response; when it is null, error 70009 is
     * recorded instead.
     */
    private SMPClientListeners.ISMPCaptchaChallengeListener captchaChallengeListener = null;
    /**
     * Monitor that performRequest waits on and that every callback notifies.
     */
    private final Object lockObject = new Object();
    /**
     * Set true only after a registration returns a non-empty connection id, and set false again by
     * deleteUser.
     */
    private boolean isRegistered = false;
    /**
     * Scratch holder for the stored error while it is cleared and rethrown.
     */
    private SMPException tempException = null;
    /**
     * Outcome of the last request: null after onSuccess, an SMPException after onError or an
     * interrupt; callers read it and then clear it.
     */
    private SMPException smpException = null;   
    /**
     * Key/value pairs that SMPParser extracts from a success response body; registration reads
     * d:ApplicationConnectionId from it.
     */
    private final HashMap <String,String> settingsMap = new HashMap<String, String>();
    /**
     * Connection id from the latest registration attempt; null after cleanLocalRegistration.
     */
    private String applicationConnectionID = "";
    private final  ClientConnection clientConnection;
    /**
     * Challenge code, sent as X-SMP-CHALLENGE_CODE during registration when it is non-empty.
     */
    private String otp;
    /**
     * Caller-supplied headers, merged into the registration request only on the
     * default-request-manager path.
     */
    private Map<String,String> extraHeaders = new HashMap<String,String >();

	public UserManager(ClientConnection connection) {
		this.clientConnection = connection;

	}
	/**
	 * Forgets the registration on the client side: strips the auth, connection-id and cookie
	 * headers from the route for the server host, empties its cookie jar, and clears the id both
	 * here and on the ClientConnection.
	 */
	private void cleanLocalRegistration() {
		SUPRoute route = RouteManager.getRoute(clientConnection
				.getServerHost());
		route.removeHeader("Authorization");
		route.removeHeader("X-SUP-APPCID");
		route.removeHeader("Cookie");
		route.cookieJar.clear();
		applicationConnectionID = null;
		clientConnection.setAppConnectionID(  (String)null);
		
	}
	
	/**
	 * Sends a request through the default request manager and blocks the calling thread until an
	 * IRequest callback signals completion; the result is left in smpException and settingsMap
	 * rather than returned.
	 */
	private void performRequest(IRequest oneRequest){
		oneRequest.setListener(this);
		try {
			// every method other than 1 is marked as a core service request
			if (oneRequest.getRequestMethod() != IRequest.GET ) {
				oneRequest.setCoreServiceRequest(true);
			}
			// Forces the socket-based connection handler before each request; a preferences
			// failure is only printed, and the request is still sent.
			clientConnection.getDefaultRequestManager()
					.getPreferences()
					.setStringPreference(
							"CONNECTIVITY_HANDLER_CLASS_NAME",
							"com.sap.mobile.lib.request.SocketConnectionHandler");
		} catch (PreferencesException e) {
			e.printStackTrace();
		}

	
			// makeRequest runs while the lock is held, so a callback on another thread cannot
			// reach notifyAll until wait has released the lock, and the wake-up is not missed.
			synchronized (lockObject) {
				try {
					clientConnection.getDefaultRequestManager().makeRequest(oneRequest);
					// woken by onSuccess / onError
					lockObject.wait();
				} catch (InterruptedException e1) {
					// Restores the interrupt flag and records an error, so the caller throws
					// instead of reading an unfinished result.
					Thread.currentThread().interrupt();
					setSmpException(new SMPException("Request interrupted"));
				}

			}
		
	}
	
	/**
	 * Same blocking pattern as the IRequest overload, but on the SDM request manager with its own
	 * handler preference; it does not mark the request as a core service request.
	 */
	private void performRequest(ISDMRequest oneRequest){
		oneRequest.setListener(this);
		try {
			clientConnection.getRequestManager()
					.getPreferences()
					.setStringPreference(
							"SDM_CONNECTIVITY_HANDLER_CLASS_NAME",
							"com.sap.mobile.lib.sdmconnectivity.SocketConnectionHandler");
		} catch (SDMPreferencesException e) {

			e.printStackTrace();
		}

	
			synchronized (lockObject) {
				try {
					clientConnection.getRequestManager().makeRequest(oneRequest);
					// woken by onSuccess / onError
					lockObject.wait();
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
					setSmpException(new SMPException("Request interrupted"));
				}

			}
		
	}
	
	protected SMPException getSmpException() {
		return smpException;
	}

	protected void setSmpException(SMPException smpException) {
		this.smpException = smpException;
	}
	
	
	/**
	 * Deletes this connection on the server with a DELETE to its Connections entry, then clears
	 * local registration state whatever the server answered, and only afterwards rethrows a stored
	 * error.
	 */
	public void deleteUser() throws SMPException {
		
		if(clientConnection.getDefaultRequestManager()!=null){
			
			if (clientConnection.getDefaultLogger() != null)
				clientConnection.getDefaultLogger().v("SMP_REST","Inside deleteUser()");
			if (clientConnection.getSMPLogger() != null)
				clientConnection.getSMPLogger().logDebug( "Inside deleteUser()");
			
			// For host H, application A and connection id C the URL is
			// H/odata/applications/v1/A/Connections('C').
			String userDeletionURL = clientConnection.getServerHost() 
					+ "/odata/applications/v1/" + clientConnection.getApplicationID() 
					+ "/Connections('"
					+ clientConnection.getAppConnectionID() + "')";
			
			BaseRequest oneRequest = new BaseRequest();
			oneRequest.setRequestUrl(userDeletionURL);
			oneRequest.setRequestMethod(IRequest.DELETE);

			Map<String,String> headers = new HashMap<String,String>();
			headers.put("Content-Type", "application/atom+xml");

			oneRequest.setHeaders(headers);

			performRequest(oneRequest);
			
			
		}else {
			if(clientConnection.getSdmLogger()!=null)
			clientConnection.getSdmLogger().v("SMP_REST","Inside deleteUser()");
			
			if(clientConnection.getSMPLogger() != null)
			clientConnection.getSMPLogger().logDebug( "Inside deleteUser()");
			
			String userDeletionURL = clientConnection.getServerHost() 
					+ "/odata/applications/v1/" + clientConnection.getApplicationID() 
					+ "/Connections('"
					+ clientConnection.getAppConnectionID() + "')";
			
			// SDM counterpart of the request above, used when the connection has no default
			// request manager.
			SDMBaseRequest oneRequest = new SDMBaseRequest();
			oneRequest.setRequestUrl(userDeletionURL);
			oneRequest.setRequestMethod(4);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/atom+xml");

			oneRequest.setHeaders(headers);

			performRequest(oneRequest);

			}
		// Runs even when the delete failed, so after any call the client no longer holds the id,
		// the route headers or the cookies.
		cleanLocalRegistration();
		isRegistered = false;
		// The stored error is cleared before throwing so a later request does not see it; the new
		// exception keeps its code and message.
		if (getSmpException() != null) {
			tempException = getSmpException();
			setSmpException(null);

			// throw the temp exception
			throw new SMPException(tempException.getErrorCode(),tempException.getMessage());
		}

	}
	
	/**
	 * Reads the id kept on the ClientConnection, which is null after deleteUser.
	 */
	public String getApplicationConnectionId() {	
		return clientConnection.getAppConnectionID(); 
	}
	
	@Deprecated
	public boolean isUserRegistered() {
		return isRegistered;
	}
	
	
/**
 * Turns a failed IRequest into an SMPException stored in smpException, except for a CAPTCHA
 * challenge, which it tries to answer by resending the request.
 */
@Override
	public void onError(IRequest request, IResponse response,
			IRequestStateElement error) {
		try {
			if (response != null) {
				String responseString = "";
				if (response.getEntity() != null) {
					// The body is read once here and appended to every HTTP error message; for
					// example, reason Bad Request with body X gives the message "Bad Request: X".
					responseString = EntityUtils.toString(response.getEntity());
				}

				// Only a 401 whose WWW-Authenticate value equals CAPTCHA, ignoring case, takes the
				// retry path; every other status, including a 401 without that header, becomes an
				// error carrying the HTTP status code.
				if (response.getStatusLine().getStatusCode()==401 ) {
					if (response.getFirstHeader("WWW-Authenticate") != null){ 
						if( response.getFirstHeader("WWW-Authenticate").getValue().equalsIgnoreCase("CAPTCHA")){
							if (captchaChallengeListener != null) {

								// The listener receives the response body and returns the text to
								// send; a null answer means no retry is made and no error is
								// recorded here.
								String captchaText = captchaChallengeListener.validateCaptcha(responseString);

								if (captchaText != null) {
									Map<String, String> headers = request
											.getHeaders();
									headers.put("X-SUP-CAPTCHA-TEXT",
													captchaText);
									request.setHeaders(headers);
									// Resends the same request with the answer added; this nested
									// call blocks the callback until the retry completes, and the
									// finally block then wakes the original caller.
									performRequest(request);
								}
							} else {
								SMPException  smpException = new SMPException(70009, "Captcha listener is null");
								setSmpException(smpException);
							}
							
						}else {
							SMPException  smpException = new SMPException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase() 
									+ ": " + responseString);
							setSmpException(smpException);
						}
						
					}else{
						SMPException  smpException = new SMPException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase() 
								+ ": " + responseString);
						setSmpException(smpException);
					}
				}else {
					SMPException  smpException = new SMPException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase() 
							+ ": " + responseString);
					setSmpException(smpException);
				}
				
			} else if (error != null) {
				// Transport failures without a response are offset by 80000, so error code 5
				// becomes 80005.
				SMPException  smpException = new SMPException(error.getErrorCode() + 80000,
						error.getException().getMessage());
				setSmpException(smpException);
			}
		} catch (Exception e) {
			// Any failure while handling the response, such as reading the body, is recorded with
			// only its message.
			e.printStackTrace();
			SMPException  smpException = new SMPException(e.getMessage());
			setSmpException(smpException);
			
		} finally {
			// Wakes the waiting caller whichever branch ran, so performRequest does not stay
			// blocked after an error.
			synchronized (lockObject) {
				lockObject.notifyAll();
			}
		}
	
	}
	
	/**
	 * SDM counterpart of the IRequest onError, with the same status, CAPTCHA and error-code rules.
	 */
	@Override
	public void onError(ISDMRequest request, ISDMResponse response,
			ISDMRequestStateElement error) {
		try {
			if (response != null) {
				String responseString = "";
				if (response.getEntity() != null) {
					responseString = EntityUtils.toString(response.getEntity());
				}

				if (response.getStatusLine().getStatusCode()==401 ) {
					if (response.getFirstHeader("WWW-Authenticate") != null){ 
						if( response.getFirstHeader("WWW-Authenticate").getValue().equalsIgnoreCase("CAPTCHA")){
							if (captchaChallengeListener != null) {

								String captchaText = captchaChallengeListener.validateCaptcha(responseString);

								if (captchaText != null) {
									Map<String, String> headers = request
											.getHeaders();
									headers.put("X-SUP-CAPTCHA-TEXT",
													captchaText);
									request.setHeaders(headers);
									performRequest(request);
								}
							} else {
								SMPException  smpException = new SMPException(70009, "Captcha listener is null");
								setSmpException(smpException);
							}
							
						}else {
							SMPException  smpException = new SMPException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase() 
									+ ": " + responseString);
							setSmpException(smpException);
						}
						
					}else{
						SMPException  smpException = new SMPException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase() 
								+ ": " + responseString);
						setSmpException(smpException);
					}
				}else {
					SMPException  smpException = new SMPException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase() 
							+ ": " + responseString);
					setSmpException(smpException);
				}
			} else if (error != null) {
				SMPException  smpException = new SMPException(error.getErrorCode() + 80000,
						error.getException().getMessage());
				setSmpException(smpException);
			}
		} catch (Exception e) {
			e.printStackTrace();
			SMPException  smpException = new SMPException(e.getMessage());
			setSmpException(smpException);
			
		} finally {
			synchronized (lockObject) {
				lockObject.notifyAll();
			}
		}

}
	
/**
 * Parses a non-empty body into settingsMap and clears any stored error before waking the caller; a
 * body that fails to read is printed and treated as empty, so the call still counts as a success.
 */
@Override
	public void onSuccess(IRequest request, IResponse response) {
		if (response != null) {
			String responseString = "";
			if (response.getEntity() != null) {
				try {
					responseString = EntityUtils.toString(response.getEntity());
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			SMPParser smpParser = new SMPParser();

			if (responseString != null && !responseString.equals("")) {
				smpParser.parse(responseString, settingsMap);
			}
		}

		// Clearing here means a success overrides an error left by an earlier callback.
		setSmpException(null);

		synchronized (lockObject) {
			lockObject.notifyAll();
		}

	}

	
/**
 * SDM counterpart, with the same parsing and wake-up behaviour.
 */
@Override
	public void onSuccess(ISDMRequest request, ISDMResponse response) {
		if (response != null) {
		String responseString = "";
		if (response.getEntity() != null) {
			try {
				responseString = EntityUtils.toString(response.getEntity());
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		SMPParser smpParser = new SMPParser();

		if (responseString != null && !responseString.equals("")) {
			smpParser.parse(responseString, settingsMap);
		}
		}

		setSmpException(null);

		synchronized (lockObject) {
			lockObject.notifyAll();
		}

	}

/**
 * With isSync false this starts a background registration and returns true at once, which means
 * only that the thread started; with isSync true it posts a new Connections entry and blocks until
 * the server answers.
 */
public boolean registerUser(String captchaText, boolean isSync) throws SMPException {
    try{
           

            if (!isSync) {
                    if (registrationChallengeListener != null) {
                    	
                            // The thread calls this method again with isSync true and reports the
                            // result through the listener.
                            new asyncUserRegistration(registrationChallengeListener, captchaText).start();
                           
                           
                            return true;
                    } else {
                            Log.e(null,"Registration Listener is null");
                            if( clientConnection.getSMPLogger() != null)
                            clientConnection.getSMPLogger().logError( "Registration Listener is null" );
                            // Thrown before any request is made; the outer catch rethrows it with
                            // the same code, 70004.
                            throw new SMPException( 70004, "Registration Listener is null");
                    }
            } else {
                    
                    // For host H and application A the POST goes to
                    // H/odata/applications/v1/A/Connections.
                    String userRegURL = clientConnection.getServerHost() 
                    		+ "/odata/applications/v1/" 
                    		+ clientConnection.getApplicationID() + "/Connections";
                    
					if (clientConnection.getDefaultRequestManager() != null) {
                            BaseRequest oneRequest = new BaseRequest();

                            // Atom entry carrying only the DeviceType property, encoded as UTF-8
                            // below to match the charset in Content-Type.
                            String data = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<entry xmlns=\"http://www.w3.org/2005/Atom\"\nxmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\"\nxmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\n<title type=\"text\"/>\n<updated></updated>\n<author><name/></author>\n<category term=\"applications.Connection\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>\n<content type=\"application/xml\">\n<m:properties><d:DeviceType>Android</d:DeviceType>\n</m:properties>\n</content>\n</entry>";

                            oneRequest.setData(data
                                            .getBytes((Charset.forName("UTF-8"))));

                            oneRequest.setRequestUrl(userRegURL);

                            oneRequest.setRequestMethod(IRequest.POST);

                            Map<String, String> headers = new HashMap<String, String>();

                            headers.put("Content-Type", "application/atom+xml;charset=utf-8");
                            // Empty strings are treated like null for both the captcha text and
                            // the challenge code, so the header is left out.
                            if (captchaText != null) {
                                    if (captchaText.length() > 0) {
                                            headers.put( "X-SUP-CAPTCHA-TEXT", captchaText);
                                    } 
                            } if (otp != null) {
                                    if (otp.length() > 0) {
                                            headers.put( "X-SMP-CHALLENGE_CODE", otp);
                                    }
                            } 

                            headers.put("Accept", "application/xml,application/atom+xml");
                            // Caller headers are added last and replace any header above that has
                            // the same name.
                            headers.putAll(extraHeaders);
                            oneRequest.setHeaders(headers);

                            settingsMap.clear();
                            performRequest(oneRequest);
                          
    						// A stored error is thrown before settingsMap is read, so a failed
    						// request never updates the id or the flag.
    						if (getSmpException() != null) {
    							tempException = getSmpException();
    							setSmpException(null);
    							throw new SMPException(tempException.getErrorCode(),tempException.getMessage());
    						}
                            // settingsMap is filled by onSuccess and is cleared before each
                            // registration request, so a key from an earlier response is not reused.
                            applicationConnectionID = settingsMap.get("d:ApplicationConnectionId");
                            // Without a non-empty id nothing changes here, and isRegistered keeps
                            // its previous value.
                            if (!"".equals(applicationConnectionID) && applicationConnectionID != null) {
                            	 clientConnection.setAppConnectionID(applicationConnectionID);
									SUPRoute route = RouteManager
											.getRoute(clientConnection
													.getServerHost());
                                 // Later requests on this route carry the new id in X-SUP-APPCID.
                                 route.setheaders(
                                                "X-SUP-APPCID",applicationConnectionID);
                                    isRegistered = true;
                            } 
                    } else {
                    	// The SDM path builds the same request but does not merge extraHeaders.
                    	SDMBaseRequest oneRequest = new SDMBaseRequest();

                        String data = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<entry xmlns=\"http://www.w3.org/2005/Atom\"\nxmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\"\nxmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\n<title type=\"text\"/>\n<updated></updated>\n<author><name/></author>\n<category term=\"applications.Connection\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>\n<content type=\"application/xml\">\n<m:properties><d:DeviceType>Android</d:DeviceType>\n</m:properties>\n</content>\n</entry>";

                        oneRequest.setData(data
                                        .getBytes((Charset.forName("UTF-8"))));

                        oneRequest.setRequestUrl(userRegURL);

                        oneRequest.setRequestMethod(2);

                        Map<String, String> headers = new HashMap<String, String>();

                        headers.put("Content-Type", "application/atom+xml;charset=utf-8");
                        if (captchaText != null) {
                                if (captchaText.length() > 0) {
                                        headers.put( "X-SUP-CAPTCHA-TEXT", captchaText);
                                } 
                        } if (otp != null) {
                                if (otp.length() > 0) {
                                        headers.put( "X-SMP-CHALLENGE_CODE", otp);
                                }
                        } 

                        headers.put("Accept", "application/xml,application/atom+xml");
                        oneRequest.setHeaders(headers);

                        settingsMap.clear();
                        performRequest(oneRequest);
                        
						if (getSmpException() != null) {
							tempException = getSmpException();
							setSmpException(null);
							throw new SMPException(tempException.getErrorCode(),tempException.getMessage());
						}
                        applicationConnectionID = settingsMap.get("d:ApplicationConnectionId");
                        if (!"".equals(applicationConnectionID) && applicationConnectionID != null) {
                        	 clientConnection.setAppConnectionID(applicationConnectionID);
							SUPRoute route = RouteManager
									.getRoute(clientConnection
											.getServerHost());
                             route.setheaders(
                                            "X-SUP-APPCID",applicationConnectionID);
                                isRegistered = true;
                        } 
                	}
            }
    }catch ( SMPException smpException){
            // Prints the trace and rethrows a new exception with the same code and message.
            smpException.printStackTrace();
            throw new SMPException(smpException.getErrorCode(), smpException.getMessage());
    }

    // Returns the shared flag, which stays true from an earlier registration until deleteUser
    // resets it.
    return isUserRegistered();
}

/**
 * Registers without a CAPTCHA answer.
 */
public boolean registerUser(boolean isSync) throws SMPException {
    return registerUser(null, isSync);
}

   
public void setCaptchaChallengeListener(
		SMPClientListeners.ISMPCaptchaChallengeListener captchaChallengeListener) {
	this.captchaChallengeListener = captchaChallengeListener;
	
}

/**
 * Only stored here; it takes effect on the next registerUser call.
 */
public void setChallengeCode(String challengeCode) {
	this.otp = challengeCode;
}

public void setHeaders(Map<String, String> headers) {
	// Keeps the given map itself, so later changes the caller makes to it affect later
	// registrations.
	this.extraHeaders  = headers;
}

public void setUserRegistrationListener(
		SMPClientListeners.ISMPUserRegistrationListener registrationChallengeListener) {
	this.registrationChallengeListener = registrationChallengeListener;
}

	/**
	 * Runs a blocking registration off the caller's thread and reports the outcome through the
	 * listener captured at construction, so a later setUserRegistrationListener does not affect a
	 * run that has already started.
	 */
	private final class asyncUserRegistration extends Thread {
		private final String captchaText;
		private SMPClientListeners.ISMPUserRegistrationListener iodpUserRegistrationListener = null;

		private asyncUserRegistration(SMPClientListeners.ISMPUserRegistrationListener iodpUserRegistrationListener,
				String captchaText) {
			this.captchaText = captchaText;
			this.iodpUserRegistrationListener = iodpUserRegistrationListener;
		}

		@Override
		public void run() {
			try {
				registerUser(captchaText, true);
				if (iodpUserRegistrationListener != null) {
					// Success is judged by the registration flag and the id from this attempt, since
					// registerUser can return without throwing even when no connection id came back.
					// Failure without an exception is reported as 70003.
					if (isUserRegistered() && applicationConnectionID != null
							&& !"".equals(applicationConnectionID))
						iodpUserRegistrationListener
								.onAsyncRegistrationResult(
										SMPClientListeners.ISMPUserRegistrationListener.State.SUCCESS, clientConnection,
										0, "");
					else
						iodpUserRegistrationListener
								.onAsyncRegistrationResult(
										SMPClientListeners.ISMPUserRegistrationListener.State.FAILURE, clientConnection,
										70003,
										"Error in registering");

				} else {
					// With no listener the outcome is only logged.
					Log.e(null,"iodpUserRegistrationListener is null");
					if( clientConnection.getSMPLogger() != null)
					clientConnection.getSMPLogger().logError( "iodpUserRegistrationListener is null" );
				}

			} catch (SMPException e) {
				// Errors thrown by registerUser are passed on as FAILURE with their own code and
				// message; with no listener they are dropped.
				if (iodpUserRegistrationListener != null) {
					iodpUserRegistrationListener
							.onAsyncRegistrationResult(
									SMPClientListeners.ISMPUserRegistrationListener.State.FAILURE, clientConnection,
									e.getErrorCode(), e.getMessage());
				}

			}
		}
	}

}
