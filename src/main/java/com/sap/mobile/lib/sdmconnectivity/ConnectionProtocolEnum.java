package com.sap.mobile.lib.sdmconnectivity;

/**
 * Protocol of a connection; toString gives the scheme name under which a socket factory is
 * registered ("http" or "https").
 */
public enum ConnectionProtocolEnum {
	HTTP("http"), HTTPS("https");

	private final String scheme;

	private ConnectionProtocolEnum(String scheme) {
		this.scheme = scheme;
	}

	@Override
	public String toString() {
		return scheme;
	}
}
