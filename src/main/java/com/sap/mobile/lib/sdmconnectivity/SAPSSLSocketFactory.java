package com.sap.mobile.lib.sdmconnectivity;

import com.sap.mobile.lib.supportability.ISDMLogger;
import com.sap.mobile.lib.supportability.SDMLogger;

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
 * This layered socket factory creates its sockets from a TLS context that uses
 * {@link HttpsTrustManager} as key and trust manager.
 *
 */
public class SAPSSLSocketFactory extends SSLSocketFactory {
    private static HttpsTrustManager trustManager;
    SSLContext sslContext = SSLContext.getInstance("TLS");
    private ISDMLogger mLogger = new SDMLogger();
    /**
     * Constructor for the SAPSSLSocketFactory.
     * 
     * @param truststore
     *            Truststore containing the trusted certificates for Https connection
     * @param trustManagers
     *            optional TrustManager array to override it with. If null is
     *            passed new TrustManager is created.
     */
    public SAPSSLSocketFactory(KeyStore truststore, TrustManager[] trustManagers)
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException {
        super(truststore);
        
        // Create the custom TrustManager either the device trustmanager or
        // the trustmanager set by the application
        try {
            trustManager = new HttpsTrustManager( trustManagers);
        } catch (GeneralSecurityException e) {
            throw new KeyManagementException(e);
        }
        
        // Provide the custom trust manager as key and trust manager to the SSLContext
        sslContext.init( new X509KeyManager[]{trustManager}, new X509TrustManager[]{trustManager}, new SecureRandom());
        mLogger.i("SDMConnectivity", "SSL Contect initialized with HttpsTrustManager");
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
       
        
    }
    
}
