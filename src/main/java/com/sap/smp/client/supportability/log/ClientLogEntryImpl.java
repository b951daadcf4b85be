/*
 * Holds one client log entry: source, level, message, date and time zone, plus correlation fields
 * set by package-private setters in this package. toString renders the entry as one '#'-separated
 * record, with the formatted date split into a timestamp column and an offset column and the
 * message sanitized, and then appends any exception with its stack trace. The message type is
 * always PLAIN.
 */
package com.sap.smp.client.supportability.log;

import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.ClientLogLevel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>
 *     Implementation class for the log entry for the Android mobile client SDK.
 * </p>
 */

public class ClientLogEntryImpl implements ClientLogEntry, Serializable {

    /**
     * A single space written into blank columns and in place of null optional ids, so those
     * columns never come out empty.
     */
    private static final String EMPTY = " ";
    private static final String SEP = "#";
    private static final String COL = ":";
    private static final String NL = "\n";
    private static final long serialVersionUID = 393421901499816847L;

    /**
     * Optional; when non-null, toString appends its text and stack frames after the message.
     */
    private Throwable exception;

    private String sourceName;
    private ClientLogLevel logLevel;
    private Date date;
    private String message;
    private TimeZone timeZone;

    private String application;
    private String correlationId;
    private String dcComponent;
    private String guid;
    private String location;
    private int messageCode;
    private String rootContextId;
    private String transactionId;
    private String user;

    /**
     * Values are stored as given; toString later calls date.getTime(), sourceName.length() and
     * message.contains(), so those three must be non-null before the entry is rendered.
     */
    public ClientLogEntryImpl(String sourceName, ClientLogLevel logLevel, String message, Date date, TimeZone timeZone) {
        this.sourceName = sourceName;
        this.logLevel = logLevel;
        this.message = message;
        this.date = date;
        this.timeZone = timeZone;
    }

    void setGuid(String guid) {
        this.guid = guid;
    }

    void setApplication(String application){
        this.application = application;
    }

    void setCorrelationId(String correlationId){
        this.correlationId = correlationId;
    }

    void setRootContextId(String rootContextId) {
        this.rootContextId = rootContextId;
    }

    void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public String getApplication() {
        return application;
    }

    @Override
    public String getCorrelationId() {
        return correlationId;
    }

    @Override
    public String getDCComponent() {
        return dcComponent;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public Throwable getException() {
        return exception;
    }

    @Override
    public String getGUID() {
        return guid;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public ClientLogLevel getLogLevel() {
        return logLevel;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public int getMessageCode() {
        return messageCode;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.PLAIN;
    }

    @Override
    public String getRootContextId() {
        return rootContextId;
    }

    @Override
    public String getSourceName() {
        return sourceName;
    }

    @Override
    public TimeZone getTimeZone() { return timeZone; }

    @Override
    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public String getUser() {
        return user;
    }

    public void setException(Throwable exception) { this.exception = exception; }

    @Override
    public String toString() {
        StringBuilder nv = new StringBuilder();
        // Format "yyyy MM dd HH:mm:ss:SSSZ"; the last five characters are the time zone offset
        String DATE_FORMATTER = "yyyy MM dd HH:mm:ss:SSSZ";
        SimpleDateFormat dtf = new SimpleDateFormat(DATE_FORMATTER, Locale.ENGLISH);

        String rawDateString = dtf.format(date.getTime());
        // The Z pattern always ends in a five-character offset such as "+0530", so this cut leaves
        // the timestamp alone. Inserting ':' at index 3 then turns "+0530" into "+05:30".
        String serverDateString = rawDateString.substring(0, rawDateString.length() - 5);
        String serverTimezoneString = rawDateString.substring(rawDateString.length() - 5);
        StringBuilder formattedServerTimezone = new StringBuilder(serverTimezoneString)
                .insert(3, COL);

        // The layout is a leading '#', then timestamp, offset, level, and source cut to 32
        // characters. Next come two blank columns, guid, correlation id and application, then two
        // more blank columns, root context id, transaction id and the message. Any '#' in the
        // message becomes '?' so the column count stays fixed. A null guid or application prints
        // as "null" rather than a blank.
        nv.append(SEP)
                .append(serverDateString).append(SEP)
                .append(formattedServerTimezone).append(SEP)
                .append(logLevel).append(SEP)
                .append((sourceName.length() > 32) ? getSourceName().substring(0, 32) : getSourceName()).append(SEP)
                .append(EMPTY).append(SEP)
                .append(EMPTY).append(SEP)
                .append(guid).append(SEP)
                .append((correlationId != null) ? correlationId : EMPTY).append(SEP)
                .append(application).append(SEP)
                .append(EMPTY).append(SEP)
                .append(EMPTY).append(SEP)
                .append((rootContextId != null) ? rootContextId : EMPTY).append(SEP)
                .append(transactionId != null ? transactionId : EMPTY).append(SEP)
                .append(message.contains(SEP) ? message.replace(SEP, "?") : message);

        // The exception's toString gets the same '#' to '?' replacement, but the stack frames are
        // appended one per line unchanged.
        if (getException() != null) {
            nv.append(NL)
                    .append(getException().toString().replace(SEP, "?")).append(NL);

            StackTraceElement[] ste = getException().getStackTrace();
            if (ste != null && ste.length > 0) {
                for (int sti = 0; sti < ste.length; sti++) {
                    nv.append(ste[sti].toString()).append(NL);
                }
            }
        }
        // A closing '#' and newline end every record, with or without an exception.
        nv.append(SEP).append(NL);

        return nv.toString();
    }
}
