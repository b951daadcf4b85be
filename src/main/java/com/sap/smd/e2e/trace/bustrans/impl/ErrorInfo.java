package com.sap.smd.e2e.trace.bustrans.impl;

/**
 * This class stores information about errors occurred during an @link
 * TransactionStep execution
 */

public class ErrorInfo {
    private Throwable exception;
    private int status;

    public ErrorInfo(Throwable ie, int status) {
        super();
        exception = ie;
        this.status = status;
    }

    /**
     * @return Throwable The exception that was reported
     */
    public Throwable getException() {
        return exception;
    }

    /**
     * @return int The status (@link ResultStatus) of the exception
     */
    public int getStatus() {
        return status;
    }

    /**
     * Precondition: status must be 0 to 6 and exception non-null, otherwise this throws.
     */
    public String toString() {
        return ResultStatus.toString(status) + " " + exception.getMessage();
    }


}
