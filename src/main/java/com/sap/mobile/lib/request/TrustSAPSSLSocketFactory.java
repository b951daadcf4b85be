/*
 * Builds TLS sockets from a private javax.net.ssl factory instead of the Apache base class. Its
 * SSLContext uses an HttpsTrustManager wrapping the trust managers from the RequestManager's
 * connectivity parameters. That manager is also used as key manager when
 * HttpsTrustManager.clientCertListener is set. Every createSocket overload delegates to that inner
 * factory, and layered sockets are also checked with the browser-compatible host name verifier.
 * Cipher suite queries are answered by the same factory.
 */
package com.sap.mobile.lib.request;

import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.sdmconnectivity.HttpsTrustManager;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

final class TrustSAPSSLSocketFactory extends SSLSocketFactory {
    ILogger logger =null;
    ClientLogger clientLogger = null;
    IPreferences preferences= null;
    private javax.net.ssl.SSLSocketFactory factory;
    public static final String TLS_SSL_CONTEXT = "TLS";
    public TrustSAPSSLSocketFactory(KeyStore truststore, String keystorepwd,IRequestManager reqMgr)  throws GeneralSecurityException  {
    	super(truststore,keystorepwd);   	
    	// The cast needs a non-null RequestManager: any other implementation throws
    	// ClassCastException here, and null fails on the next line.
    	RequestManager RequestManager =(RequestManager) reqMgr;
    	 logger=RequestManager.getLogger();
    	 preferences=RequestManager.getPreferences();
    	 // The logger's Context is taken from the RequestManager's preferences, not from
    	 // RequestSupportabilitySettings.
    	 clientLogger = Supportability.getInstance().getClientLogger(
					preferences.getContext(), "com.sap.smp.request");
    	SSLContext sslContext = SSLContext.getInstance(TLS_SSL_CONTEXT);
        TrustManager [] standardTrustManager = null;
        if(reqMgr instanceof RequestManager)
        standardTrustManager =RequestManager.getConnectivityParameters().getTrustManagers();
           HttpsTrustManager oInstance = new HttpsTrustManager(standardTrustManager);                    
           // A key manager is supplied only when HttpsTrustManager.clientCertListener is non-null. The null
           // SecureRandom lets the provider use its default source.
           sslContext.init(HttpsTrustManager.clientCertListener != null ? new X509KeyManager[] { oInstance } : null, new X509TrustManager[] { oInstance }, null);
           factory = sslContext.getSocketFactory();
           // Verify host names the way browsers do.
           setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
 }
    /**
     * Turns a keystore into key managers using the default algorithm. A null keystore yields null,
     * and a null password is passed to the factory as a null char array.
     */
    private static KeyManager[] createKeyManagers(KeyStore keystore, String keystorepwd) throws KeyStoreException,
        NoSuchAlgorithmException, UnrecoverableKeyException {

	    if (keystore == null) {
	        return null;
	    }
	
        KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmfactory.init(keystore, keystorepwd != null ? keystorepwd.toCharArray() : null);
        return kmfactory.getKeyManagers();
    }

    @Override
    public Socket createSocket() throws IOException {
        return factory.createSocket();
    }

    public Socket createSocket(String host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return factory.createSocket(host, port, localHost, localPort);
    }

    public Socket createSocket(InetAddress address, int port) throws IOException {
        return factory.createSocket(address, port);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return factory.createSocket(address, port, localAddress, localPort);
    }
 
    @Override
    @SuppressWarnings("deprecation")
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // The socket over the existing connection is checked against the host with the verifier
        // set in the constructor. A mismatch throws, so no socket is returned.
        SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    /**
     * Answered by the inner factory, so the reported suites match the sockets it creates.
     */
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }
}
