/*
 * An Apache BasicHttpResponse that also carries the sub-responses of a batch. They are kept both
 * in insertion order and keyed by the request that produced them. Streaming methods report no data
 * and offsets of 0, and the cookie and correlation id accessors hold nothing.
 */
package com.sap.mobile.lib.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class ResponseImpl extends BasicHttpResponse implements IResponse{
	HashMap<IRequest, IResponse> batchResponseMap = new HashMap<IRequest, IResponse>();
	ArrayList<IResponse> batchResponses = new ArrayList<IResponse>();

	public ResponseImpl(BasicStatusLine statusline) {
		super(statusline);
	}	
	
	private void setBatchResponses(ArrayList<IResponse> batchResponses2) {
		batchResponses=batchResponses2;
	}

	/**
	 * Updates the map and the list together, so each getter sees the same responses. Adding the
	 * same request twice leaves one map entry but two list items.
	 */
	protected void addBatchResponse(IRequest req, IResponse res) {
		batchResponseMap.put(req, res);
		batchResponses.add(res);
	}
			
	@Override
	public ArrayList<IResponse> getBatchResponse() {
		return batchResponses;
	}

	@Override
	public HashMap<IRequest, IResponse> getBatchResponseMap() {
		return batchResponseMap;
	}
	
	@Override
	public boolean isDataAvailable() {
		return false;
	}

	@Override
	public int getDataStream(byte[] buf, int offset) {
		return 0;
	}

	@Override
	public int getCurrentOffset() {		
		return 0;
	}

	@Override
	public Map<String, String> getHeadersMap() {
		HashMap<String, String> headersMap = new HashMap<String, String>();
		// Headers are visited in response order, and a repeated name overwrites the earlier value.
		// For example, two Set-Cookie headers leave only the second one in the map.
		HeaderIterator hiterator = super.headerIterator();
		while(hiterator.hasNext()){
			Header header = hiterator.nextHeader();
			headersMap.put(header.getName(), header.getValue());
		}
		return headersMap;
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
	public void setCorelationId(String id) {
		
	}

	@Override
	public int getDataStream(byte[] buf, int offset, int size, String unit) {
		return 0;
	}
}
