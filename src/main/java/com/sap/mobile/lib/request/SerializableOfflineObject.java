package com.sap.mobile.lib.request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A request kept in the offline store, with the preferences and connectivity parameters it was
 * made with, so that it can be sent again later by a new RequestManager.
 */
public class SerializableOfflineObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final IRequest request;
	private final HashMap<String, Object> preferences;
	private final IConnectivityParameters parameters;

	/**
	 * The preferences are copied, so later changes do not reach the stored object.
	 */
	public SerializableOfflineObject(IRequest request, Map<String, ?> preferences, IConnectivityParameters parameters) {
		this.request = request;
		this.preferences = preferences == null ? new HashMap<String, Object>() : new HashMap<String, Object>(preferences);
		this.parameters = parameters;
	}

	public IRequest getRequest() {
		return request;
	}

	public Map<String, ?> getPrefernces() {
		return preferences;
	}

	public IConnectivityParameters getParameters() {
		return parameters;
	}
}
