package com.sap.mobile.lib.request;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * A request that RequestManager queues (or keeps offline) and a connection handler sends.
 * Priority 3 is the high priority queue.
 */
public interface IRequest extends Serializable {

	/** Request methods. */
	public static final int GET = 1;
	public static final int POST = 2;
	public static final int PUT = 3;
	public static final int DELETE = 4;
	public static final int PATCH = 5;

	public void disableDeltaHandling(boolean value);

	/**
	 * Key of the request in the offline store.
	 */
	public String getBlobId();

	public String getCacheEntryId();

	public String getCacheUrlKey();

	public byte[] getData();

	public InputStream getDataStream();

	public Map<String, String> getHeaders();

	public INetListener getListener();

	public String getPassport();

	public int getPriority();

	public int getRequestMethod();

	public String getRequestTAG();

	public String getRequestUrl();

	public String getTransId();

	/**
	 * True for requests of the platform's own services, which go out even in offline mode.
	 */
	public boolean isCoreServiceRequest();

	public boolean isDeltaHandlingDisabled();

	public boolean isStreamEnabled();

	public void setBlobId(String blobId);

	public void setCacheEntryId(String key);

	public void setCacheUrlKey(String cacheUrlKey);

	public void setCoreServiceRequest(boolean isCoreServiceRequest);

	public void setData(byte[] data);

	public void setDataStream(InputStream stream);

	public void setHeaders(Map<String, String> headers);

	public void setListener(INetListener listener);

	public void setPassport(String passport);

	public void setPriority(int priority);

	public void setRequestMethod(int method);

	public void setRequestTAG(String tag);

	public void setRequestUrl(String url);

	public void setStreamEnabled(boolean isEnabled);

	public void setTransId(String transId);

	public boolean useCookies();
}
