package com.sap.mobi.providers.sdkInterfaces;

import java.util.HashMap;

/**
 * Supplies extra headers as string key-value pairs.
 */
public interface SAPBIAuthenticationInterface {

	//Return a new HashMap in this function with key-value pairs
	public HashMap<String, String> getAdditionalHeaders();
}
