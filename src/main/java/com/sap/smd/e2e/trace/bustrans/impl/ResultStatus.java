package com.sap.smd.e2e.trace.bustrans.impl;

/** Provides constants used to express results */
public class ResultStatus {
    /** All results */
    public static final int RESULT_ALL = -1;

    /** Constant indicating an undefined result */
    public static final int RESULT_UNDEFINED = 0;
    /** Constant indicating a positive result */
    public static final int RESULT_OK = 1;
    /** Constant indicating result with response check failed */
    public static final int RESULT_RESPONSE_CHECK_FAILED = 2;
    /** Constant indicating result with protocol error */
    public static final int RESULT_PROTOCOL_ERROR = 3;
    /** Constant indicating overall failure */
    public static final int RESULT_FAILED = 4;
    /** Constant indicating some exception */
    public static final int RESULT_INTERNAL_ERROR = 5;

    public static final int RESULT_AUTHENTICATION_FAILED = 6;


    /**
     * Both name arrays are indexed by status value, so their order must match the constants 0 to
     * 6.
     */
    private static String[] STATUS_NAMES = {"RESULT_UNDEFINED", "RESULT_OK",
        "RESULT_RESPONSE_CHECK_FAILED", "RESULT_PROTOCOL_ERROR",
        "RESULT_FAILED", "RESULT_INTERNAL_ERROR","RESULT_AUTHENTICATION_FAILED", };

    private static String[] SHORT_STATUS_NAMES = {"UNDEFINED", "OK",
        "RESPONSE_CHECK_FAILED", "PROTOCOL_ERROR", "FAILED",
        "INTERNAL_ERROR","AUTH_FAILED",};
    /**
     * Constructor ResultStatus
     *
     */
    private ResultStatus() {
         // Do not instantiate this object it has only
         // constants and static members
    }

    public static String[] getResultStatusNames() {
        return SHORT_STATUS_NAMES;
    }

    /**
     * Higher values count as worse, so the worse of two statuses wins. Example: merge(RESULT_OK,
     * RESULT_FAILED) gives 4.
     */
    public static int merge(int lor, int ror) {
        return Math.max(lor, ror);
    }

    /**
     * status must be 0 to 6. RESULT_ALL (-1) or any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String toShortString(int status) {
        return SHORT_STATUS_NAMES[status];
    }
    /**
     * @param status Status identifyer (@link ResultStatus)
     * @return String Textual description of the status
     */
    public static String toString(int status) {
        return STATUS_NAMES[status];
    }
}
