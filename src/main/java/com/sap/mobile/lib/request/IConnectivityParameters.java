/*
 * Declares the server address, login, language, redirect and certificate settings that requests
 * share, with a getter or setter for each.
 */
package com.sap.mobile.lib.request;

import java.io.Serializable;
import java.security.KeyStoreException;
import java.security.cert.Certificate;

import javax.net.ssl.TrustManager;

/**
 * Connection settings shared by the requests of one RequestManager.
 */
public interface IConnectivityParameters extends Serializable {

	public void enableXsrf(Boolean isXcsrfEnabled);

	public String getBaseUrl();

	public String getLanguage();

	public TrustManager[] getTrustManagers();

	public String getUserName();

	public String getUserPassword();

	public boolean isAutoRedirectEnabled();

	public void setAutoRedirectEnabled(boolean autoRedirect);

	public void setBaseUrl(String baseUrl);

	public void setLanguage(String language);

	public void setServerCertificate(Certificate serverCertificate);

	/**
	 * There are two overloads, one for a single certificate and one for a chain, and only the
	 * chain form declares KeyStoreException.
	 */
	public void setServerCertificate(Certificate[] serverCertificates) throws KeyStoreException;

	public void setUserName(String userName);

	public void setUserPassword(String userPassword);
}
