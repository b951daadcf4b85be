package com.sap.smp.client.supportability;

import java.util.Date;
import java.util.TimeZone;

/**
 * One entry of the client log.
 */
public interface ClientLogEntry {

    /** Kind of message an entry holds. */
    public enum MessageType {
        PLAIN
    }

    String getApplication();

    String getCorrelationId();

    String getDCComponent();

    Date getDate();

    Throwable getException();

    String getGUID();

    String getLocation();

    ClientLogLevel getLogLevel();

    String getMessage();

    int getMessageCode();

    MessageType getMessageType();

    String getRootContextId();

    /** @return the id of the logger that wrote the entry */
    String getSourceName();

    TimeZone getTimeZone();

    String getTransactionId();

    String getUser();
}
