/*
 * Records one business transaction at a time in a single shared instance and writes it out as
 * bus-transaction XML when it stops. startTransactionResult resets all state and creates a root id
 * and a TransactionResult. createStep then registers each request with its step, addTransactionId
 * can attach a transaction id, and addMessage completes the request. stopTransactionResult sends
 * the transaction, each step and its message to BusTransXmlWriter, then clears everything.
 * Requests, steps, transaction ids and messages are linked by the request's position in
 * requestArray, so createStep must run for a request before the other calls use it.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;
import com.sap.smd.e2e.trace.bustrans.IRequest;
import com.sap.smd.e2e.trace.bustrans.IResponse;
import com.sap.smd.e2e.trace.passport.DsrUtils;
import com.sap.smd.e2e.trace.passport.GuidGenerator;
import com.sap.smd.e2e.trace.passport.GuidImpl;
import com.sap.smd.e2e.trace.passport.IGuid;

import java.util.ArrayList;
import java.util.HashMap;

public class TraceController {
    private final static String X_CORRELATIONID_KEY = "X-CorrelationID";
    
    private String clientHost;

    private String clientTrace;

    private String clientTraceContentType;

    private String clientTraceFormat;

    private int traceFlag;

    private TransactionResult taResult = null;

    /**
     * Next step index. It starts at 1, grows by one with each createStep, and reset sets it back
     * to 1.
     */
    private int index = 1;

    private IGuid rootContextId = null;

    /**
     * requestArray and stepArray run in parallel: position i holds a request and its step.
     * transactionIdMap and messageMap are keyed by the same position.
     */
    private ArrayList<IRequest> requestArray;

    private ArrayList<TransactionStepResult> stepArray;

    private HashMap<Integer, String> transactionIdMap = null;

    private HashMap<Integer, MessageResult> messageMap = null;

    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static TraceController self;

    private TraceController() {
        traceFlag = DsrUtils.TraceFlags.TRACE_LEVEL_MEDIUM;
        clientTraceContentType = "text/plain";
        requestArray = new ArrayList<IRequest>();
        stepArray = new ArrayList<TransactionStepResult>();
        messageMap = new HashMap<Integer, MessageResult>();
        transactionIdMap = new HashMap<Integer, String>();
        clientHost = "";
        clientTrace = "";
    }

    /**
     * For each step position i, writes the step start, the message stored under i and the step
     * finish, all between the transaction start and finish. messageMap.get(i) gives null for a
     * step whose request never reached addMessage.
     */
    private void generateXML() {
        BusTransXmlWriter btrxwriter = BusTransXmlWriter.getInstance();
        btrxwriter.transactionStarted(taResult, "Mobile");
        for (int i = 0; i < stepArray.size(); i++) {
            TransactionStepResult step = stepArray.get(i);
            btrxwriter.transactionStepStarted(step);
            MessageResult message = messageMap.get(i);
            btrxwriter.messageFinished(message);
            btrxwriter.transactionStepFinished(step);
        }
        btrxwriter.transactionFinished(taResult);
    }

    public static TraceController getInstance() {
        if (self == null) {
            self = new TraceController();
        }
        return self;
    }

    /**
     * Scans with equals and keeps the last match, or -1 if the request is not registered. For
     * example, a request added at positions 0 and 2 yields 2.
     */
    private int getRequestIndex(IRequest request) {
        int index = -1;
        for (int i = 0; i < requestArray.size(); i++) {
            if (requestArray.get(i).equals(request)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Clears clientTrace but keeps clientHost, traceFlag, the content type and the format, so
     * these carry over into the next transaction.
     */
    private void reset() {
        taResult = null;
        rootContextId = null;
        clientTrace = null;
        index = 1;
        requestArray = new ArrayList<IRequest>();
        stepArray = new ArrayList<TransactionStepResult>();
        messageMap = new HashMap<Integer, MessageResult>();
        transactionIdMap = new HashMap<Integer, String>();
    }

    /**
     * With overwrite, the trace goes straight to the writer as a full client trace and the stored
     * one is untouched. Without it, the trace is stored and copied into each later addMessage
     * until reset. A null content type keeps the previous one.
     */
    public void addClientTrace(String clientTrace, String clientTraceContentType, String clientTraceFormat, boolean overwrite) {
        if (overwrite) {
            BusTransXmlWriter.getInstance().addFullClientTrace(clientTrace, clientTraceContentType, clientTraceFormat);
        } else {
            this.clientTrace = clientTrace;
            if (clientTraceContentType != null) {
                this.clientTraceContentType = clientTraceContentType;
            }
            this.clientTraceFormat = clientTraceFormat;
        }
    }

    public void addMessage(IRequest request, IResponse response, long tstart, long tend) {
        MessageResult message = new MessageResult();
        // The GUID comes from the transaction id that addTransactionId stored under this request's
        // position.
        message.setDsrGuid(new GuidImpl(transactionIdMap.get(getRequestIndex(request))));
        message.setIndex(1);
        int indexOfRequest = getRequestIndex(request);
        // Uses this request's position, counted from 1 like the step names.
        message.setName("Mesage-" + (indexOfRequest + 1));
        message.setRequestLine(request.getContent());
        message.setStartAll(tstart);
        message.setDuration(tend - tstart);
        message.setFirstByteSent(tstart);
        message.setLastByteRcvd(tend);
        String header = request.getHeaders();
        // The contains check is case-sensitive. For the third registered request it appends
        // "X-CorrelationID: <root hex>-3-1\r\n".
        if(!request.getHeaders().contains(X_CORRELATIONID_KEY))
        {
            header += X_CORRELATIONID_KEY + ": " + getCorrelationId(request) + "\r\n";
        }
        message.setRequestHeader(header);
        message.setSentBytes(request.getSentBytes());
        message.addClientTrace(clientTrace, clientTraceContentType, clientTraceFormat);
        // Without a response, the code and received bytes stay 0 and the response header stays
        // null.
        if (response != null) {
            message.setResponseCode(response.getResponseCode());
            message.setResponseHeader(response.getHeaders());
            message.setRecvBytes(response.getReceivedBytes());
        }
        // Keyed by request position, replacing any earlier message for that request. generateXML
        // looks it up by step position.
        messageMap.put(indexOfRequest, message);
    }

    public void addTransactionId(IRequest request, String transId) {
        // An unregistered request is stored under -1, which generateXML never reads because its
        // loop starts at 0.
        transactionIdMap.put(getRequestIndex(request), transId);
    }

    public void createStep(IRequest request) {
        TransactionStepResult step = new TransactionStepResult(taResult);
        // The size before the add is counted from 1, so the first step is "Step-1", matching its
        // index within the transaction.
        step.setName("Step-" + (requestArray.size() + 1));
        step.setIndex(index);
        step.setStartTime(System.currentTimeMillis());
        step.setTraceFlag(traceFlag);
        requestArray.add(request);
        stepArray.add(step);
        index++;
    }

    public String getCorrelationId(IRequest request) {
        // Built as root id hex, the 1-based request position and "-1"; the second request gives
        // "<hex>-2-1". The root id is null outside start/stop, so getHex then throws a
        // NullPointerException.
        return getRootContextId().getHex() + "-" + (getRequestIndex(request) + 1) + "-1";
    }

    public IGuid getRootContextId() {
        return rootContextId;
    }

    public int getTraceFlag() {
        return traceFlag;
    }

    public byte[] getTransactionXML() {
        BusTransXmlWriter btrxwriter = BusTransXmlWriter.getInstance();
        // Returns whatever the writer holds; generateXML fills it during stopTransactionResult.
        return btrxwriter.getTransactionXML();
    }

    public void setDeviceId(String deviceId) {
        this.clientHost = deviceId;
    }

    public void setTraceFlag(int traceFlag) {
        this.traceFlag = traceFlag;
    }

    public void startTransactionResult(String busTransName) {
        reset();

        String taName = "Sybase Mobile SDK Android Client";
        // A null or empty name falls back to the fixed default.
        if (busTransName != null && !busTransName.equals("")) {
            taName = busTransName;
        }

        // A new root id for each transaction. It serves as the transaction id and as the prefix of
        // every correlation id.
        this.rootContextId = GuidGenerator.generateBusinessTransactionId();
        BusTransXmlWriter writer = BusTransXmlWriter.getInstance();
        writer.setBusinessTransactionTracingOn();

        taResult = new TransactionResult();
        taResult.setBusTransName(taName);
        taResult.setBusTransId(rootContextId);
        taResult.setStartTimestamp(System.currentTimeMillis());
        taResult.setTrcFlag(traceFlag);
        taResult.setClientHost(clientHost);
    }

    public void stopTransactionResult() {
        BusTransXmlWriter writer = BusTransXmlWriter.getInstance();
        // Tracing is turned off before the XML is generated, and reset afterwards leaves no root
        // id until the next start.
        writer.setBusinessTransactionTracingOff();
        generateXML();
        reset();
    }
}
