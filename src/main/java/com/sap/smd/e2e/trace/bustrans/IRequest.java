package com.sap.smd.e2e.trace.bustrans;

/**
 * A traced request as TraceController records it.
 */
public interface IRequest {

    /** @return the request line */
    String getContent();

    /** @return the request line followed by the header lines */
    String getHeaders();

    long getSentBytes();
}
