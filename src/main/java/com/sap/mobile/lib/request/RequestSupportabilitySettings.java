/*
 * Process-wide, lazily created singleton that tells the request classes whether to log through
 * ClientLogger, and holds the Context that ClientLogger needs.
 */
package com.sap.mobile.lib.request;

import android.content.Context;

public class RequestSupportabilitySettings {
	private static RequestSupportabilitySettings inst = null;
	private boolean use_new_library = false;
	private Context ctx = null;

	private RequestSupportabilitySettings() {

	}

	public static RequestSupportabilitySettings getInstance() {
		if (inst == null) {
			inst = new RequestSupportabilitySettings();
		}
		return inst;
	}

	public Context getApplicationContext() {
		return ctx;
	}

	public boolean isUsingSupportability() {
		return use_new_library;
	}

	public void useSupportability(boolean new_lib, Context ctx) {
		// A Context is required only when enabling; disabling stores whatever ctx is given,
		// including null.
		if (new_lib && ctx == null) {
			// We need to have the application context in case the new supportability library is used.
			throw new IllegalArgumentException (
					"Context cannot be null in case new supportability library is used.");
		}

		this.use_new_library = new_lib;
		this.ctx = ctx;
	}
}
