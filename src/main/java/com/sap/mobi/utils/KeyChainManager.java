/*
 * Loads a client certificate chain and private key from the Android KeyChain for one alias and
 * serves them through key-manager callbacks. fromAlias fetches both once and is the only way to
 * build an instance; every callback afterwards returns the stored alias, chain or key whatever
 * arguments it gets.
 */
package com.sap.mobi.utils;

import android.content.Context;
import android.security.KeyChain;
import android.security.KeyChainException;

import com.sap.mobi.logger.SDMLogger;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class KeyChainManager extends StubKeyManager {

	private static final String TAG = "KeyChainManager";
	/**
	 * Static and reassigned on each fromAlias call, so it holds the logger from the most recent
	 * context.
	 */
	private static SDMLogger sdmLogger;

	private final String mobileClientAlias;
	private final X509Certificate[] mobileCertificateChain;
	private final PrivateKey mobilePrivateKey;

	private KeyChainManager(String alias, X509Certificate[] certificateChain,
			PrivateKey pKey) {
		mobileClientAlias = alias;
		mobileCertificateChain = certificateChain;
		mobilePrivateKey = pKey;
	}

	/**
	 * Ignores keyType, issuers and socket, so the same alias is offered for any server request.
	 */
	@Override
	public String chooseClientAlias(String[] keyType, Principal[] issuers,
			Socket socket) {
		return mobileClientAlias;
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		return mobileCertificateChain;
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
		return mobilePrivateKey;
	}

	public static KeyChainManager fromAlias(Context ctx, String alias)
			throws CertificateException {
		X509Certificate[] certificateChain = null;
		PrivateKey pKey = null;

		sdmLogger = SDMLogger.getInstance(ctx);

		// KeyChain lookups can block and must not run on the main thread.
		try {
			certificateChain = KeyChain.getCertificateChain(ctx, alias);
		} catch (KeyChainException e) {
			sdmLogger
					.e(TAG,
							e.getLocalizedMessage() + "Certificate Alias:"
									+ alias);
			throw new CertificateException(e);
		} catch (InterruptedException e) {
			sdmLogger
					.e(TAG,
							e.getLocalizedMessage() + "Certificate Alias:"
									+ alias);
			throw new CertificateException(e);
		}

		try {
			pKey = KeyChain.getPrivateKey(ctx, alias);
		} catch (KeyChainException e) {
			sdmLogger.e(TAG, e.getLocalizedMessage());
			throw new CertificateException(e);
		} catch (InterruptedException e) {
			sdmLogger.e(TAG, e.getLocalizedMessage());
			throw new CertificateException(e);
		}

		// KeyChain returns null when the alias is unknown or not granted; both chain and key must
		// be present, otherwise creation fails.
		if (certificateChain != null && pKey != null) {
			return new KeyChainManager(alias, certificateChain, pKey);
		} else {
			throw new CertificateException(
					"Access to Certificate from Keystore is not possible");
		}
	}

}
