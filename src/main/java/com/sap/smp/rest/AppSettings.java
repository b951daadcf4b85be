/*
 * Gives blocking access to an application connection's settings on a server through either of two
 * request stacks: the default request manager when present, otherwise the SDM one. Each read calls
 * loadConnection, which sends a GET and parks the caller in performRequest on lockObject until a
 * callback notifies it. The onSuccess callbacks parse the body into the shared settingsMap, or
 * keep raw bytes when isCustomization is set, while the onError callbacks record an SMPException.
 * After each request the caller takes the recorded exception, clears it and rethrows it.
 * setConfigProperty turns a caller's map into an Atom entry and posts it as a merge.
 */
package com.sap.smp.rest;

import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.request.BaseRequest;
import com.sap.mobile.lib.request.INetListener;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.IRequestStateElement;
import com.sap.mobile.lib.request.IResponse;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.sdmconnectivity.ISDMNetListener;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequestStateElement;
import com.sap.mobile.lib.sdmconnectivity.ISDMResponse;
import com.sap.mobile.lib.sdmconnectivity.SDMBaseRequest;
import com.sybase.persistence.DataVault;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * This class is intended to give access in application settings via a REST API.
 * 
 */
public class AppSettings  implements INetListener, ISDMNetListener{

	/**
	 * Keys carry the "d:" element prefix used in every lookup here; the map is passed to
	 * SMPParser.parse in onSuccess, handed out by getConfigPropertyMap and replaced wholesale by
	 * setConfigProperty.
	 */
	private HashMap<String, String> settingsMap = new HashMap<String, String>();
	
	/**
	 * Written by onSuccess only while isCustomization is true, and returned by
	 * getCustomizationResourceBundle once its request completes.
	 */
	private byte[] CustomizationBundle;
	/**
	 * Set by getCustomizationResourceBundle so the next successful body is kept as bytes rather
	 * than parsed; it is cleared once the bytes are stored or when that request fails.
	 */
	private boolean isCustomization = false;

	private ClientConnection clientConnection;
	
    /**
     * Monitor shared by performRequest, which waits on it, and the four callbacks, which notify
     * it; notify wakes only one waiting thread.
     */
    private Object lockObject = new Object();
    
    /**
     * Outcome slot written by the callbacks, null on success, and read right after performRequest
     * returns; callers clear it before rethrowing so a later call does not see a stale error.
     */
    private SMPException smpException = null;
    /**
     * Holds the recorded exception just long enough for smpException to be cleared before the new
     * exception is thrown.
     */
    private SMPException tempException = null;

    //Map contains Editable Fields and corresponding Type
    private static HashMap<String, String> editable_hashmap = new HashMap<String, String>();
    
    static {
    	// Only these keys pass setConfigProperty; a non-empty type becomes the m:type attribute,
    	// so an empty string means the element is written without one.
    	editable_hashmap.put("d:AndroidGcmPushEnabled", "Edm.Boolean");
    	editable_hashmap.put("d:AndroidGcmRegistrationId", "");
    	editable_hashmap.put("d:ApnsPushEnable", "Edm.Boolean");
    	editable_hashmap.put("d:ApnsAlerts", "Edm.Boolean");
    	editable_hashmap.put("d:ApnsBadges", "Edm.Boolean");
    	editable_hashmap.put("d:ApnsSounds", "Edm.Boolean");
    	editable_hashmap.put("d:ApnsDeviceToken", "");
    	editable_hashmap.put("d:ApplicationVersion", "");
    	editable_hashmap.put("d:ClientSdkVersion", "");
    	editable_hashmap.put("d:BlackberryPushEnabled", "Edm.Boolean");
    	editable_hashmap.put("d:BlackberryDevicePin", "");
    	editable_hashmap.put("d:BlackberryBESListenerPort", "Edm.Int32");
    	editable_hashmap.put("d:CapabilitiesPasswordPolicy", "Edm.Boolean");
    	editable_hashmap.put("d:CustomCustom1", "");
    	editable_hashmap.put("d:CustomCustom2", "");
    	editable_hashmap.put("d:CustomCustom3", "");
    	editable_hashmap.put("d:CustomCustom4", "");
    	editable_hashmap.put("d:DeviceModel", "");
    	editable_hashmap.put("d:DeviceType", "");
    	editable_hashmap.put("d:DeviceSubType", "");
    	editable_hashmap.put("d:DevicePhoneNumber", "");
    	editable_hashmap.put("d:DeviceIMSI", "");
    }
    
