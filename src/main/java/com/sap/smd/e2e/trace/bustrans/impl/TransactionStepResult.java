package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.ITransactionResult;
import com.sap.smd.e2e.trace.bustrans.ITransactionStepResult;

import java.io.File;

/**
 * Holds a number of @link MessageResults that represent the messages of a
 * transaction step. A MessageResult contains the duration and length of
 * messages. All errors are stored in the list that can be retrieved by
 * getErrorMessages
 */
public class TransactionStepResult implements
    ITransactionStepResult {

    private int index;

    /**
     * Fixed at construction. getTransactionStepId needs it non-null, with a bus transaction id.
     */
    private final ITransactionResult transactionResult;

    /**
     * Start timestamp on client
     */
    private long _startTime = 0;

    /**
     * End timestamp on client
     */
    private long _endTime = 0;

    private long _bytesSend = 0;

    private long _bytesReceived = 0;

    private long _execTime = 0;

    private long _readTime = 0;

    /**
     * Number of errors
     * */
    private int errorCount = 0;

    /**
     * Overall status (@link ResultStatus)
     */
    private int status = 0;

    /**
     * Link to screen shot of client
     */
    private java.io.File _stepScreenshot = null;

    /**
     * List of all error messages
     */
    private java.util.List errorMessages = new java.util.ArrayList();

    /**
     * Name of the step
     */
    private java.lang.String _name = null;

    /**
     * Number of successful MessageResults
     */
    private int successCounter = 0;

    /**
     * List of MessageResults of this step
     */
    private java.util.ArrayList messageResults = new java.util.ArrayList();

    /**
     * Type of transaction such as http
     */
    private java.lang.String requestType = "http";

    /**
     * GUID of step
     */
    private String _transStepId;

    /**
     * Trace flag of step
     */
    private int _traceFlag;


    /**
     * Constructor
     * @param transactionResult Associated transaction result
     */
    public TransactionStepResult(ITransactionResult transactionResult) {
        // Start time, trace flag and step id keep their defaults. The id is then derived on the
        // first getTransactionStepId call.
        this.transactionResult = transactionResult;
    }


    /**
     * Constructor with parameters
     * @param transactionResult Associated transaction result
     * @param stepId Transaction step id
     * @param traceFlag Trace flag of step
     */
    public TransactionStepResult(TransactionResult transactionResult, java.lang.String stepId, int traceFlag) {
        super();
        // The start time is taken here, at construction.
        _startTime = System.currentTimeMillis();
        _transStepId = stepId;
        _traceFlag  = traceFlag;
        this.transactionResult = transactionResult;
    }



    /**
     * Adds an ErrorInfo Object
     */
    public void addError(ErrorInfo ei) {
        // Only status and the error list change. errorCount is raised only by addMessageResult.
        status = ResultStatus.merge(status, ei.getStatus());
        errorMessages.add(ei);
    }


    /**
     * Adds a MessageResult
     */
    public final void addMessageResult(MessageResult transResult) {
        // Bytes add up and status keeps the worse value. successCounter is left unchanged.
        _bytesSend += transResult.getSentBytes();
        _bytesReceived += transResult.getRecBytes();

        int rc = transResult.getStatus();
        status = Math.max(status, rc);

        // getErrors must return a non-null list, because size() is called without a check.
        java.util.List errors = transResult.getErrors();
        errorCount += errors.size();
        errorMessages.addAll(errors);

        messageResults.add(transResult);
        // Sets the back link so the message knows its step.
        transResult.setStepResult(this);
    }


    /**
     * @return long Bytes received
     */
    public final long getBytesReceived() {
        return _bytesReceived;
    }


    /**
     * @return long Bytes send
     */
    public final long getBytesSend() {
        return _bytesSend;
    }


    /**
     * Sum of the message durations, recomputed on each call, not end minus start. Example: 30 ms
     * and 45 ms give 75. No messages give 0.
     */
    public final long getDuration() {
    	long duration = 0;

    	java.util.ArrayList messages = getMessageResults();
    	java.util.Iterator messageIterator = messages.iterator();

    	while(messageIterator.hasNext()) {
    		MessageResult message = (MessageResult) messageIterator.next();
    		duration += message.getDuration();
    	}

    	return duration;
    }

    /**
     * @return long End timestamp on client
     */
    public final long getEndTime() {
        return _endTime;
    }


    /**
     * @return int Number of errors
     */
    public int getErrorCount() {
        return errorCount;
    }


    /**
     * @return List List of all error messages
     */
    public java.util.List getErrorMessages() {
        return errorMessages;
    }


    /**
     * @return long Execution time
     */
    public final long getExecTime() {
        return _execTime;
    }


    /**
     * @return int Index of step in transaction
     */
    public int getIndex() {
        return index;
    }


    /**
     * @return ArrayList MessageResults of this step
     */
    public java.util.ArrayList getMessageResults() {
        return messageResults;
    }


    /**
     * @return String Name of the step
     */
    public java.lang.String getName() {
        return _name;
    }


    /**
     * @return long Reading time
     */
    public final long getReadTime() {
        return _readTime;
    }


    /**
     * @return String Type of transaction such as http
     */
    public java.lang.String getRequestType() {
        return requestType;
    }


    /**
     * @return long Start timestamp on client
     */
    public final long getStartTime() {
        return _startTime;
    }


    /**
     * @return int Overall status (@link ResultStatus)
     */
    public int getStatus() {
        return status;
    }


    /**
     * @return File Link to screen shot of client
     */
    public final File getStepScreenShotFile() {
        return _stepScreenshot;
    }


    /**
     * @return int Number of successful MessageResults
     */
    public int getSuccessCounter() {
        return successCounter;
    }


    /**
     * @return int Trace-flag
     */
    public int getTraceFlag() {
        return _traceFlag;
    }


    public java.lang.String getTraceFlagAsString() {
        // Integer.MIN_VALUE marks "no flag" and yields an empty string.
        if (_traceFlag == Integer.MIN_VALUE) {
            return "";
        }

        // The hex digits are right-aligned in a four-byte buffer. Example: 0xA81 gives "a81",
        // copied into the last three positions. A flag above 0xFFFF, or a negative one, has more
        // than four digits, so the offset goes negative and arraycopy throws
        // IndexOutOfBoundsException.
        String traceFlagString = Integer.toHexString(_traceFlag);
        byte[] traceFlagHex =  { 48, 48, 48, 48 };
        byte[] bytes = traceFlagString.getBytes();
        System.arraycopy(bytes, 0, traceFlagHex, 4 - bytes.length, bytes.length);

        return new String(traceFlagHex);
    }


    /**
     * @return ITransactionResult Associated transaction result
     */
    public ITransactionResult getTransactionResult() {
        return transactionResult;
    }


    /**
     * @return String Transaction Step Id
     */
    public final java.lang.String getTransactionStepId() {
        if (_transStepId == null) {
            // Derived once from the bus transaction hex, "-" and the index, e.g. "<hex>-3" for
            // index 3, then cached. A later setIndex does not change it.
            _transStepId = getTransactionResult().getBusTransId().getHex() + "-" + getIndex();
        }

        return _transStepId;
    }


    /**
     * @param l End timestamp on client
     */
    public void setEndTime(long l) {
        _endTime = l;
    }


    public void setIndex(int i) {
        index = i;
    }


    /**
     * @param arr ArrayList MessageResults of this step
     */
    public void setMessageResults(java.util.ArrayList arr) {
        // Replaces the list without recomputing bytes, status or errors.
        messageResults = arr;
    }


    /**
     * @param name Name of the step
     */
    public void setName(java.lang.String name) {
        _name = name;
    }


    /**
     * @param timestamp Start timestamp on client
     */
    public void setStartTime(long timestamp) {
        _startTime = timestamp;
    }


    public final void setStepScreenShotFile(java.io.File file) {
        _stepScreenshot = file;
    }


    /**
     * @param i Number of successful MessageResults
     */
    public void setSuccessCounter(int i) {
        // Not derived from the added messages. Only this setter changes it.
        successCounter = i;
    }


    /**
     * @param i Trace-flag
     */
    public void setTraceFlag(int i) {
        _traceFlag = i;
    }


    
    public String toString() {
        return ResultStatus.toString(status);
    }

}
