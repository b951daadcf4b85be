package com.sap.smp.client.supportability;

/**
 * Where a client logger writes its entries.
 */
public enum ClientLogDestination {
    /** the log files of the application, which the log manager reads back and uploads */
    FILESYSTEM,
    /** the Android log */
    CONSOLE
}
