package com.sap.smd.e2e.trace.bustrans;

/**
 * A step of a business transaction as BusTransXmlWriter writes it.
 */
public interface ITransactionStepResult {

    String getName();

    String getRequestType();

    long getStartTime();

    String getTraceFlagAsString();

    String getTransactionStepId();
}
