/*
 * Declares the settings of a connection: base URL, language, user name and password, server
 * certificates and trust managers, and the switches for redirects and XSRF.
 */
package com.sap.mobile.lib.sdmconnectivity;

import java.security.KeyStoreException;
import java.security.cert.Certificate;

import javax.net.ssl.TrustManager;

/**
 * Connection settings shared by the requests of one SDMRequestManager.
 */
public interface ISDMConnectivitiyParameters {

	public void enableXsrf(Boolean isXcsrfEnabled);

	public String getBaseUrl();

	public String getLanguage();

	public TrustManager[] getTrustManagers();

	public String getUserName();

	public String getUserPassword();

	public boolean isAutoRedirectEnabled();

	public void setAutoRedirectEnabled(boolean autoredirectenabled);

	public void setBaseUrl(String baseUrl);

	public void setLanguage(String language);

	public void setServerCertificate(Certificate certificate);

	/**
	 * The array form declares KeyStoreException, so callers must handle a failure to store the
	 * chain; the single-certificate form declares none.
	 */
	public void setServerCertificate(Certificate[] certificates) throws KeyStoreException;

	public void setUserName(String userName);

	public void setUserPassword(String userPassword);
}
