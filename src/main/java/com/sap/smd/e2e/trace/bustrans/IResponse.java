package com.sap.smd.e2e.trace.bustrans;

/**
 * The response to a traced request as TraceController records it.
 */
public interface IResponse {

    /** @return the header lines */
    String getHeaders();

    long getReceivedBytes();

    int getResponseCode();
}
