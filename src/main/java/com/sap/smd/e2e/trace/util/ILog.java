/*
 * Declares one pair of methods per severity, one with a plain message and one filled from parms,
 * plus be-checks for whether a severity is on and methods that log a throwable at a numeric
 * severity.
 */
package com.sap.smd.e2e.trace.util;

/**
 * Trace logger of the e2e trace library. Severities: 100 debug, 300 info, 400 warning, 500 error,
 * 600 fatal. In a message, "{i}" stands for parms[i].
 */
public interface ILog {

    /**
     * Lets a caller skip building the message and parms when debug output is off.
     */
    boolean beDebug();

    boolean beError();

    boolean beFatal();

    boolean beInfo();

    boolean beWarning();

    void debugT(String category, String message);

    /**
     * With message "took {0} ms" and parms {12}, the text reads "took 12 ms".
     */
    void debugT(String category, String message, Object[] parms);

    void errorT(String category, String message);

    void errorT(String category, String message, Object[] parms);

    void fatalT(String category, String message);

    void fatalT(String category, String message, Object[] parms);

    void infoT(String category, String message);

    void infoT(String category, String message, Object[] parms);

    /**
     * The severity is one of the numbers in the type comment, for example 500 for an error.
     */
    void reportError(int severity, String category, String message, Throwable error);

    void reportError(int severity, String category, String message, Object[] parms, Throwable error);

    void traceThrowableT(int severity, String category, String message, Throwable error);

    void traceThrowableT(int severity, String category, String message, Object[] parms, Throwable error);

    void warningT(String category, String message);

    void warningT(String category, String message, Object[] parms);
}
