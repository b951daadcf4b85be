package com.sap.smp.client.supportability;

/**
 * Level of the end-to-end trace, which decides what an E2ETrace records.
 */
public enum E2ETraceLevel {
}