	/**
	 * Creates settings access for the given client connection.
	 */
    public AppSettings(ClientConnection clientConnection){
		super();
		this.clientConnection = clientConnection;
	}

	/**
	 * Returns null when the key is absent or empty so the caller keeps the policy default; for
	 * example "5" yields 5, while "5d" throws SMPException carrying the parse message.
	 */
	private Integer getPolicyItemIntValue(String id) throws SMPException {
		Integer val = null;
		String value = settingsMap.get(id);
		if (value != null && value.length() > 0) 
		{
			try
			{
				val = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				throw new SMPException("Failed to parse password policy item '" + id + "'. " + e.getMessage(), e); 
			}
		}
		return val;
	}

	
	/**
	 * Blocks the caller until onSuccess or onError notifies lockObject. An interrupt ends the wait,
	 * keeps the interrupt status and stores an exception for the caller.
	 */
	private void performRequest(IRequest request){
	    
		// Registering this object first is what lets its callbacks release the wait below.
		request.setListener(this);
		try {
			// everything but GET (1) is flagged as core service request
			if(request.getRequestMethod() != IRequest.GET)
			{
				request.setCoreServiceRequest(true);
			}
			// Forces the socket connection handler before every request; a preference failure is
			// only printed in debug builds, and the request is still sent.
			clientConnection.getDefaultRequestManager().getPreferences().setStringPreference("CONNECTIVITY_HANDLER_CLASS_NAME", "com.sap.mobile.lib.request.SocketConnectionHandler");
		} catch (PreferencesException e) {
			if (BuildConfig.DEBUG)
				e.printStackTrace();
		}
		synchronized(lockObject) 
		{
		    // makeRequest runs while lockObject is held, so a callback on another thread cannot
		    // enter its synchronized block to notify until wait releases the lock; a notify sent
		    // before the wait would be lost and the wait would never end.
		    clientConnection.getDefaultRequestManager().makeRequest(request);
		    try { lockObject.wait(); }
		    catch (InterruptedException e) {
		        Thread.currentThread().interrupt();
		        setException(new SMPException("Request interrupted"));
		    }
		}
	}
	
	/**
	 * Same blocking pattern for the SDM stack; unlike the IRequest overload, it never sets the
	 * core service flag.
	 */
	private void performRequest(ISDMRequest request){
	    
		request.setListener(this);
		try {
			// Forces the SDM socket connection handler; a failure only produces debug output.
			clientConnection.getRequestManager().getPreferences().setStringPreference("SDM_CONNECTIVITY_HANDLER_CLASS_NAME", "com.sap.mobile.lib.sdmconnectivity.SocketConnectionHandler");
		} catch (SDMPreferencesException e) {
			if (BuildConfig.DEBUG)
				e.printStackTrace();
		}
		synchronized(lockObject) 
		{
		    clientConnection.getRequestManager().makeRequest(request);
		    try { lockObject.wait(); }
		    catch (InterruptedException e) {
		        Thread.currentThread().interrupt();
		        setException(new SMPException("Request interrupted"));
		    }
		}
	}
    
