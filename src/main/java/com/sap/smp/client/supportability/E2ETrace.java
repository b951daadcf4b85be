package com.sap.smp.client.supportability;

/**
 * The end-to-end trace being recorded; each traced request is a E2ETraceRequest of it.
 */
public interface E2ETrace {

    /** @return the request to record, or null if none is to be traced */
    E2ETraceRequest startRequest();
}
