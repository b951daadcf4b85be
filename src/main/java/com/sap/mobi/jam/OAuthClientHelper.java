package com.sap.mobi.jam;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the OAuth 1.0a Authorization header of one JAM request (RFC 5849, 3.5.1): consumer key,
 * signature method, timestamp, nonce, version, then the callback and verifier when set, then the
 * extra parameters (such as oauth_token), and the signature last. Only PLAINTEXT signatures are
 * made.
 */
public class OAuthClientHelper {

	private static final SecureRandom RANDOM = new SecureRandom();

	private HttpMethod httpMethod;
	private URL requestUrl;
	private String consumerKey;
	private String consumerSecret;
	private String callback;
	private String verifier;
	private SignatureMethod signatureMethod = SignatureMethod.PLAINTEXT;
	private List<Pair<String, String>> extraAuthorizationHeaderParams = new ArrayList<Pair<String, String>>();

	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	public URL getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(URL requestUrl) {
		this.requestUrl = requestUrl;
	}

	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	public void setConsumerSecret(String consumerSecret) {
		this.consumerSecret = consumerSecret;
	}

	/**
	 * Where the authorize page sends the user back with the verifier (request token step).
	 */
	public void setCallback(String callback) {
		this.callback = callback;
	}

	/**
	 * "oob": the verifier is handed over outside a redirect.
	 */
	public void setOutOfBandCallback() {
		this.callback = "oob";
	}

	public void setVerifier(String verifier) {
		this.verifier = verifier;
	}

	public void setSignatureMethod(SignatureMethod signatureMethod) {
		this.signatureMethod = signatureMethod;
	}

	public void setExtraAuthorizationHeaderParams(List<Pair<String, String>> params) {
		this.extraAuthorizationHeaderParams = params;
	}

	/**
	 * Header for a request made without a token (step 1).
	 */
	public String generateAuthorizationHeader() {
		return generateAuthorizationHeader((String) null);
	}

	/**
	 * Header for a request signed with a token; slot 0 is the token (sent as an extra parameter),
	 * slot 1 its secret.
	 */
	public String generateAuthorizationHeader(String[] oauthTokens) {
		return generateAuthorizationHeader(oauthTokens[1]);
	}

	/**
	 * Header signed with the consumer secret and the given token secret (none when null).
	 */
	public String generateAuthorizationHeader(String tokenSecret) {
		StringBuilder header = new StringBuilder("OAuth ");
		appendParam(header, "oauth_consumer_key", consumerKey);
		appendParam(header, "oauth_signature_method", signatureMethod.toString());
		appendParam(header, "oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
		appendParam(header, "oauth_nonce", Long.toHexString(RANDOM.nextLong()));
		appendParam(header, "oauth_version", "1.0");
		if (callback != null) {
			appendParam(header, "oauth_callback", callback);
		}
		if (verifier != null) {
			appendParam(header, "oauth_verifier", verifier);
		}
		if (extraAuthorizationHeaderParams != null) {
			for (Pair<String, String> param : extraAuthorizationHeaderParams) {
				appendParam(header, param.fst(), param.snd());
			}
		}
		String signature = percentEncode(consumerSecret) + "&" + percentEncode(tokenSecret);
		appendParam(header, "oauth_signature", signature);
		return header.toString();
	}

	private static void appendParam(StringBuilder header, String name, String value) {
		if (header.length() > "OAuth ".length()) {
			header.append(", ");
		}
		header.append(percentEncode(name)).append("=\"").append(percentEncode(value)).append('"');
	}

	/**
	 * RFC 3986 encoding as OAuth wants it: unreserved characters stay, all else is %XX (so a space
	 * is %20 and '~' stays). Null gives "".
	 */
	static String percentEncode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