    /*
     * Initial download of the URL so all data can be exposed
     */
    protected void loadConnection() throws SMPException{
    	// For example, host H, application A and connection C give
    	// H/odata/applications/v1/A/Connections('C').
    	String requestURL = clientConnection.getServerHost() + "/odata/applications/v1/" +clientConnection.getApplicationID()+ "/Connections('" +clientConnection.getAppConnectionID() + "')";
    	// Removed first so the suffix added after a successful load is applied once to the fresh
    	// value and not stacked on the previous result.
    	settingsMap.remove("d:ProxyPushEndpoint");
    	
    	// The default request manager is preferred; the SDM stack is used only when it is null.
    	if(clientConnection.getDefaultRequestManager() != null){
    		BaseRequest request = new BaseRequest();
    		request.setRequestUrl(requestURL);
    		request.setRequestMethod(IRequest.GET);
    		Map<String,String> headerList = new HashMap<String,String>();
    		headerList.put("Content-Type", "application/atom+xml");
    		request.setHeaders(headerList);
    		//disable delta handling 
    		request.disableDeltaHandling(true);
    		performRequest(request);
    		
    	}else{
    		SDMBaseRequest request = new SDMBaseRequest();
    		request.setRequestUrl(requestURL);
    		request.setRequestMethod(1);
    		Map<String,String> headerList = new HashMap<String,String>();
    		headerList.put("Content-Type", "application/atom+xml");
    		request.setHeaders(headerList);
    		performRequest(request);
    	}
		// The recorded exception is copied, cleared and rethrown as a new SMPException with the
		// same code and message, leaving the slot empty for the next request.
		if(getException() != null){
			tempException=getException();
			setException(null);
			throw new SMPException(tempException.getErrorCode(), tempException.getMessage());
			
		}
		else{
			
			// Runs after every successful load, so endpoint E becomes E/C/ for connection C. If
			// the load returns no value for the key, it stays absent.
			String endpoint = settingsMap.get("d:ProxyPushEndpoint");
			if (endpoint != null)
				settingsMap.put("d:ProxyPushEndpoint", endpoint + "/" + clientConnection.getAppConnectionID() + "/");
		}
    }
    
    protected void setException(SMPException e) {
    	this.smpException = e;
    }
    
    protected SMPException getException() {
    	return this.smpException;
    }
    
    /**
     * It gets application End Point
     * @return
     */
    
    public String getApplicationEndPoint() {
    	// Built from the host and application ID alone, with no request; host H and application A
    	// give H/A/.
    	return clientConnection.getServerHost() + "/" + clientConnection.getApplicationID() +"/";
    }
    
    /**
     * This method attempts to read a property stored in the Settings from a 
     * SAP server. The settings are organized as key-value pairs.
     * 
     * @param Name of the settings property to get
     * @return Value of the setting that was retrieved
     */
    public Object getConfigProperty(String name) throws SMPException {
    	// Null or empty names fail with code 70000 before any request; the message goes to the
    	// default logger, or else the SDM logger, in debug builds, and to the SMP logger when one
    	// exists.
    	if(name == null || "".equals(name)){
    		if (BuildConfig.DEBUG){
    		    if(clientConnection.getDefaultLogger() != null)
                    clientConnection.getDefaultLogger().e("SMP_REST", "Key is null");
                else
                    clientConnection.getSdmLogger().e("SMP_REST", "Key is null");
            }
            if (clientConnection.getSMPLogger() != null)
                clientConnection.getSMPLogger().logError("Key is null");
    		throw new SMPException(70000, "Key is null");
    	}
    	// Every lookup reloads from the server, costing one blocking request per call.
    	loadConnection();
    	// A key the load did not produce fails with 70006; a key that is present is returned even
    	// if its value is null.
    	if(settingsMap.containsKey(name)){
    		return settingsMap.get(name);
    	}
    	else{
    		if (BuildConfig.DEBUG){
    		    if(clientConnection.getDefaultLogger() != null)
                    clientConnection.getDefaultLogger().e("SMP_REST", "Key not found");
                else
                    clientConnection.getSdmLogger().e("SMP_REST", "Key not found");
            }
            if (clientConnection.getSMPLogger() != null)
                clientConnection.getSMPLogger().logError("Key not found");
    		throw new SMPException(70006, "Key not found");
    	}

    }
    
    /**
     * This method attempts to read all the properties stored in the Settings from a 
     * SAP server. The settings are organized as key-value pairs.
     * 
     * @return Map containing properties
     */
    public HashMap<String,String> getConfigPropertyMap() throws SMPException{
		// The internal map itself is returned, so later loads write into the map the caller holds,
		// and the caller's edits change what this object reads.
		loadConnection();
		return settingsMap;
    }
    
