package com.sap.mobi.jam;

/**
 * OAuth 1.0a signature methods. PLAINTEXT sends the consumer secret and token secret themselves,
 * joined by '&' (RFC 5849, 3.4.4), and relies on the transport for protection.
 */
public enum SignatureMethod {
	PLAINTEXT("PLAINTEXT");

	private final String oauthName;

	private SignatureMethod(String oauthName) {
		this.oauthName = oauthName;
	}

	/**
	 * The value of the oauth_signature_method parameter.
	 */
	@Override
	public String toString() {
		return oauthName;
	}
}
