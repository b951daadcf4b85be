/*
 * An Apache HttpClient SSL socket factory whose sockets come from a TLS context built around one
 * HttpsTrustManager. The constructor wraps the request manager's trust managers in that object,
 * also uses it as key manager when a client-certificate listener is set, and installs a
 * browser-compatible host name verifier. Every createSocket variant and both cipher-suite queries
 * delegate to the resulting javax factory; of the methods here, only the layered createSocket
 * calls the verifier itself.
 */
package com.sap.mobile.lib.sdmconnectivity;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.supportability.ISDMLogger;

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
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustSAPSSLSocketFactory extends SSLSocketFactory
{
    public static final String TLS_SSL_CONTEXT = "TLS";

    /**
     * Set once in the constructor; every socket made by this class comes from it.
     */
    private javax.net.ssl.SSLSocketFactory factory;

    ISDMLogger logger = null;

    ISDMPreferences preferences = null;

    public TrustSAPSSLSocketFactory(final KeyStore truststore, String truststorePassword, ISDMRequestManager sdmRequestManager) throws GeneralSecurityException
    {
        super(truststore, truststorePassword);
        logger = ((SDMRequestManager) sdmRequestManager).getLogger();
        preferences = ((SDMRequestManager) sdmRequestManager).getPreferences();

        final SSLContext sslcontext = SSLContext.getInstance(TLS_SSL_CONTEXT);

        TrustManager[] trustManagers = null;

        if (sdmRequestManager instanceof SDMRequestManager)
        {
            trustManagers = ((SDMRequestManager) sdmRequestManager).getConnectivityParameters().getTrustManagers();
        }

        // One object serves as trust manager and, when a client-certificate listener is set, as
        // key manager too.
        HttpsTrustManager httpsTrustManager = new HttpsTrustManager(trustManagers);

        KeyManager[] keyManagers = null;

        // key managers are only used when a client certificate listener is set
        if (HttpsTrustManager.clientCertListener != null)
        {
            keyManagers = new X509KeyManager[] { httpsTrustManager };
        }

        // With null key managers the provider's default key manager is used, and the null
        // SecureRandom selects the default source of randomness.
        sslcontext.init(keyManagers, new X509TrustManager[] { httpsTrustManager }, null);

        factory = sslcontext.getSocketFactory();

        setHostnameVerifier(new BrowserCompatHostnameVerifier());
    }

    /**
     * Returns null for a null keystore; otherwise returns key managers for the platform's default
     * algorithm, using a null password when none is given.
     */
    private static KeyManager[] createKeyManagers(final KeyStore keystore, final String password) throws KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException
    {
        if (keystore == null)
        {
            return null;
        }
        final KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmfactory.init(keystore, ((password != null) ? password.toCharArray() : null));

        return kmfactory.getKeyManagers();
    }

    @Override
    public Socket createSocket() throws IOException
    {
        return factory.createSocket();
    }

    @Override
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException
    {
        // Layers TLS over an existing socket, then checks its certificate against host; verify
        // throws on a mismatch, so the socket is not returned.
        final SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    public Socket createSocket(final String host, final int port) throws IOException
    {
        return factory.createSocket(host, port);
    }

    public Socket createSocket(final InetAddress address, final int port) throws IOException
    {
        return factory.createSocket(address, port);
    }

    public Socket createSocket(final String host, final int port, final InetAddress localAddress, final int localPort) throws IOException
    {
        return factory.createSocket(host, port, localAddress, localPort);
    }

    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException
    {
        return factory.createSocket(address, port, localAddress, localPort);
    }

    public String[] getDefaultCipherSuites()
    {
        return factory.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites()
    {
        return factory.getSupportedCipherSuites();
    }
}
