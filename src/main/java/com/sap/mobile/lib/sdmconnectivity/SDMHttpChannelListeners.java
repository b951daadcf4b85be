package com.sap.mobile.lib.sdmconnectivity;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.cookie.Cookie;

public class SDMHttpChannelListeners {

    public static interface IAuthenticationChallengeListner {
        /**
         * This method is called to identify the authentication required by the
         * backend application. The request includes the authentication schema
         * returned by the response
         * 
         * @param e
         *            AuthenticationSchema returned by the response
         * @param response
         *            HttpResponse object containing the erroneous response
         * @return Credential object Representing the credential required for
         *         the client
         */

        ICredential OnAuthenticationFailed(Authenticationschema e,
                HttpResponse response);

    }

    public static final class Authenticationschema {
        public String realm;
        public String schemaName;

        public String getRealm() {
            return this.realm;
        }

        public String getSchemeName() {
            return this.schemaName;
        }
     
		public void processChallenge(ICredential credential, ISDMRequest request) {

			HashMap<String, Object> map = new HashMap<String, Object>();
			SUPRoute route = RouteManager.getRoute(SDMBaseRequest.currentHost);

			if (credential.getAuthHeader().containsKey("Authorization")) {
				route.setheaders("Authorization",
						(String) credential.getAuthHeader().get("Authorization"));
			} else if (credential.getAuthHeader().containsKey("Cookie")) {
				Cookie cookie = (Cookie) credential.getAuthHeader().get("Cookie");
				route.cookieJar.addCookie(cookie);
			}
		}
    }

    public static interface ICredential {
        public Map<String, Object> getAuthHeader();
    }

    public static final class CookieCredetials implements ICredential {

        protected static Cookie cookie;
        private final Cookie ownCookie;

        public CookieCredetials(Cookie cookie) {
            CookieCredetials.cookie = cookie;
            this.ownCookie = cookie;

        }

        @Override
        public Map<String, Object> getAuthHeader() {

            Map<String, Object> map = new HashMap<String, Object>();

            try {
                Object http = new Object();
                map.put("Cookie", this.ownCookie);
            }

            catch (Exception e) {

                e.printStackTrace();
            }

            return map;
        }

    }

    public static final class BasicCredetials implements ICredential {
        public static String uName = "";
        public static String passwd = "";
        private final String ownUserName;
        private final String ownPassword;

        public BasicCredetials(String userName, String password) {
            BasicCredetials.uName = userName;
            BasicCredetials.passwd = password;
            this.ownUserName = userName;
            this.ownPassword = password;

        }

        @Override
        public Map<String, Object> getAuthHeader() {

            Map<String, Object> map = new HashMap<String, Object>();

            try {

                final StringBuffer tmp = new StringBuffer();
                tmp.append(this.ownUserName);
                tmp.append(":");
                tmp.append(this.ownPassword);
                byte[] credentialBytes = tmp.toString().getBytes("UTF-8");
                String base64 = "Basic "
                        + Base64
                                .encodeToString(
                                        credentialBytes, 0, credentialBytes.length,
                                        Base64.NO_WRAP);
                map.put("Authorization", base64);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return map;

        }

    }
 

    public static interface ISSLChallengeListener {
        /**
         * Optional Listener for handling the SSL Handshake. The Certificate
         * details are provided by the backend.
         *
         * @return Boolean value. True for certificate trusted else false
         */

        public boolean isServerTrusted(X509Certificate[] chain);
    }
    /**
     * This callback is invoked when a authentication(SSL) challenge occurs from a
     * backend system to enable an application to provide client credentials if
     * requested.
     * 
     * 
     */
    public static interface IMutualSSLChallengeListener {
        /**
         * Sets the client certificate for SSL request
         * 
         * @return Certificate containing client certificate and private key
         */
        public HttpsTrustManager.HttpsClientCertInfo getClientCertificate();
    }

    
}
