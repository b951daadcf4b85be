package com.sap.mobile.lib.sdmconnectivity;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SDMConnectivityParameters implements ISDMConnectivitiyParameters {

	private String baseUrl;
	private String language = "en";
	private TrustManager[] trustManagers = null;
	private String userName;
	private String userPassword;
	public static Boolean isXcsrfEnabled = false;
	public static Boolean autoredirectenabled=true;
	@Override
	public void enableXsrf(Boolean isXcsrfEnabled) {
		SDMConnectivityParameters.isXcsrfEnabled = isXcsrfEnabled;
	}

	@Override
	public String getBaseUrl() {
		return this.baseUrl;
	}

	@Override
	public String getLanguage() {
		return this.language;
	}

	/**
	 * Gets a list of trusted certificate for server authentication.
	 *
	 * @return the trust managers, or null if none has been set.
	 */
	@Override
	public final TrustManager[] getTrustManagers() {
		return this.trustManagers;
	}

	@Override
	public String getUserName() {
		return this.userName;
	}

	@Override
	public String getUserPassword() {
		return this.userPassword;
	}
	/**
	 * Returns the auto redirect enabled flag. The value is true by default.
	 */
	@Override
	public boolean isAutoRedirectEnabled() {
		return autoredirectenabled;
	}

	@Override
	public void setAutoRedirectEnabled(boolean autoredirectenabled) {
		SDMConnectivityParameters.autoredirectenabled = autoredirectenabled;
	}

	@Override
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	@Override
	public void setLanguage(String language) {
		this.language = language;
	}
	/**
     * This method sets a trusted host certificate for server authentication.
     * Add it as individual certificate for the multiple certificate enabled host.
     *
     * @param certificate
     *            Server format X509 certificate
     */
    @Override
    public void setServerCertificate(Certificate certificate)
    {
        Certificate[] certificates = new Certificate[1];
        certificates[0] = certificate;
        try {
            setServerCertificate(certificates);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }
    /**
     * This method sets trusted host certificates for server authentication.
     * Add it, in the case of multiple certificates from same host
     *
     * @param certificates
     *            Server format X509 certificate array
     * @throws KeyStoreException
     */
    @Override
    public void setServerCertificate(Certificate[] certificates) throws KeyStoreException {

        if (certificates != null) {
            try {
                char[] passphrase = (new String("abcd1234")).toCharArray();
                KeyStore keyStore = KeyStore.Builder.newInstance("BKS", null, new KeyStore.PasswordProtection(passphrase)).getKeyStore();

                // Individual setting the alias for multiple certificates
                for (int i = 0; i < certificates.length; i++) {
                    keyStore.setCertificateEntry("serverc" + String.valueOf(i), certificates[i]);
                }

                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
                trustManagerFactory.init(keyStore);
                this.trustManagers = trustManagerFactory.getTrustManagers();

            } catch (NoSuchAlgorithmException e) {
                // ignored: trust managers stay unchanged
            }
        }

        return;
    }

	@Override
	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
}
