package com.sap.smp.client.supportability;

import java.util.Map;

/**
 * One request of the end-to-end trace, filled while the request runs.
 */
public interface E2ETraceRequest {

    /** @return the value of the SAP-PASSPORT header to send */
    String getPassportHttpHeader();

    /** @return the value of the X-CorrelationID header to send */
    String getCorrelationIDHttpHeader();

    TraceInfo getTraceInfo();

    void setRequestLine(String requestLine);

    void setRequestHeaders(Map<String, String> headers);

    void setByteCountSent(long bytes);

    void markSending();

    void markSent();

    void setReturnCode(String returnCode);

    void markReceiving();

    void markReceived();

    void setResponseHeaders(String headers);

    void setByteCountReceived(long bytes);

    void endRequest();
}
