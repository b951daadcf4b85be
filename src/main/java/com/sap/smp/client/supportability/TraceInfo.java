package com.sap.smp.client.supportability;

/**
 * The trace data of a request that a log entry is linked to.
 */
public interface TraceInfo {

    String getTransactionID();
}