    /**
     * This method attempts to read a customization resource bundle stored in 
     * a SAP server.
     * 
     * @param uniqueId   the unique identifier stored in the customization deployment descriptor
	 * @return Value containing all the customization properties
     */
    public byte[] getCustomizationResourceBundle(String uniqueId) throws SMPException {
    	// Set before the request so onSuccess stores the body as bytes instead of parsing it into
    	// settingsMap.
    	isCustomization = true;
    	
		if(clientConnection.getDefaultRequestManager() != null){
	    	// Host H, application A and id X give H/bundles/A/X; uniqueId is appended as given.
	    	String requestURL = clientConnection.getServerHost()+ "/bundles/" +clientConnection.getApplicationID() + "/" +uniqueId;

	    	BaseRequest request = new BaseRequest();
			request.setRequestUrl(requestURL);
			request.setRequestMethod(IRequest.GET);
			Map<String,String> headerList = new HashMap<String,String>();
			headerList.put("Content-Type", "application/atom+xml;charset=utf-8");
			request.setHeaders(headerList);
			performRequest(request);			
		}else{
			String requestURL = clientConnection.getServerHost()+ "/bundles/" +clientConnection.getApplicationID() + "/" +uniqueId;
			SDMBaseRequest request = new SDMBaseRequest();
			request.setRequestUrl(requestURL);
			request.setRequestMethod(1);
			Map<String,String> headerList = new HashMap<String,String>();
			headerList.put("Content-Type", "application/atom+xml;charset=utf-8");
			request.setHeaders(headerList);
			performRequest(request);						
		}
		
		// The flag is reset here because onError, unlike onSuccess, does not clear it.
		if(getException() != null){
			tempException=getException();
			setException(null);
			isCustomization = false;
			throw new SMPException(tempException.getErrorCode(), tempException.getMessage());

		}
		else
			return CustomizationBundle;
	}

    
    
    /**
     * This method attempts to read a password policy property stored in the settings from a 
     * SAP server.
     * 
     * @return Value of the password policy
     */
    public DataVault.DVPasswordPolicy getPasswordPolicy() throws SMPException {
    	// The policy starts from the DVPasswordPolicy defaults, and only items present and
    	// non-empty in the freshly loaded map override them.
    	loadConnection();
    	
    	DataVault.DVPasswordPolicy policy = new DataVault.DVPasswordPolicy();
 	
    	Integer value = getPolicyItemIntValue("d:PasswordPolicyExpiresInNDays");
		if (value != null)
		    policy.setExpirationDays(value);
		
		// Boolean.parseBoolean gives true only for "true" in any letter case; any other non-empty
		// text sets the flag to false instead of throwing, unlike the integer items.
		String str = settingsMap.get("d:PasswordPolicyDigitRequired");
		if (str != null && str.length() > 0)
		    policy.setHasDigits(Boolean.parseBoolean(str));
		str = settingsMap.get("d:PasswordPolicyLowerRequired");
		if (str != null && str.length() > 0)
		    policy.setHasLower(Boolean.parseBoolean(str));
		str = settingsMap.get("d:PasswordPolicySpecialRequired");
		if (str != null && str.length() > 0)
		    policy.setHasSpecial(Boolean.parseBoolean(str));
		str = settingsMap.get("d:PasswordPolicyUpperRequired");
		if (str != null && str.length() > 0)
		    policy.setHasUpper(Boolean.parseBoolean(str));
		str = settingsMap.get("d:PasswordPolicyDefaultPasswordAllowed");
		if (str != null && str.length() > 0)
		    policy.setIsDefaultPasswordAllowed(Boolean.parseBoolean(str));

		value = getPolicyItemIntValue("d:PasswordPolicyLockTimeout");
		if (value != null)
		    policy.setLockTimeout(value);
		value = getPolicyItemIntValue("d:PasswordPolicyMinLength");
		if (value != null)
		    policy.setMinLength(value);
		value = getPolicyItemIntValue("d:PasswordPolicyMinUniqueChars");
		if (value != null)
		    policy.setMinUniqueChars(value);
		value = getPolicyItemIntValue("d:PasswordPolicyRetryLimit");
		if (value != null)
		    policy.setRetryLimit(value);
		
		return policy;
    }

