package com.sap.mobile.lib.request;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Object for storing connectivity parameters. This is the implementation of {@link IConnectivityParameters}.
 */
public class ConnectivityParameters implements IConnectivityParameters {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, like isXcsrfEnabled, so a setter on any instance changes every instance.
	 */
	public static boolean autoredirectenabled = true;
	public static Boolean isXcsrfEnabled = false;

	/**
	 * Base URL is used as base for requests.
	 */
	private String baseUrl;
	/**
	 * Language used on server.
	 */
	private String language = "en"; //$NON-NLS-1$
	/**
	 * Password used for server login.
	 */
	private String userPassword;
	/**
	 * Username used for server login.
	 */
	private String userName;
	/**
	 * Managers used for validation of the server. Based on that SSL connection between nodes is established.
	 */
	private transient TrustManager[] trustManagers = null;
	/**
	 * Package-private; setCertificate stores certificates here without building trust managers,
	 * and getTrustManagers builds them on demand.
	 */
	Certificate[] serverCertificates = null;

	@Override
	public void enableXsrf(Boolean isXcsrfEnabled) {
		ConnectivityParameters.isXcsrfEnabled = isXcsrfEnabled;
	}

	/**
	 * Get base URL property from object.
	 * 
	 * @return URL of base.
	 */
	@Override
	public String getBaseUrl() {
		return baseUrl;
	}

	public Certificate[] getCertificate() {

		return serverCertificates;
	}

	/**
	 * Get language properry from object.
	 * 
	 * @return Language.
	 */
	@Override
	public String getLanguage() {
		return language;
	}

	/**
	 * Get list of managers.
	 * 
	 * @return Array of trust managers.
	 */
	@Override
	public final TrustManager[] getTrustManagers() {

		// With certificates set, every call builds a new in-memory BKS store with entries
		// "serverc0", "serverc1" and so on, plus fresh managers. On failure or without
		// certificates, the stored managers, null by default, are returned.
		if (serverCertificates != null) {

			KeyStore keyStore = null;

			String pass = "abcd1234";
			char[] x = pass.toCharArray();
			try {
				keyStore = KeyStore.Builder.newInstance("BKS", null, new KeyStore.PasswordProtection(x)).getKeyStore();
				for (int i = 0; i < serverCertificates.length; i++) {
					keyStore.setCertificateEntry("serverc" + String.valueOf(i), serverCertificates[i]);
				}
				TrustManagerFactory tmf;
				tmf = TrustManagerFactory.getInstance("X509");
				tmf.init(keyStore);
				trustManagers = tmf.getTrustManagers();

			} catch (NoSuchAlgorithmException e) {

			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
		}
		return trustManagers;
	}

	/**
	 * Get username property from object.
	 * 
	 * @return Username for update connection.
	 */
	@Override
	public String getUserName() {
		return userName;
	}

	/**
	 * Get password property from object.
	 * 
	 * @return Password for update connection.
	 */
	@Override
	public String getUserPassword() {
		return userPassword;
	}

	@Override
	public boolean isAutoRedirectEnabled() {

		return autoredirectenabled;
	}

	@Override
	public void setAutoRedirectEnabled(boolean autoRedirect) {

		autoredirectenabled = autoRedirect;
	}

	/**
	 * Set base URL property in object.
	 * 
	 * @param baseUrl
	 *            URL of base.
	 */
	@Override
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Stores only; no key store or trust managers are built until getTrustManagers runs.
	 */
	public void setCertificate(Certificate[] certs) {

		serverCertificates = certs;
	}

	/**
	 * Set language property in object.
	 * 
	 * @param language
	 *            Language.
	 */
	@Override
	public void setLanguage(String language) {
		this.language = language;
	}

	@Override
	public void setServerCertificate(Certificate serverCertificate) {

		// A KeyStoreException is printed here, not thrown to the caller.
		Certificate[] certs = { serverCertificate };
		try {
			setServerCertificate(certs);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Set certificate for servers.
	 */
	@Override
	public void setServerCertificate(Certificate[] serverCertificates) throws KeyStoreException {
		// A null array leaves both the certificates and the managers unchanged. The certificates
		// are stored before the build, so if it fails getTrustManagers retries it;
		// KeyStoreException propagates.
		if (serverCertificates != null) {

			this.serverCertificates = serverCertificates;
			KeyStore keyStore = null;

			String pass = "abcd1234";
			char[] x = pass.toCharArray();
			try {
				keyStore = KeyStore.Builder.newInstance("BKS", null, new KeyStore.PasswordProtection(x)).getKeyStore();
				for (int i = 0; i < serverCertificates.length; i++) {
					keyStore.setCertificateEntry("serverc" + String.valueOf(i), serverCertificates[i]);
				}
				TrustManagerFactory tmf;
				tmf = TrustManagerFactory.getInstance("X509");
				tmf.init(keyStore);
				trustManagers = tmf.getTrustManagers();

			} catch (NoSuchAlgorithmException e) {

			}

		}
	}

	/**
	 * Set username property in object.
	 * 
	 * @param userName
	 *            Username for update connection.
	 */
	@Override
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Set password property in object.
	 * 
	 * @param userPassword
	 *            Password for update connection.
	 */
	@Override
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

}
