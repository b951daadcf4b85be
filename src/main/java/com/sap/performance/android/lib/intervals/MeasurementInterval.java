package com.sap.performance.android.lib.intervals;

/**
 * A measured interval and its counters (see KpiConstants).
 */
public interface MeasurementInterval {

    /** @return the value of the counter, or null if the interval has no such counter */
    Long getCounterValue(String counterName);

    /** @return the name and the counter values, each followed by ';' */
    String getIntervalDataAsString();

    /** @return the column names of getIntervalDataAsString, each followed by ';' */
    String getIntervalDescriptionAsString();

    String getName();
}
