/*
 * Abstract X509ExtendedKeyManager for the client side of TLS. Subclasses supply the client alias
 * choice, certificate chain and private key. The server-alias methods and getClientAliases are
 * final and throw UnsupportedOperationException, so a subclass cannot act as a server key manager
 * or list its client aliases.
 */
package com.sap.mobi.utils;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509ExtendedKeyManager;

abstract class StubKeyManager extends X509ExtendedKeyManager
{
	@Override
	public abstract String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket);

	@Override
	public final String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public abstract X509Certificate[] getCertificateChain(String alias);

	@Override
	public final String[] getClientAliases(String keyType, Principal[] issuers)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public abstract PrivateKey getPrivateKey(String alias);

	@Override
	public final String[] getServerAliases(String keyType, Principal[] issuers)
	{
		throw new UnsupportedOperationException();
	}
}
