package com.sap.performance.android.lib;

import android.content.Context;

import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.performance.android.lib.intervals.MeasurementInterval;

/**
 * Measures named intervals within interaction steps and reports them. Obtained through
 * PerformanceAgentImpl.getInstance().
 */
public interface PerformanceAgent {

    void disableConsoleLogfile();

    void disableIntervalMeasurement();

    void disableMemoryTrace();

    void disableMethodTrace();

    void enableConsoleLogfile();

    void enableIntervalMeasurement();

    void enableMemoryTrace();

    void enableMethodTrace();

    /** @return the CPU time of the interval in ms, or -1 if there is none of that name */
    long getCpuTime(String intervalName);

    String getCurrentInteractionStep();

    /** @return the running or stopped interval of that name, or null */
    MeasurementInterval getInterval(String intervalName);

    String getIntervalDataAsString(String intervalName);

    String getIntervalDescriptionAsString(String intervalName);

    /** @return the summary of the stopped intervals of the current step */
    String getMeasuredDataAsString();

    String getMeasuredDataAsStringDescription();

    /** @return the elapsed time of the interval in ms, or -1 if there is none of that name */
    long getTime(String intervalName);

    boolean isMemoryTrace();

    boolean isMethodTrace();

    void setApplicationName(String name);

    void setContext(Context context);

    void setReportingBehaviour(boolean log, boolean saveToExternalStorage);

    void setReportingBehaviour(boolean log, boolean saveToExternalStorage, String logFilename);

    void startInteractionStep(String name);

    void startInterval(String intervalName, IntervalsType type);

    void startInterval(String intervalName, String intervalType);

    void stopInteractionStep();

    void stopInterval(String intervalName);
}
