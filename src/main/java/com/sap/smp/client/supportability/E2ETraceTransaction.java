package com.sap.smp.client.supportability;

/**
 * @hide
 * The E2E-Trace transaction interface
 */
public interface E2ETraceTransaction {

    /**
     * start a new step in current transaction
     * 
     * @return {@link E2ETraceStep} for the new step
     */
    public E2ETraceStep startStep();

    /** @hide */
    public E2ETraceStep getActiveStep();

    /**
     * End the current transaction
     * 
     */
    public void endTransaction();

    /**
     * End step with {@link E2ETraceStep} as input
     * 
     * @param step {@link E2ETraceStep}
     */
    @Deprecated
    public void endStep(E2ETraceStep step);

    /**
     * @hide
     * @return transaction status {@link TransactionStatus}
     */
    public TransactionStatus getStatus();

    /**
     * Retrieve the BTX in CSV format
     * 
     * @return String representation of BTX in CSV
     */
    public String getBTX();

    /** @hide */
    public enum TransactionStatus {
        /**
         * Only two states exist, with no separate failed or cancelled state, so getStatus always
         * reports one of these.
         */
        Started,
        Ended
    }

}
