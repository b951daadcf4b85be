package com.sap.performance.android.lib.intervals;

/**
 * Kinds of measured intervals; DataLogger sums each kind into its own columns.
 */
public enum IntervalsType {
    EndToEnd,
    HttpRequest,
    Parsing,
    Unzip,
    PersistenceRead,
    PersistenceWrite
}
