package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.ITransactionResult;
import com.sap.smd.e2e.trace.passport.GuidGenerator;
import com.sap.smd.e2e.trace.passport.IGuid;

/**
 * Result of a business transaction, i.e. a set of steps. The transaction
 * contains TransactionStepResults which contain MessageResults. The
 * transaction response time is the sum of the durations of the steps.
 */
public class TransactionResult implements ITransactionResult {

    private java.util.ArrayList attachments;

    private java.lang.String busTransName;

    private IGuid busTransId;

    private java.lang.String clientHost;

    private java.io.File transactionFile;

    private int errorCount;

    private java.io.File logDir;

    /**
     * -1 means no planned count was given.
     */
    private int plannedMessageCount = -1;

    /** Overall duration of all steps */
    private long transactionResponseTime;

    private java.util.HashMap responses;

    /** List of TransactionStepResults */
    private java.util.ArrayList stepResults;

    /** Start time stamp of the transaction */
    private long startTimestamp;

    /**
     * Starts at 0 (undefined). addTransStepResult can only raise it.
     */
    private int status;

    private int successfulSteps;

    private int trcFlag;


    /**
     * Constructor
     */
    public TransactionResult() {
        // Placeholder id until setBusTransId replaces it.
        busTransId = GuidGenerator.getGuid("0000000000000000");
        startTimestamp = System.currentTimeMillis();
        responses = new java.util.HashMap();
        transactionResponseTime = 0;
        successfulSteps = 0;
        plannedMessageCount = -1;
        errorCount = 0;
        status = 0;
        stepResults = new java.util.ArrayList();
        transactionFile = null;
        logDir = null;
        attachments =  new java.util.ArrayList();
        // Default host until setClientHost replaces it.
        clientHost = "Mobile SDK Client";
    }


    /**
     * Records one step result
     * @param step Step execution result
     */
    public void addTransStepResult(TransactionStepResult step) {
        // Status keeps the worst step through merge. Errors and durations add up, and successes
        // count only from OK steps. Example: an OK step of 120 ms and a FAILED step of 80 ms give
        // status 4 and response time 200.
        int statusOfStep = step.getStatus();
        status = ResultStatus.merge(statusOfStep, status);
        errorCount += step.getErrorCount();
        transactionResponseTime += step.getDuration();

        if (statusOfStep == ResultStatus.RESULT_OK) {
            successfulSteps += step.getSuccessCounter();
        }

        stepResults.add(step);
    }


    /**
     * @return ArrayList List of all MessageResults
     */
    public java.util.ArrayList getAllMessageResults() {
        // Builds a new list on each call, in step order and then message order within each step.
        java.util.ArrayList rc = new java.util.ArrayList();
        java.util.Iterator it = stepResults.iterator();

        while(it.hasNext()) {
            TransactionStepResult str = (TransactionStepResult)it.next();
            java.util.ArrayList msgs = str.getMessageResults();
            rc.addAll(msgs);
        }

        return rc;
    }


    public java.util.ArrayList getAttachments() {
        return attachments;
    }


    /**
     * @return IGuid Identification of the business transaction
     */
    public IGuid getBusTransId() {
        return busTransId;
    }


    /**
     * @return String Name of the business transaction
     */
    public java.lang.String getBusTransName() {
        return busTransName;
    }


    public java.lang.String getClientHost() {
        return clientHost;
    }

    /**
     * @return int Number of errors
     */
    public int getErrorCount() {
        return errorCount;
    }


    /**
     * @return int Planned number of messages
     */
    public int getPlannedMessageCount() {
        return plannedMessageCount;
    }


    public java.io.File getReplayLogDir() {
        return logDir;
    }


    /**
     * Returns the internal map, not a copy.
     */
    public java.util.Map getResponses() {
        return responses;
    }


    /**
     * @return long Start timestamp of transaction
     */
    public long getStartTimestamp() {
        return startTimestamp;
    }


    /**
     * @return int Status of transaction (@link ResultStatus)
     */
    public int getStatus() {
        return status;
    }


    /**
     * @return ArrayList List of TransactionStepResults
     */
    public java.util.ArrayList getStepResults() {
        return stepResults;
    }


    public int getSuccessfulSteps() {
        return successfulSteps;
    }


    /**
     * @return Trace flag
     */
    public int getTraceFlag() {
        // getTraceFlag and getTrcFlag return the same field.
        return trcFlag;
    }


    /**
     * @return long Response time of transaction
     */
    public long getTransactionResponseTime() {
        return transactionResponseTime;
    }


    public int getTrcFlag() {
        return trcFlag;
    }


    public void setAttachments(java.util.ArrayList newAttachments) {
        attachments = newAttachments;
    }


    /**
     * @param id Business transaction id
     */
    public void setBusTransId(IGuid id) {
        busTransId = id;
    }


    /**
     * @param busTransName Business transaction name
     */
    public void setBusTransName(java.lang.String busTransName) {
        this.busTransName = busTransName;
    }


    public void setClientHost(java.lang.String cliHost) {
        clientHost = cliHost;
    }


    public void setErrorCount(int newErrorCount) {
        errorCount = newErrorCount;
    }


    public void setStartTimestamp(long newStartTimestamp) {
        startTimestamp = newStartTimestamp;
    }


    public void setStepResults(java.util.ArrayList newStepResults) {
        stepResults = newStepResults;
    }


    public void setTransactionResponseTime(long newTransactionResponseTime) {
        transactionResponseTime = newTransactionResponseTime;
    }


    public void setTrcFlag(int newTrcFlag) {
        trcFlag = newTrcFlag;
    }

    
    /**
     * Throws if status is outside 0 to 6, as ResultStatus.toString does.
     */
    public String toString() {
        return ResultStatus.toString(status);
    }

}
