package com.sap.mobile.lib.sdmconnectivity;

import com.sap.mobile.lib.supportability.ISDMLogger;
import com.sap.mobile.lib.supportability.SDMLogger;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

/**
 * Custom {@link X509TrustManager} and {@link X509KeyManager} class. Delegates
 * to the default (or given) trust manager, verifies the expected host name,
 * lets the application accept server certificates the device does not trust,
 * and provides client credentials when a {@link ClientCertListener} is set.
 */
public class HttpsTrustManager implements X509KeyManager, X509TrustManager {
    public static TrustManagerListener trustManagerListener;
    public static ClientCertListener clientCertListener;
    protected static HttpsClientCertInfo clientCertInfo;
    private static String clientCertAlias;
	private X509TrustManager m_oDefaultTrustManager;
	private X509KeyManager m_oDefaultKeyManager;
	public static String expectedHostname="sample";
    private final ISDMLogger mLogger = new SDMLogger();
	/**
	 * Custom host name verifier: Accepts any host names.
	 */
	private static class HttpsHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	}

	public static interface TrustManagerListener {

		public boolean checkServerTrusted(X509Certificate[] chain);

	}

	/**
	 * Provide client credentials for Https requests.
	 *
	 */
	public static interface ClientCertListener {
		/**
		 * Return the client certificate and private key for an HTTPS
		 * connection.
		 */
		public HttpsClientCertInfo getClientCertificate(String alias);

	}

	/**
	 * Client certificate and private key.
	 */
	public static class HttpsClientCertInfo {
		protected X509Certificate certificate;
		protected PrivateKey privateKey;
		
		public HttpsClientCertInfo(X509Certificate certificate, PrivateKey privateKey){
			this.certificate=certificate;
			this.privateKey=privateKey;
		}

	}

	/**
	 * Constructor for the HttpsTrustManager class. Obtains the default trust
	 * and key managers, and stores them for delegated use.
	 * 
	 * @param trustManagers
	 *            optional TrustManager array to override it with. If null is
	 *            passed new TrustManager is created.
	 * @throws GeneralSecurityException
	 *             when a security exception occurs.
	 */
	public HttpsTrustManager(TrustManager[] trustManagers)
			throws GeneralSecurityException {
		// Create the default trust manager
		TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init((KeyStore) null);

		m_oDefaultTrustManager = null;
		// this is used to verify the trustmanager
		if (trustManagers != null) {
			m_oDefaultTrustManager = (X509TrustManager) trustManagers[0];
		} else {
			for (TrustManager trustManager : trustManagerFactory
					.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					// The last default X509 trust manager found is used as
					// the standard trust manager.
					m_oDefaultTrustManager = (X509TrustManager) trustManager;
					mLogger.i("SDMConnectivity", "Loaded default device trust store");
				}
			}
			if (m_oDefaultTrustManager == null) {
				throw new GeneralSecurityException(
						"No default trust manager found");
			}
		}
		// Create the default key managers.
		KeyManagerFactory keyManagerFactory = KeyManagerFactory
				.getInstance(KeyManagerFactory.getDefaultAlgorithm());

		m_oDefaultKeyManager = null;
		keyManagerFactory.init(null, null);
		KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
		for (KeyManager keyManager : keyManagers) {
			if (keyManager instanceof X509KeyManager) {
				m_oDefaultKeyManager = (X509KeyManager) keyManager;
			}
		}
		if (m_oDefaultKeyManager == null) {
			throw new GeneralSecurityException("No default key manager found");
		}
	}
    private void callAppClientCertificateListener(String alias) {
        clientCertInfo = null;
        clientCertAlias = alias;
        // Use the application's listener if available to get the client
        // certificate
        if (clientCertListener != null) {            
            try {
            	clientCertInfo = HttpsTrustManager.clientCertListener.getClientCertificate(alias);
            } catch (Exception e) {
            	// Exceptions from the application's listener are logged
            	mLogger.e("SDMConnectivity", "ClientCertificates: Exception thrown by application callback:" + e);
            	return;
            }
            
            if (clientCertInfo == null) {
                mLogger.i("SDMConnectivity", "ClientCertificates: Application callback return null.");                
            }
        }
    }
    
	@SuppressWarnings("unused")
	private PrivateKey getClientPrivatekey(String alias) {
        
        // Call back to the application to retrieve the certificate and private key if not already retrieved
        if(!isClientCertInfoFor(alias)) {
            callAppClientCertificateListener(alias);
        }
        return clientCertInfo.privateKey;
    }
	
	private X509Certificate getClientX509Certificate(String alias) {
        if (!isClientCertInfoFor(alias)) {
            callAppClientCertificateListener(alias);
        }
        return clientCertInfo == null ? null : clientCertInfo.certificate;
    }

	private static boolean isClientCertInfoFor(String alias) {
        return clientCertInfo != null
                && (alias == null ? clientCertAlias == null : alias.equals(clientCertAlias));
    }
	/**
	 * Set the client certificate listener for Https connections
	 * 
	 * @param clientCertListener
	 */
	public synchronized static void setClientCertificateListener(
			ClientCertListener clientCertListener) {
		HttpsTrustManager.clientCertListener = clientCertListener;
	}
    /**
     * Set the trust manager listener for Https connections
     * 
     * @param trustManagerListener
     */
    public synchronized static void setTrustManagerListener(
            TrustManagerListener trustManagerListener) {
        HttpsTrustManager.trustManagerListener = trustManagerListener;
    }
	/*
	 * X509TrustManager implementation.
	 */

	@Override
	public void checkClientTrusted(X509Certificate[] arg0, String arg1)
			throws CertificateException {
		try {
			m_oDefaultTrustManager.checkClientTrusted(arg0, arg1);
		} catch (CertificateException ce) {
		    // Client certificate is not trusted, throw an exception to result in the SSL Handshake failure
            throw new CertificateException(
                    "Connection could not be extablished: Client certificate was not trusted\n"
                            + ce.getMessage());
		}
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String arg1)
			throws CertificateException {
		BrowserCompatHostnameVerifier browserCompatHostnameVerifier = new BrowserCompatHostnameVerifier();
		try {
			browserCompatHostnameVerifier.verify(expectedHostname, chain[0]);
			try {
				m_oDefaultTrustManager.checkServerTrusted(chain, arg1);
			} catch (CertificateException ce) {
                mLogger.i("SDMConnectivity", "Device doesnt contain the necessary CA certificate, call back to app made for the user to accept");
				if (HttpsTrustManager.trustManagerListener == null
						|| !HttpsTrustManager.trustManagerListener
								.checkServerTrusted(chain)) {
                    mLogger.e("SDMConnectivity", "Server certificate not accepted by the user on call back");                            
					// Server certificate is not trusted, throw an
					// exception to result in the SSL Handshake failure
					throw new CertificateException(
							"Connection could not be extablished: Server certificate was not trusted\n"
									+ ce.getMessage());
				}
			}
		} catch (SSLException e) {
            mLogger.e("SDMConnectivity", "Connection could not be extablished: Server certificate contained a different Hostname\n");
			throw new CertificateException(
					"Connection could not be extablished: Server certificate contained a different Hostname\n",
					e);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return m_oDefaultTrustManager.getAcceptedIssuers();
	}
	
	/*
	 * X509KeyManager implementation.
	 */

	@Override
	public String chooseClientAlias(String[] keyType, Principal[] issuers,
			Socket socket) {
        mLogger.i("SDMConnectivity", "Call back from transport layer for client certificate");

        // Just return the Distinguished Names of the certificates the server trusts as the alias to identify the certificate
        // keyType and socket are not used 
        
        int numberofIssuers;
        String issuersDN = "";

        if (issuers == null) return "Unknown";
        numberofIssuers = issuers.length;

        for (int i = 0; i < numberofIssuers; i++)
        {
            Principal cur_principal = issuers[i];
            if (cur_principal instanceof X500Principal)
                issuersDN += ((X500Principal) cur_principal).getName()+"|";
        }
       
        return issuersDN;
    }

	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers,
			Socket socket) {
		return m_oDefaultKeyManager.chooseServerAlias(keyType, issuers, socket);
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {
        mLogger.i("SDMConnectivity", "Call back to return client certificate to the transport layer");

        try
        {
            // Use the certificate already retrieved from the application
            
            X509Certificate cert = (getClientX509Certificate(alias));
             if(cert == null) return null;
            mLogger.i("SDMConnectivity", "Received a client certificate from the application");
            // Return the certificate chain array with the client certficate                                    
            return new X509Certificate[] { cert };
        }
        catch (Exception e)
        {
            mLogger.e("SDMConnectivity", "ClientCertificates: Exception thrown retrieving client certificate:" + e);            
            return null;
        }
    }

   
	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return m_oDefaultKeyManager.getClientAliases(keyType, issuers);
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
	    mLogger.i("SDMConnectivity", "Call back to return client certificate to the transport layer");

        try
        {
            // Call back to the application to retrieve the certificate and private key if not already retrieved
            return getClientPrivatekey(alias);
        }
        catch (Exception e)
        {
            try {
                throw new Exception("Client certificate error: No or invalid client certificate provided.", e);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }
    }

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return m_oDefaultKeyManager.getServerAliases(keyType, issuers);
	}
}
