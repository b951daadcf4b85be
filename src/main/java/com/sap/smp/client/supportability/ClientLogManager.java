package com.sap.smp.client.supportability;

import android.content.Context;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

/**
 * Hands out the client loggers, sets their levels and destinations, and reads, uploads and wipes
 * the entries they wrote. Obtained through Supportability.
 */
public interface ClientLogManager {

    /** @return the entries of all loggers at the level or more severe */
    List<ClientLogEntry> getLogEntries(ClientLogLevel level);

    List<ClientLogEntry> getLogEntriesForLogger(String loggerID, ClientLogLevel level);

    ClientLogger getLogger(String loggerID);

    /** @return all entries as text, UTF-8 */
    byte[] getRawLogData();

    String getSMPCorrelationId();

    void init(Context context);

    Iterator<ClientLogEntry> iterateLogEntries(ClientLogLevel level);

    Iterator<ClientLogEntry> iterateLogEntriesForLogger(String loggerID, ClientLogLevel level);

    Iterator<String> iterateRawLogData();

    void setLogDestination(EnumSet<ClientLogDestination> destinations);

    void setLogDestination(EnumSet<ClientLogDestination> destinations, String loggerID);

    void setLogLevel(ClientLogLevel level);

    void setLogLevel(ClientLogLevel level, String loggerID);

    void setRootContextId(String rootContextId);

    void uploadClientLogs(Uploader uploader, UploadListener listener);

    /** @return whether the wipe was started */
    boolean wipeClientLogs(WipeLogListener listener);
}
