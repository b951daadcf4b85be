/*
 * Apache SSLSocketFactory whose sockets come from a TLS SSLContext. That context is built in the
 * constructor with one HttpsTrustManager acting as both key manager and trust manager; the
 * HttpsTrustManager wraps the trust managers passed in. Layered sockets are checked against the
 * host name with the verifier inherited from the base class before they are returned.
 */
package com.sap.mobile.lib.request;

import com.sap.mobile.lib.sdmconnectivity.HttpsTrustManager;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * This is an implementation of SSLSocketFactory, which initialises a SSLContext
 * on creation with an implementation of HttpsTrustManager, which in turn uses the given trust managers.
 *
 */

final class SAPSSLSocketFactory extends SSLSocketFactory
{
    /**
     * Static, so each new factory replaces the instance shared by all factories, while each
     * sslContext keeps the instance it was initialised with.
     */
    private static HttpsTrustManager s_oInstance;
    SSLContext sslContext;
    private ILogger mLogger = new Logger();
    /**
     * Built at field initialisation, before the constructor body runs, using whatever Context
     * RequestSupportabilitySettings holds at that moment.
     */
    private ClientLogger clientLogger = Supportability.getInstance().getClientLogger(
				RequestSupportabilitySettings.getInstance().getApplicationContext(), "com.sap.smp.request");

    public SAPSSLSocketFactory(KeyStore truststore, TrustManager[] standardTrustManagers)
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
    {
        super(truststore);
        sslContext = SSLContext.getInstance("TLS");
        // Create an instance of HttpsTrustManager with the given Trust Managers
        try {
            s_oInstance = new HttpsTrustManager(standardTrustManagers);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            // The checked GeneralSecurityException is wrapped so it fits the constructor's
            // declared exceptions; no context is created in that case.
            throw new KeyManagementException(e);
        }
        
        // Initialise SSL Context with our implementation of KeyManger
        sslContext.init(new X509KeyManager[] { s_oInstance },new X509TrustManager[] { s_oInstance }, new SecureRandom());

		if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
			mLogger.i("Connectivity", "SSL Contect initialized with HttpsTrustManager");
		}else {
			clientLogger.logInfo("SSL Contect initialized with HttpsTrustManager");
		}
	}

    @Override
    @SuppressWarnings("deprecation")
	public Socket createSocket() throws IOException
    {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    @SuppressWarnings("deprecation")
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // The verifier comes from the base class set up by super(truststore). A mismatch throws
        // from verify, so the caller never receives the socket.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
