/*
 * Implements ISDMRequest for push traffic and keeps only a priority and a listener. Every other
 * getter returns a fixed null, zero or false, and every other setter drops its argument. A caller
 * therefore cannot attach a URL, body, headers, stream or passport to this request.
 */
package com.sap.mobile.lib.sdmconnectivity;

import com.sap.smd.e2e.trace.bustrans.impl.Request;

import java.io.InputStream;
import java.util.Map;

public class SDMPushRequest implements ISDMRequest {

	/**
	 * No constructor sets this, so it stays 0 until setPriority is called, unlike the default of 2
	 * in SDMBaseRequest.
	 */
	private int priority;
	private ISDMNetListener listener;

	@Override
	/**
	 * @hide 
	 */
	public boolean useCookies() {
		return false;
	}

	@Override
	/**
	 * @hide 
	 */
	public byte[] getData() {
		return null;
	}
	@Override
	/**
	 * @hide 
	 */
	public InputStream getDataStream(){
		return null;
	}

    @Override
    public Request getE2eRequest() {
        return null;
    }

	@Override
	/**
	 * @hide 
	 */
	public Map<String, String> getHeaders() {
		// Returns null rather than an empty map, so code that reads headers from any ISDMRequest
		// has to handle null here.
		return null;
	}

	@Override
	/**
	 * @hide 
	 */
	public ISDMNetListener getListener() {
		return this.listener;
	}

	@Override
	/**
	 * @hide 
	 */
	public String getPassport() {
		return null;
	}

	@Override
	/**
	 * @hide 
	 */
	public int getPriority() {
		return this.priority;
	}

	@Override
	/**
	 * @hide 
	 */
	public int getRequestMethod() {
		// Always 0, whatever setRequestMethod was given, because that setter stores nothing.
		return 0;
	}

	@Override
	/**
	 * @hide 
	 */
	public String getRequestUrl() {
		return null;
	}

	@Override
	/**
	 * @hide 
	 */
	public String getTransId() {
		return null;
	}

	@Override
	/**
	 * @hide 
	 */
	public boolean isStreamEnabled() {
		return false;
	}

	@Override
	/**
	 * @hide 
	 */
	public void setData(byte[] data) {

	}
	@Override
	/**
	 * @hide 
	 */
	public void setDataStream(InputStream iStream){
		
	}


    @Override
    public void setE2eRequest(Object request) {
       
    }

	@Override
	/**
	 * @hide 
	 */
	public void setHeaders(Map<String, String> headers) {

	}

	@Override
	/**
	 * @hide 
	 */
	public void setListener(ISDMNetListener listener) {
		this.listener = listener;
	}

	@Override
	/**
	 * @hide 
	 */
	public void setPassport(String passport) {

	}

	@Override
	/**
	 * @hide 
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	/**
	 * @hide 
	 */
	public void setRequestMethod(int method) {

	}

	@Override
	/**
	 * @hide 
	 */
	public void setRequestUrl(String requestUrl) {

	}

	@Override
	/**
	 * @hide 
	 */
	public void setStreamEnabled(boolean isEnabled) {

	}

	@Override
	/**
	 * @hide 
	 */
	public void setTransId(String transId) {

	}

}
