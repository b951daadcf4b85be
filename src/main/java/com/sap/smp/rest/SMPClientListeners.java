package com.sap.smp.rest;

/**
 * Callbacks the application gives to {@link UserManager}.
 */
public class SMPClientListeners {

	/**
	 * Told the outcome of an asynchronous user registration.
	 */
	public static interface ISMPUserRegistrationListener {

		public enum State {
			SUCCESS, FAILURE
		}

		/**
		 * @param errorCode 0 on success, else the code of the {@link SMPException}
		 */
		public void onAsyncRegistrationResult(State state, ClientConnection clientConnection, int errorCode,
				String errorMessage);
	}

	/**
	 * Asked to solve the captcha the server sends with a registration challenge.
	 */
	public static interface ISMPCaptchaChallengeListener {

		/**
		 * @param challenge the body of the server's challenge
		 * @return the answer to send, or null to give up
		 */
		public String validateCaptcha(String challenge);
	}
}
