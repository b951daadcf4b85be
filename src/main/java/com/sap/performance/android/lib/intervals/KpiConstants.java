package com.sap.performance.android.lib.intervals;

/**
 * Names of the counters an interval measures. Times are in milliseconds, traffic in bytes, memory in
 * kB.
 */
public enum KpiConstants {
    START_TIMESTAMP,
    STOP_TIMESTAMP,
    ELAPSED_TIME,
    CPU_TIME,
    MEMORY_ALLOCATED,
    MEMORY_MAX,
    TRAFFIC_TOTAL,
    TRAFFIC_SENT,
    TRAFFIC_RECEIVED,
    PACKETS_SENT,
    PACKETS_RECEIVED
}
