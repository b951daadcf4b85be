package com.sap.smp.client.supportability;

import android.content.Context;

/**
 * @hide
 * <p>
 * Interface allowing implementors to work with {@link E2ETrace} data
 * </p>
 * <p/>
 * Meant to be used for enhancing the End-to-End tracing functionality
 * 
 */
public interface E2ETraceManager {

	/**
	 * <p>
	 * Initialize the E2E trace manager
	 * </p>
	 * 
	 * @param context
	 *            the Android context
	 */
	public abstract void init(Context context);

	/**
	 * Get the level of E2E-Trace
	 * 
	 * @return the level of E2E-Trace for the client
	 */
	public abstract E2ETraceLevel getE2ETraceLevel();

	/**
	 * set the level of E2E-Trace, content of E2ETrace will be decided by its value
	 * 
	 * @param level
	 *            - the level of E2E-Trace for the client
	 */
	public abstract void setE2ETraceLevel(E2ETraceLevel level);

    /**
     * Start a transaction in the current trace
     * 
     * @param name name of the transaction
     * @return {@link E2ETraceTransaction}
     */
    public abstract E2ETraceTransaction startTransaction(String name);

    /** @hide */
    public abstract E2ETraceTransaction getActiveTransaction();

    /**
     * End the current transaction in the current trace
     * 
     * @param transaction - the transaction to end
     */
    @Deprecated
    public abstract void endTransaction(E2ETraceTransaction transaction);
	
	/**
	 * Retrieve the {@link E2ETrace} object that is currently
	 * being built
	 * 
	 * @return {@link E2ETrace}
	 */
	public abstract E2ETrace getActiveTrace();
	
	/**
	 * Unlike getBTX, which returns the BTX as CSV, this passes a caller-supplied Uploader and
	 * UploadListener to the implementation, which decides what is sent and when the listener is
	 * called.
	 */
	public abstract void uploadBTX(Uploader uploader, UploadListener listener);

    /**
     * Retrieve the current BTX in CSV format
     *
     * @return String representation of BTX in CSV
     */
    @Deprecated
	public abstract String getBTX();
}
