package com.sap.mobile.lib.request;

import com.sap.mobile.lib.sdmconnectivity.HttpsTrustManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

/**
 * TLS socket factory that names the server (SNI) in the handshake, so that a host serving several
 * certificates picks the one of the requested name. Trust is decided by {@link HttpsTrustManager}
 * on the request manager's trust managers, and host names are verified the way browsers do.
 */
final class InternalTlsSocketFactory extends SSLSocketFactory {

	private final javax.net.ssl.SSLSocketFactory factory;

	public InternalTlsSocketFactory(IRequestManager reqMgr) throws GeneralSecurityException {
		super((KeyStore) null);
		HttpsTrustManager trustManager = new HttpsTrustManager(reqMgr.getConnectivityParameters().getTrustManagers());
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// The key manager serves a client certificate only when the application can give one.
		sslContext.init(HttpsTrustManager.clientCertListener != null ? new X509KeyManager[] { trustManager } : null,
				new X509TrustManager[] { trustManager }, null);
		factory = sslContext.getSocketFactory();
		setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	}

	@Override
	public Socket createSocket() throws IOException {
		return factory.createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
		nameServer(sslSocket, host);
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	@SuppressWarnings("deprecation")
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		if (sock instanceof SSLSocket)
			nameServer((SSLSocket) sock, host);
		return super.connectSocket(sock, host, port, localAddress, localPort, params);
	}

	/**
	 * Puts the host name into the handshake; an IP address is not a server name and is left out.
	 */
	private static void nameServer(SSLSocket socket, String host) {
		if (host == null || host.matches("[0-9.]+") || host.indexOf(':') >= 0)
			return;
		SSLParameters parameters = socket.getSSLParameters();
		parameters.setServerNames(Collections.singletonList(new SNIHostName(host)));
		socket.setSSLParameters(parameters);
	}
}
