package com.sap.smp.client.supportability;

import java.util.EnumSet;

/**
 * Writes client log entries of one source. Entries below the logger's level are dropped.
 */
public interface ClientLogger {

    /**
     * The set may hold FILESYSTEM, CONSOLE or both.
     */
    EnumSet<ClientLogDestination> getLogDestinations();

    ClientLogLevel getLogLevel();

    boolean isDestinationSet(ClientLogDestination destination);

    /**
     * Going by the grades of ClientLogLevel, a logger at WARNING (grade 3) keeps an ERROR entry (2
     * <= 3) and drops a DEBUG one (grade 5).
     */
    void log(ClientLogLevel level, String message);

    /**
     * The TraceInfo overloads tie the entry to a traced request's data, such as its transaction
     * id.
     */
    void log(ClientLogLevel level, String message, TraceInfo transaction);

    void log(ClientLogLevel level, String message, Throwable exception);

    void log(ClientLogLevel level, String message, Throwable exception, TraceInfo transaction);

    void logDebug(String message);

    void logDebug(String message, TraceInfo transaction);

    void logDebug(String message, Throwable exception);

    void logDebug(String message, Throwable exception, TraceInfo transaction);

    void logError(String message);

    void logError(String message, TraceInfo transaction);

    void logError(String message, Throwable exception);

    void logError(String message, Throwable exception, TraceInfo transaction);

    void logFatal(String message);

    void logFatal(String message, TraceInfo transaction);

    void logFatal(String message, Throwable exception);

    void logFatal(String message, Throwable exception, TraceInfo transaction);

    void logInfo(String message);

    void logInfo(String message, TraceInfo transaction);

    void logInfo(String message, Throwable exception);

    void logInfo(String message, Throwable exception, TraceInfo transaction);

    void logWarning(String message);

    void logWarning(String message, TraceInfo transaction);

    void logWarning(String message, Throwable exception);

    void logWarning(String message, Throwable exception, TraceInfo transaction);
}
