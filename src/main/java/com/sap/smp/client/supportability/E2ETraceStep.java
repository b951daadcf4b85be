package com.sap.smp.client.supportability;

/**
 * A step of an E2ETraceTransaction.
 */
public interface E2ETraceStep {
}