    /**
     * This method attempts to read the push endpoint property stored in the settings from a 
     * SAP server.
     * 
     * @return Push endpoint URL
     */
    public String getPushEndPoint() throws SMPException {
        // Goes through getConfigProperty, so it reloads and returns the endpoint with the
        // connection ID suffix added by loadConnection, or throws 70006 when the server sends
        // none.
        return (String) getConfigProperty("d:ProxyPushEndpoint");
    }
	

	/* Method handles error after Network request is performed
	 */
	@Override
	public void onError(IRequest request, IResponse response , IRequestStateElement error) {
		// Stays empty when there is no entity or it cannot be read, so the message then ends with
		// ": ".
		String string = "";
		// A response takes precedence: its HTTP status becomes the code; without one, the state
		// element's code plus 80000 is used, so 12 becomes 80012.
		if( response != null){
			if(response.getEntity() != null)
				try {
					string =  EntityUtils.toString(response.getEntity());
				} catch (ParseException e) {
					if (BuildConfig.DEBUG)
						e.printStackTrace();
				} catch (IOException e) {
					if (BuildConfig.DEBUG)
						e.printStackTrace();
				}
			// For example, status 404 with body X gives code 404 and the message "Not Found: X",
			// if the reason phrase is "Not Found".
			setException(new SMPException  (response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase()+": "+string));
		}
		else if(error != null)
			setException(new SMPException  (error.getErrorCode()+80000, error.getException().getMessage()));
		
		// The notify runs whether or not an exception was recorded; when both response and error
		// are null, nothing is stored and the caller continues as if the request had succeeded.
		synchronized(lockObject) {
		    lockObject.notify();
		}
	}
	
	/* Method handles success after Network request is performed
	 */
	@Override
	public void onSuccess(IRequest request, IResponse response) {
		// isCustomization decides how the entity is read; a successful pass clears smpException, a
		// read or parse failure records one, and the notify below runs in both cases.
		try {
		
			if( response != null && response.getEntity() != null){
				if(isCustomization ){
					CustomizationBundle = EntityUtils.toByteArray(response.getEntity());
					isCustomization = false;
				}
				else{
					
					String body = EntityUtils.toString(response.getEntity());
					SMPParser parser = new SMPParser();
					// An empty body leaves settingsMap unchanged.
					if(body != null && !body.equals("")){
    					parser.parse(body,settingsMap);
					}
				}
			}
			
			setException(null);	
		} catch (ParseException e) {
			
				setException(new SMPException (e.getMessage()));
			if (BuildConfig.DEBUG)
				e.printStackTrace();
		} catch (IOException e) {
			setException(new SMPException (e.getMessage()));
		}
		
		synchronized(lockObject) {
			lockObject.notify();
		}
	}

	/**
	 * SDM counterpart of the onError above, with the same code mapping and notify.
	 */
	@Override
	public void onError(ISDMRequest request, ISDMResponse response, ISDMRequestStateElement error) {
		String string = "";
		if( response != null){
			if(response.getEntity() != null)
				try {
					string =  EntityUtils.toString(response.getEntity());
				} catch (ParseException e) {
					if (BuildConfig.DEBUG)
						e.printStackTrace();
				} catch (IOException e) {
					if (BuildConfig.DEBUG)
						e.printStackTrace();
				}
			setException(new SMPException  (response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase()+": "+string));
		}
		else if(error != null)
			setException(new SMPException  (error.getErrorCode()+80000, error.getException().getMessage()));
		
		synchronized(lockObject) {
		    lockObject.notify();
		}
		
	}

	/**
	 * SDM counterpart of the onSuccess above; it shares isCustomization, CustomizationBundle and
	 * settingsMap.
	 */
	@Override
	public void onSuccess(ISDMRequest request, ISDMResponse response) {
		try {
		
			if( response != null && response.getEntity() != null){
				if(isCustomization ){
					CustomizationBundle = EntityUtils.toByteArray(response.getEntity());
					isCustomization = false;
				}
				else{
					
					String body = EntityUtils.toString(response.getEntity());
					SMPParser parser = new SMPParser();
					if(body != null && !body.equals("")){
    					parser.parse(body,settingsMap);
					}
				}
			}
			
			setException(null);	
		} catch (ParseException e) {
			
				setException(new SMPException (e.getMessage()));
			if (BuildConfig.DEBUG)
				e.printStackTrace();
		} catch (IOException e) {
			setException(new SMPException (e.getMessage()));
		}
		
		synchronized(lockObject) {
			lockObject.notify();
		}
	}

