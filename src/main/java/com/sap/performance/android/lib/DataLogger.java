/*
 * Sums the measured intervals of one interaction into a SummaryData and writes the result out.
 * aggregateIntervalData turns the interval list into counter totals. getContent then renders those
 * totals, together with a DeviceAndNetworkInfo, as one CSV row, and getSummaryLine renders them as
 * one readable line. logToFile and the two logToConsole methods append text lines to files on
 * external storage. The shared fields appName and logFile decide the file names, and each call to
 * getSummaryLog or getConsoleLogfile reads them again, so the setters must run before those calls
 * for the names to apply.
 */
package com.sap.performance.android.lib;

import android.util.Log;

import com.sap.performance.android.lib.intervals.BaseInterval;
import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.performance.android.lib.intervals.KpiConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps no per-interaction state; every result is rebuilt from the arguments of each call, and
 * only the file-name fields persist between calls.
 */
class DataLogger {

    /**
     * Used as the tag for the error messages in logToFile, while logToConsole logs under its own
     * literal tag.
     */
    public static final String LOG_TAG = "Performance Agent";
    /**
     * The path prefix ends in a dot so that getSummaryLog can append only "csv" when there is no
     * appName, which gives "/mnt/sdcard/performanceRecords.csv".
     */
    private String logFile = "/mnt/sdcard/performanceRecords.";
    /**
     * Null until setAppName is called, which selects the default file names in getSummaryLog and
     * getConsoleLogfile.
     */
    private String appName;


    /**
     * Holds the totals of one aggregation; getContent and getSummaryLine read the fields directly.
     * Counters start at 0, label "sum" fills the first CSV column, and requestType stays "none"
     * unless an HttpRequest interval was seen.
     */
    public static class SummaryData {

        String label = "sum";
        String requestType = "none";
        String interactionName = "";
        String otherKpis = "";
        long parsingCpuTime = 0;
        long parsingTime = 0;
        long totalBytes = 0;
        long sentBytes = 0;
        long receivedBytes = 0;
        long totalPackets = 0;
        long sentPackets = 0;
        long receivedPackets = 0;
        long networkTime = 0;
        long requestTime = 0;
        long responseTime = 0;
        long renderingTime = 0;
        long renderingCpuTime = 0;
        long totalCpuTime = 0;
        long totalTime = 0;
        long roundtrips = 0;
        long unzipCpuTime = 0;
        long unzipTime = 0;
        long persistenceReadTime = 0;
        long persistenceReadCpuTime = 0;
        long persistenceWriteTime = 0;
        long persistenceWriteCpuTime = 0;
        long persistenceReads = 0;
        long persistenceWrites = 0;
        long memMax = 0;
        long memAllocated = 0;
    }

    /**
     * Builds a new formatter on each call and uses the English locale, so day and month names do
     * not vary with the device language; the time is taken when the row is built, not when the
     * intervals were measured.
     */
    private String getTimestamp() {
        DateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", new Locale("en"));
        return df.format(new Date());
    }

    /**
     * Opens with append set to false, so any existing file content is replaced by the single
     * header line. An IOException from opening or writing goes to the caller, and the writer is
     * closed in both cases.
     */
    private void writeLogHeader(File logFile) throws IOException {
        FileWriter fstream = new FileWriter(logFile, false);
        BufferedWriter out = new BufferedWriter(fstream);

        StringBuilder sb = new StringBuilder();

        // The position of each title defines its CSV column, so getContent must emit its values in
        // this same order.
        String title[] = {"stepNumber", "timestamp", "interactionName", "totalTime [ms]",
                "networkTime [ms]", "requestTime [ms]", "responseTime [ms]", "unzipTime [ms]", 
                "parsingTime [ms]", "persistenceReadTime [ms]", "persistenceWriteTime [ms]",
                "renderingTime [ms]", "totalCpuTime [ms]", "unzipCpuTime [ms]", "parsingCpuTime [ms]",
                "persistenceReadCpuTime [ms]", "persistenceWriteCpuTime [ms]", "persistenceReads", 
                "persistenceWrites", "renderingTime [ms]", "requestType", "roundtrips", "totalBytes [B]", 
                "sentBytes [B]", "receivedBytes [B]", "totalPackets", "sentPackets","receivedPackets", 
                "memAllocated [kB]", "memMax [kB]", "networkType", "signalStrength [dBm]", "provider", 
                "batteryLevel [%]", "deviceType", "deviceId", "otherKPIs", "comments"};

        // Every title, the last one included, is followed by a comma, so the header line ends with
        // a trailing comma.
        for (String element : title) {
            sb.append(element).append(",");
        }
        try {
            out.write(sb.toString());
            out.newLine();
        } finally {
            out.close();
        }
    }

