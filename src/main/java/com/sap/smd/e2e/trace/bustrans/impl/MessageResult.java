/*
 * Holds the data recorded for one HTTP message of a traced business transaction: its timings, byte
 * counts, request and response text, result status and an optional client trace. TraceController
 * creates and fills each instance through the setters and later passes it to the bus-transaction
 * XML writer. TransactionStepResult.addMessageResult links it back to its step through
 * setStepResult. getAdditionalInfo builds one text from the status and the messages of any
 * recorded ErrorInfo entries.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.IMessageResult;
import com.sap.smd.e2e.trace.passport.IGuid;

import java.util.Iterator;
import java.util.List;

public class MessageResult implements IMessageResult {

    private String clientTraceFormat;

    private String clientTrace;

    /**
     * Stored as hex text. setDsrGuid replaces it with the getHex form of the IGuid it is given.
     */
    protected String dsrGuid = "00000000000000000000000000000000";

    protected TransactionStepResult stepResult = null;

    /**
     * List of ErrorInfo entries, read by getAdditionalInfo and by
     * TransactionStepResult.addMessageResult. Nothing in this class assigns it, so getErrors
     * returns null unless other code sets it. getAdditionalInfo checks for that null.
     */
    protected List errors;

    protected String name;
    protected String url;
    protected String requestLine = null;
    protected String requestHeader = null;
    protected String responseHeader = null;
    /**
     * Holds a ResultStatus code. The default 0 is RESULT_UNDEFINED, so isOk stays false until
     * setStatus(RESULT_OK) is called.
     */
    protected int status = 0;
    protected int responseCode = 0;
    /**
     * Stays -1 until setIndex is called; TraceController always sets it to 1.
     */
    protected int index = -1;

    protected long sentBytes = 0;
    protected long recBytes = 0;
    /**
     * TraceController fills startAll and firstByteSent with the start time, lastByteRcvd with the
     * end time, and duration with end minus start. lastByteSent and firstByteRcvd stay 0 unless
     * their setters are called.
     */
    protected long startAll = 0;
    protected long duration;
    protected long firstByteSent;
    protected long lastByteSent;
    protected long firstByteRcvd;
    protected long lastByteRcvd;
    /**
     * Kept as the content type whenever addClientTrace is passed a null content type.
     */
    private String clientTraceContentType = "text/plain";

    List getErrors() {
        return errors;
    }

    void setStepResult(TransactionStepResult stepResult) {
        this.stepResult = stepResult;
    }

    @Override
    public void addClientTrace(String clientTrace, String clientTraceContentType, String clientTraceFormat) {
        this.clientTrace = clientTrace;
        if (clientTraceContentType != null) {
            this.clientTraceContentType = clientTraceContentType;
        }
        this.clientTraceFormat = clientTraceFormat;
    }

    /**
     * Each error appends its exception message, if there is one, followed by ";" in every case.
     * For example, status 4 with two errors, the first with message "a" and the second with no
     * exception, gives "ResultStatus:4\r\nException:a;;".
     */
    public String getAdditionalInfo() {
        StringBuffer addinfo = new StringBuffer();
        addinfo.append("ResultStatus:" + getStatus());
        // The error part is added only when the status is not RESULT_OK and an error list exists.
        if (!isOk() && getErrors() != null) {
            addinfo.append("\r\nException:");
            Iterator iter = getErrors().iterator();
            while (iter.hasNext()) {
                ErrorInfo info = (ErrorInfo) iter.next();
                if (info.getException() != null) {
                    addinfo.append(info.getException().getMessage());
                }
                addinfo.append(";");
            }
        }
        return addinfo.toString();
    }

    public String getClientTrace() {
        return clientTrace;
    }

    public String getClientTraceContentType() {
        return clientTraceContentType;
    }

    public String getClientTraceFormat() {
        return clientTraceFormat;
    }

    public String getDsrGuid() {
        return dsrGuid;
    }

    public long getDuration() {
        return duration;
    }

    public long getFirstByteRcvd() {
        return firstByteRcvd;
    }

    public long getFirstByteSent() {
        return firstByteSent;
    }

    public int getIndex() {
        return index;
    }

    public long getLastByteRcvd() {
        return lastByteRcvd;
    }

    public long getLastByteSent() {
        return lastByteSent;
    }

    public String getName() {
        return name;
    }

    public String getProtocolForBusTransXml() {
        return "http";
    }

    public long getRecBytes() {
        return recBytes;
    }

    public String getRequestHeader() {
        return requestHeader;
    }

    public String getRequestLine() {
        return requestLine;
    }

    public String getResponseBody() {
        return null; // storing responses is not supported
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseFileName() {
        return null; // not supported
    }

    public String getResponseHeader() {
        return responseHeader;
    }

    public long getSentBytes() {
        return sentBytes;
    }

    public long getStartAll() {
        return startAll;
    }

    public int getStatus() {
        return status;
    }

    public TransactionStepResult getStepResult() {
        return stepResult;
    }

    public String getUrl() {
        return url;
    }

    public boolean isOk() {
        return getStatus() == ResultStatus.RESULT_OK;
    }

    /**
     * Calls getHex on the argument, so a null IGuid throws a NullPointerException.
     */
    public void setDsrGuid(IGuid dsrGuid) {
        this.dsrGuid = dsrGuid.getHex();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFirstByteRcvd(long firstByteRcvd) {
        this.firstByteRcvd = firstByteRcvd;
    }

    public void setFirstByteSent(long firstByteSent) {
        this.firstByteSent = firstByteSent;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLastByteRcvd(long lastByteRcvd) {
        this.lastByteRcvd = lastByteRcvd;
    }

    public void setLastByteSent(long lastByteSent) {
        this.lastByteSent = lastByteSent;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the value that getRecBytes returns. TraceController passes the response's received byte
     * count.
     */
    public void setRecvBytes(long recBytes) {
        this.recBytes = recBytes;
    }

    public void setRequestHeader(String requestHeader) {
        this.requestHeader = requestHeader;
    }

    public void setRequestLine(String requestLine) {
        this.requestLine = requestLine;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseHeader(String responseHeader) {
        this.responseHeader = responseHeader;
    }

    public void setSentBytes(long sentBytes) {
        this.sentBytes = sentBytes;
    }

    public void setStartAll(long startAll) {
        this.startAll = startAll;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