	/**
	 * The caller's map becomes this object's settings before validation, so even a rejected update
	 * keeps it, and later loads write into it.
	 */
	public void setConfigProperty(HashMap<String,String> settingsMap) throws SMPException{
		this.settingsMap = settingsMap;
		// Header of an Atom entry whose updated element holds the raw millisecond count; property
		// elements are appended below, and the closing tags are added only once every key passes.
		String creq = "<?xml version='1.0' encoding='utf-8'?>\n<entry xmlns=\"http://www.w3.org/2005/Atom\"\nxmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\"\nxmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\n<title type=\"text\"/>\n<updated>"+System.currentTimeMillis()+"</updated>\n<author><name/></author>\n<category term=\"applications.Connection\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>\n<content type=\"application/xml\">\n<m:properties>\n";
		boolean isInvalid = false;
		for(Map.Entry<String, String> pairs:this.settingsMap.entrySet()){
			// Any key outside editable_hashmap stops the loop, and no request is sent; the method
			// then throws 70008. Keys are checked in HashMap iteration order.
			if(!editable_hashmap.containsKey(pairs.getKey())){
				isInvalid=true;
				break;
			}
			creq = creq + "<" +pairs.getKey();
			// This compares references with the "" literal; the empty types in editable_hashmap
			// are that same interned literal, so d:DeviceModel is written untyped while
			// d:ApnsAlerts gets m:type="Edm.Boolean".
			if(editable_hashmap.get(pairs.getKey())!=""){
				creq = creq+" m:type=\""+editable_hashmap.get(pairs.getKey())+"\"";
			}
			// escape the value so it cannot break out of the XML element
			String value = pairs.getValue();
			if(value != null){
				// & must be replaced first, or the & in &lt; and &gt; would be escaped again; for
				// example, a<b&c becomes a&lt;b&amp;c. A null value is written as the text null.
				value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			}
			creq = creq+">"+value+"</"+pairs.getKey()+">\n";
		}
		if(!isInvalid){
			creq = creq+ "</m:properties>\n</content>\n</entry>\n";
			
			// Same connection URL as in loadConnection.
			String requestURL = clientConnection.getServerHost() + "/odata/applications/v1/" +clientConnection.getApplicationID()+"/Connections"+"('"+clientConnection.getAppConnectionID()+"')";
			if(clientConnection.getDefaultRequestManager() != null){
				BaseRequest request = new BaseRequest();
				request.setRequestUrl(requestURL);
				request.setData((creq.getBytes(Charset.forName("UTF-8"))));
				// Sent as a POST with an X-HTTP-METHOD MERGE header so the server applies it as an
				// OData merge of the listed properties.
				request.setRequestMethod(IRequest.POST);
				Map<String,String> headerList = new HashMap<String,String>();
				headerList.put("Content-Type", "application/atom+xml;charset=utf-8");
				headerList.put("X-HTTP-METHOD", "MERGE");
				request.setHeaders(headerList);
				performRequest(request);
			}else{
				SDMBaseRequest request = new SDMBaseRequest();
				request.setRequestUrl(requestURL);
				request.setData((creq.getBytes(Charset.forName("UTF-8"))));
				// The SDM request uses method code 3 and has no MERGE header.
				request.setRequestMethod(3);
				Map<String,String> headerList = new HashMap<String,String>();
				headerList.put("Content-Type", "application/atom+xml;charset=utf-8");
				request.setHeaders(headerList);
				performRequest(request);
			}
			
			// Errors are rethrown as in loadConnection; on success the settings are not reloaded.
			if(getException() != null){
				tempException=getException();
				setException(null);
				throw new SMPException(tempException.getErrorCode(), tempException.getMessage());

			}
		}
		else
			throw new SMPException( 70008, "Update Settings consists wrong or read-only fields." );
	}
}