    /**
     * Looks at each interval once and matches its type string against the IntervalsType names. A
     * counter is added only when the interval's counter map holds it, so missing KPIs count as 0
     * and never unbox a null. The list and each interval's type must not be null. An empty list
     * gives all zeros and requestType "none". For example, two HttpRequest intervals with
     * TRAFFIC_SENT 200 and 300 and TRAFFIC_RECEIVED 1000 in only one of them give sentBytes 500,
     * receivedBytes 1000, totalBytes 1500 and roundtrips 2.
     */
    public SummaryData aggregateIntervalData(List<BaseInterval> intervalList) {

        SummaryData sumData = new SummaryData();

        for (BaseInterval interval : intervalList) {

            // The type checks are separate ifs, but a type string equals at most one name, so each
            // interval adds to one group only.
            if (interval.getType().equals(IntervalsType.Parsing.toString())) {
                if (interval.getCounters().get(KpiConstants.CPU_TIME.toString()) != null) {
                    sumData.parsingCpuTime += interval.getCounters().get(KpiConstants.CPU_TIME.toString());
                }
                if (interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString()) != null) {
                    sumData.parsingTime += interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString());
                }
            }

            // The elapsed time of HTTP request intervals is counted as networkTime.
            if (interval.getType().equals(IntervalsType.HttpRequest.toString())) {
                if (interval.getCounters().get(KpiConstants.TRAFFIC_SENT.toString()) != null) {
                    sumData.sentBytes += interval.getCounters().get(KpiConstants.TRAFFIC_SENT.toString());
                }
                if (interval.getCounters().get(KpiConstants.TRAFFIC_RECEIVED.toString()) != null) {
                    sumData.receivedBytes += interval.getCounters().get(KpiConstants.TRAFFIC_RECEIVED.toString());
                }
                if (interval.getCounters().get(KpiConstants.PACKETS_SENT.toString()) != null) {
                    sumData.sentPackets += interval.getCounters().get(KpiConstants.PACKETS_SENT.toString());
                }
                if (interval.getCounters().get(KpiConstants.PACKETS_RECEIVED.toString()) != null) {
                    sumData.receivedPackets += interval.getCounters().get(KpiConstants.PACKETS_RECEIVED.toString());
                }

                if (interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString()) != null) {
                    sumData.networkTime += interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString());
                }
                // roundtrips counts every HttpRequest interval, even one without counters, and any
                // such interval sets requestType to "S".
                sumData.roundtrips++;
                sumData.requestType = "S";
            }

            // Memory values are summed like the times, so with more than one EndToEnd interval
            // memMax and memAllocated are the totals across them, not the largest value.
            if (interval.getType().equals(IntervalsType.EndToEnd.toString())) {
                if (interval.getCounters().get(KpiConstants.CPU_TIME.toString()) != null) {
                    sumData.totalCpuTime += interval.getCounters().get(KpiConstants.CPU_TIME.toString());
                }
                if (interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString()) != null) {
                    sumData.totalTime += interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString());
                }

                if (interval.getCounters().get(KpiConstants.MEMORY_MAX.toString()) != null) {
                    sumData.memMax += interval.getCounters().get(KpiConstants.MEMORY_MAX.toString());
                }
                if (interval.getCounters().get(KpiConstants.MEMORY_ALLOCATED.toString()) != null) {
                    sumData.memAllocated += interval.getCounters().get(KpiConstants.MEMORY_ALLOCATED.toString());
                }
            }

            if (interval.getType().equals(IntervalsType.Unzip.toString())) {
                if (interval.getCounters().get(KpiConstants.CPU_TIME.toString()) != null) {
                    sumData.unzipCpuTime += interval.getCounters().get(KpiConstants.CPU_TIME.toString());
                }
                if (interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString()) != null) {
                    sumData.unzipTime += interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString());
                }
            }

            if (interval.getType().equals(IntervalsType.PersistenceRead.toString())) {
                if (interval.getCounters().get(KpiConstants.CPU_TIME.toString()) != null) {
                    sumData.persistenceReadCpuTime += interval.getCounters().get(KpiConstants.CPU_TIME.toString());
                }
                if (interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString()) != null) {
                    sumData.persistenceReadTime += interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString());
                }
                // Counts every PersistenceRead interval, whether or not it carried timing
                // counters.
                sumData.persistenceReads++;
            }

            if (interval.getType().equals(IntervalsType.PersistenceWrite.toString())) {
                if (interval.getCounters().get(KpiConstants.CPU_TIME.toString()) != null) {
                    sumData.persistenceWriteCpuTime += interval.getCounters().get(KpiConstants.CPU_TIME.toString());
                }
                if (interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString()) != null) {
                    sumData.persistenceWriteTime += interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString());
                }
                // Counts every PersistenceWrite interval, whether or not it carried timing
                // counters.
                sumData.persistenceWrites++;
            }
        }

        // The totals are derived after the loop from the summed sent and received values, so they
        // always equal those sums.
        sumData.totalBytes = sumData.sentBytes + sumData.receivedBytes;
        sumData.totalPackets = sumData.sentPackets + sumData.receivedPackets;

        return sumData;

    }

    /**
     * Ignores the logFile field and always uses a fixed directory; an appName of "Demo" gives
     * "/mnt/sdcard/performanceAgent_Demo.log". Only the File object is built here; FileWriter in
     * logToFile creates the file when it is first written.
     */
    public File getConsoleLogfile() {
        String logFileName = null;
        if (appName == null) {
            logFileName = "/mnt/sdcard/performanceAgent.log";
        } else {
            logFileName = "/mnt/sdcard/performanceAgent_" + appName + ".log";
        }
        return new File(logFileName);
    }

    /**
     * Builds 38 comma-separated values with no trailing comma. The order must match the header
     * titles, and the two final empty values fill the otherKPIs and comments columns. Values are
     * not quoted, so a comma inside interactionName or a device field would shift the later
     * columns. Null device or network fields appear as the text "null".
     */
    public String getContent(String interactionName, SummaryData sumData, DeviceAndNetworkInfo deviceAndNetworkInfo) {
        return sumData.label + ","
                + getTimestamp() + ","
                + interactionName + ","
                + String.valueOf(sumData.totalTime) + ","
                + String.valueOf(sumData.networkTime) + ","
                + String.valueOf(sumData.requestTime) + ","
                + String.valueOf(sumData.responseTime) + ","
                + String.valueOf(sumData.unzipTime) + ","
                + String.valueOf(sumData.parsingTime) + ","
                + String.valueOf(sumData.persistenceReadTime) + ","
                + String.valueOf(sumData.persistenceWriteTime) + ","
                + String.valueOf(sumData.renderingTime) + ","
                + String.valueOf(sumData.totalCpuTime) + ","
                + String.valueOf(sumData.unzipCpuTime) + ","
                + String.valueOf(sumData.parsingCpuTime) + ","
                + String.valueOf(sumData.persistenceReadCpuTime) + ","
                + String.valueOf(sumData.persistenceWriteCpuTime) + ","
                + String.valueOf(sumData.persistenceReads) + ","
                + String.valueOf(sumData.persistenceWrites) + ","
                + String.valueOf(sumData.renderingCpuTime) + ","
                + sumData.requestType + ","
                + String.valueOf(sumData.roundtrips) + ","
                + String.valueOf(sumData.totalBytes) + ","
                + String.valueOf(sumData.sentBytes) + ","
                + String.valueOf(sumData.receivedBytes) + ","
                + String.valueOf(sumData.totalPackets) + ","
                + String.valueOf(sumData.sentPackets) + ","
                + String.valueOf(sumData.receivedPackets) + ","
                + String.valueOf(sumData.memAllocated) + ","
                + String.valueOf(sumData.memMax) + ","
                + deviceAndNetworkInfo.networkType + ","
                + deviceAndNetworkInfo.signalStrength + ","
                + deviceAndNetworkInfo.provider + ","
                + deviceAndNetworkInfo.batteryLevel + ","
                + deviceAndNetworkInfo.deviceType + ","
                + deviceAndNetworkInfo.deviceId + ","
                + "" + ","
                +"";
    }

    /**
     * Keeps the list order and gives one line per interval; each line's text comes from the
     * interval itself.
     */
    public List<String> getIntervalLines(List<BaseInterval> intervalList) {
        List<String> intervalLines = new ArrayList<String>();
        for (BaseInterval interval : intervalList) {
            intervalLines.add(interval.getIntervalDataAndDescriptionAsString());
        }
        return intervalLines;
    }

    /**
     * Writes "label: value" pairs separated by "; " for logging to the console. Unlike the CSV row
     * it leaves out requestTime, responseTime and renderingTime, and it ends with a fixed comments
     * entry.
     */
    public String getSummaryLine(String interactionName, SummaryData sumData, DeviceAndNetworkInfo deviceAndNetworkInfo) {
        return interactionName + "; "
                + "totalTime [ms]: " + sumData.totalTime + "; "
                + "networkTime [ms]: " + sumData.networkTime + "; "
                + "unzipTime [ms]: " + sumData.unzipTime + "; "
                + "parsingTime [ms]: " + sumData.parsingTime + "; "
                + "persistenceReadTime [ms]: " + sumData.persistenceReadTime + "; "
                + "persistenceWriteTime [ms]: " + sumData.persistenceWriteTime + "; "
                + "totalCpuTime [ms]: " + sumData.totalCpuTime + "; "
                + "unzipCpuTime [ms]: " + sumData.unzipCpuTime + "; "
                + "parsingCpuTime [ms]: " + sumData.parsingCpuTime + "; "
                + "persistenceReadCpuTime [ms]: " + sumData.persistenceReadCpuTime + "; "
                + "persistenceWriteCpuTime [ms]: " + sumData.persistenceWriteCpuTime + "; "
                + "persistenceReads: " + sumData.persistenceReads + "; "
                + "persistenceWrites: " + sumData.persistenceWrites + "; "
                + "requestType: " + sumData.requestType + "; "
                + "roundtrips: " + sumData.roundtrips + "; "
                + "totalBytes [B]: " + sumData.totalBytes + "; "
                + "sentBytes [B]: " + sumData.sentBytes + "; "
                + "receivedBytes [B]: " + sumData.receivedBytes + "; "
                + "totalPackets: " + sumData.totalPackets + "; "
                + "sentPackets: " + sumData.sentPackets + "; "
                + "receivedPackets: " + sumData.receivedPackets + "; "
                + "memAllocated [kB]: " + sumData.memAllocated + "; "
                + "memMax [kB]: " + sumData.memMax + "; "
                + "networkType: " + deviceAndNetworkInfo.networkType + "; "
                + "signalStrength [dBm]: " + deviceAndNetworkInfo.signalStrength + "; "
                + "provider: " + deviceAndNetworkInfo.provider + "; "
                + "batteryLevel [%]: " + deviceAndNetworkInfo.batteryLevel + "; "
                + "deviceType: " + deviceAndNetworkInfo.deviceType + "; "
                + "deviceId: " + deviceAndNetworkInfo.deviceId + "; "
                + "comments: test";
    }

    /**
     * Builds the CSV file name from logFile plus appName and ensures the file has a header. With
     * logFile "/data/x" and appName "Demo" the name is "/data/xDemo.csv"; with the default prefix
     * and no appName it is "/mnt/sdcard/performanceRecords.csv". The header is written only when
     * the file does not exist yet, so later appends through logToFile keep earlier rows.
     */
    public File getSummaryLog() throws IOException {
        String logFileName = null;
        if (appName == null) {
            logFileName = logFile;
        } else {
            logFileName = logFile + appName;
        }

        // A prefix ending in a dot gets only "csv", which avoids a double dot before the
        // extension.
        if (logFileName.endsWith(".")) {
            logFileName += "csv";
        } else {
            logFileName += ".csv";
        }

        File fileObject = new File(logFileName);

        if (!fileObject.exists()) {
            writeLogHeader(fileObject);
        }
        return fileObject;
    }

    /**
     * Logs at verbose level and, when asked, appends the same line to the console log file.
     */
    public void logToConsole(String line, boolean logToFile) {
        Log.v("PerformanceAgent", line);
        if (logToFile) {
            logToFile(getConsoleLogfile(), Collections.singletonList(line));
        }
    }

    /**
     * Each line becomes a separate log entry, but the file gets all lines in one append.
     */
    public void logToConsole(List<String> intervalLines, boolean logToFile) {
        for (String element : intervalLines) {
            Log.v("PerformanceAgent", element);
        }
        if (logToFile) {
            logToFile(getConsoleLogfile(), intervalLines);
        }
    }

    /**
     * Opens in append mode and writes each string as its own line. Failures are only logged, so
     * callers get no sign that lines were lost.
     */
    public void logToFile(File logFile, List<String> lines) {
        try {
            FileWriter fstream = new FileWriter(logFile, true);
            BufferedWriter out = new BufferedWriter(fstream);
            try {
                for (String element : lines) {
                    out.write(element);
                    out.newLine();
                }
            } finally {
                out.close();
            }
        } catch (FileNotFoundException fnfe) {
            Log.e(LOG_TAG, "File not found exception: " + fnfe.getMessage());
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            Log.e(LOG_TAG, "ArrayIndexOutOfBoundsException: " + aioobe.getMessage());
        } catch (IOException ioe) {
            Log.e(LOG_TAG, "IO Exception: " + ioe.getMessage());
        }
    }

    /**
     * Takes effect on the next getSummaryLog or getConsoleLogfile call, because both rebuild the
     * file name every time.
     */
    public void setAppName(String app) {
        appName = app;
    }

    /**
     * Replaces the CSV path prefix that getSummaryLog extends with appName and the csv extension.
     */
    public void setLogFile(String log) {
        logFile = log;
    }
}
