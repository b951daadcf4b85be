package com.sap.mobile.lib.request;

import com.sap.mobile.lib.sdmconnectivity.HttpsTrustManager;
import com.sap.mobile.lib.sdmconnectivity.SUPRoute;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.cookie.Cookie;

/**
 *         This class contains the listeners and credential types used for HTTP requests.
 */

public class HttpChannelListeners {
	
	/**
	 * Listener used to get the user credentials of the API's consumer.
	 *
	 */
	public interface IAuthenticationChallengeListner {
		
		/**
		 * The consumer of this API should return the user credentials (either the AuhtHeader or the cookie
		 * which the server had issued).
		 *
		 * @param authenticationSchema The schema used for authentication
		 * @param response The response received due to 401 error
		 * @return the user credentials be sent back to the server
		 */
		 public ICredential OnAuthenticationFailed(Authenticationschema authenticationSchema, HttpResponse response);
	}
	
	/**
	 * This Listener is used to validate the SSL.
	 */
	public interface ISSLChallengeListener {
		
		/**
		 * Consumer of this API must return true (to trust the server's
		 * certificate chain) or false (to reject it).
		 *
		 * @param x509Certificates array of X509Certificate
		 * @return true to trust the server, false otherwise
		 */
		public boolean isServerTrusted(X509Certificate[] x509Certificates);
	}	

	/**
	 * Listener that supplies the client certificate for mutual SSL.
	 */
	public interface IMutualSSLChallengeListener {
		
		/**
		 * Get the client certificate and details here.
		 */
		HttpsTrustManager.HttpsClientCertInfo getClientCertificate();
	}
	

	/**
	 * Supplies user credentials for authentication with the server:
	 * either an Authorization header (whose value contains the user
	 * credentials in encoded form) or a Cookie.
	 *
	 */
	public interface ICredential {

		/**
		 * returns credential for authentication with the server.
		 *
		 * @return Resquest headers which will contain credentials for authentication
		 */
		Map<String, Object> getAuthHeader();
	}
	
	/**
	 * Authentication scheme of a challenge. {@code processChallenge} applies
	 * the given credentials ({@link BasicCredetials} or
	 * {@link CookieCredetials}) to the route's headers or cookie jar.
	 *
	 */
	public static final class Authenticationschema {
		
		/** The realm. */
		public String realm;
		
		/** The scheme name. */
		public String schemaName;
		
		/**
		 * Gets the realm.
		 *
		 * @return the realm
		 */
		public String getRealm() {
			return this.realm;
		}
		
		/**
		 * Gets the schema name.
		 *
		 * @return the scheme name
		 */
		public String getSchemeName() {
			return this.schemaName;
		}
		
		/**
		 * Process challenge.
		 *
		 * @param credetials the credetials
		 * @param httpChannel the iconnectivity request
		 */
		public void processChallenge(ICredential credetials, IRequest httpChannel){
			Map<String, Object> header = new HashMap<String, Object>();
			// The route is looked up by the shared session cookie value, not by the passed
			// request.
			SUPRoute route = RouteManager.getRoute(BaseRequest.sessionCookie);
			// When a credential supplies both keys, Authorization takes precedence and the cookie
			// is ignored.
			if(credetials.getAuthHeader().containsKey("Authorization")){
				route.setheaders("Authorization",(String) credetials.getAuthHeader().get("Authorization"));
			} else if (credetials.getAuthHeader().containsKey("Cookie")){
				Cookie cookie=(Cookie) credetials.getAuthHeader().get("Cookie");
				route.cookieJar.addCookie(cookie);
				// The route's "Cookie" entry is replaced with the jar's full cookie list, not only
				// the new cookie.
				route.supRoute.put("Cookie", route.cookieJar.getCookies());
			} 
		}
	};
	
	/**
	 * This class is being used to convert the username:password to encoded 
	 * form to sent them as request header - 
     * Clients get an instance of an implementation of ICredential  (which may 
     * depend on the concrete scheme) and pass it to the processChallenge() method. 
	 * Concrete scheme implementations require this user specific data to form 
	 * Authorization header.
	 */
	public final static class BasicCredetials implements ICredential{
		
		/** The password. */
		private String passwd = "";
		
		/** The uname. */
		private String uName = "";
		
		/**
		 * Basic Credetial Constructor.
		 *
		 * @param uname the user name
		 * @param passWord the pass word
		 */
		public BasicCredetials(String uname,String passWord){
			uName = uname;
			passwd = passWord;
		}

		/**
		 * Returns authorization header in a encoded form to be passed as a 
		 *  request header.
		 *
		 * @return HTTP Authorization Header
		 */
		@Override
		public Map<String,Object> getAuthHeader() {
			Map<String, Object> authHeaders = new HashMap<String, Object>();
			try {
				StringBuffer tmp = new StringBuffer();
				tmp.append(uName).append(":").append(passwd);
				// Produces "user:password" in UTF-8. For user "a" and password "b", the bytes of
				// "a:b" encode to "YTpi", giving the header "Basic YTpi".
				byte[] credentialBytes = tmp.toString().getBytes("UTF-8");
				// NO_WRAP keeps the Base64 output on one line, so no line break ends up inside the
				// header value.
				authHeaders.put("Authorization",  "Basic " + Base64.encodeToString(credentialBytes, 0, credentialBytes.length,
				        Base64.NO_WRAP));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always available on the Java platform. If this were ever reached, the
				// returned map would be empty.
				e.printStackTrace();
			}
			return authHeaders;
		}
	}
	
	/**
	 * This class is being used to create a cookie which is embedded within 
	 * a request header as a cookie to the server for 
	 * authentication on server:
	 * Clients get an instance of an implementation of ICredential (which may 
     * depend on the concrete scheme) and pass it to the processChallenge() method. 
	 *
	 */
	public final static class CookieCredetials implements ICredential {
		
		/** The cookie given by the server. */
		protected static Cookie cookie = null;
		
		/** The cookie given to this instance. */
		private Cookie instanceCookie = null;
		
		/**
		 * Cookie Credential Constructor.
		 *
		 * @param cookie the cookie
		 */
		public CookieCredetials(Cookie cookie){
			CookieCredetials.cookie = cookie;
			this.instanceCookie = cookie;
		}
		
		/**
		 * Returns the cookie to be sent as a request header for 
		 * authentication on server.
		 * @return	HTTP Cookie as request header. 
		 */
		@Override
		public Map<String, Object> getAuthHeader() {
			Map<String, Object> headers = new HashMap<String, Object>();
				try {
					Object value = new Object();
					value =	this.instanceCookie;
					// The value is the Cookie object itself, not a string. processChallenge casts
					// it back to Cookie.
					headers.put("Cookie", value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			return headers;
		}
	}

}
