/*
 * Adapts a status line into an HTTP response that also satisfies ISDMResponse. Apart from
 * getHeadersMap, the interface methods return fixed values (null, 0 or false), and setCorelationId
 * does nothing.
 */
package com.sap.mobile.lib.sdmconnectivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class SDMResponseImpl extends BasicHttpResponse implements
		ISDMResponse {
	HashMap<ISDMRequest, HttpResponse> requestResponses = new HashMap<ISDMRequest, HttpResponse>();
	ArrayList<HttpResponse> responses = new ArrayList<HttpResponse>();
	
	public SDMResponseImpl(BasicStatusLine statusLine) {
		super(statusLine);
	}

	@Override
	public String getCookie() {
		
		return null;
	}

	@Override
	public String getCorelationId() {
	
		return null;
	}

	@Override
	public int getCurrentOffset() {
		
		return 0;
	}

	@Override
	public int getDataStream(byte[] buffer, int offset) {
		
		return 0;
	}

	@Override
	public int getDataStream(byte[] buffer, int offset, int timeout, String id) {
		
		return 0;
	}

	@Override
	public Map<String, String> getHeadersMap() {
		Map<String,String> map = new HashMap<String, String>();
		 HeaderIterator iterator = super.headerIterator();
		while(iterator.hasNext()){
			Header h = iterator.nextHeader();
			map.put(h.getName(), h.getValue());
		}
		return map;
	}

	@Override
	public boolean isDataAvailable() {
		
		return false;
	}

	@Override
	public void setCorelationId(String id) {
		
		
	}

}
