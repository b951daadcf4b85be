package com.sap.mobi.utils;

import android.os.Build;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Provider;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * Fix for the weakly seeded SecureRandom of Android 4.1 to 4.3 (API 16 to 18): on those releases
 * a provider that reads /dev/urandom is put first, so every new SecureRandom draws from the
 * kernel. Other releases seed correctly and are left as they are.
 */
public final class PRNGFixes {

	private PRNGFixes() {
	}

	public static void apply() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
				|| Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
			return;
		Provider[] providers = Security.getProviders("SecureRandom.SHA1PRNG");
		if (providers == null || providers.length == 0
				|| !(providers[0] instanceof URandomProvider))
			Security.insertProviderAt(new URandomProvider(), 1);
	}

	private static class URandomProvider extends Provider {
		private static final long serialVersionUID = 1L;

		URandomProvider() {
			super("URandom", 1.0, "SecureRandom from /dev/urandom");
			put("SecureRandom.SHA1PRNG", URandomSpi.class.getName());
			put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
		}
	}

	/**
	 * Created by the provider through its public constructor.
	 */
	public static class URandomSpi extends SecureRandomSpi {
		private static final long serialVersionUID = 1L;
		private static final File URANDOM = new File("/dev/urandom");

		@Override
		protected void engineSetSeed(byte[] seed) {
			// Extra seed only mixes into the kernel pool; a failure leaves the pool as it was.
			try {
				FileOutputStream out = new FileOutputStream(URANDOM);
				try {
					out.write(seed);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				return;
			}
		}

		@Override
		protected void engineNextBytes(byte[] bytes) {
			try {
				DataInputStream in = new DataInputStream(new FileInputStream(URANDOM));
				try {
					in.readFully(bytes);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new SecurityException("Cannot read " + URANDOM, e);
			}
		}

		@Override
		protected byte[] engineGenerateSeed(int numBytes) {
			byte[] seed = new byte[numBytes];
			engineNextBytes(seed);
			return seed;
		}
	}
}
