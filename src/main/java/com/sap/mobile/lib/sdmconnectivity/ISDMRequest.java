package com.sap.mobile.lib.sdmconnectivity;

import java.io.InputStream;
import java.util.Map;

/**
 * A request that SDMRequestManager queues and a connection handler sends.
 * Methods: 1 GET, 2 POST, 3 PUT, 4 DELETE. Priority 3 is the high priority queue.
 */
public interface ISDMRequest {

	public boolean useCookies();

	public byte[] getData();

	public InputStream getDataStream();

	/**
	 * The e2e trace request bound to this request, or null when tracing is off.
	 */
	public Object getE2eRequest();

	public Map<String, String> getHeaders();

	public ISDMNetListener getListener();

	public String getPassport();

	public int getPriority();

	public int getRequestMethod();

	public String getRequestUrl();

	public String getTransId();

	public boolean isStreamEnabled();

	public void setData(byte[] data);

	public void setDataStream(InputStream iStream);

	public void setE2eRequest(Object request);

	public void setHeaders(Map<String, String> headers);

	public void setListener(ISDMNetListener listener);

	public void setPassport(String passport);

	public void setPriority(int priority);

	public void setRequestMethod(int method);

	public void setRequestUrl(String requestUrl);

	public void setStreamEnabled(boolean isEnabled);

	public void setTransId(String transId);
}
