package com.sap.smd.e2e.trace.bustrans;

/**
 * One request/response exchange of a transaction step as BusTransXmlWriter writes it. Times are
 * in milliseconds since 1970; 0 means not measured.
 */
public interface IMessageResult {

    void addClientTrace(String clientTrace, String clientTraceContentType, String clientTraceFormat);

    String getAdditionalInfo();

    String getClientTrace();

    String getClientTraceContentType();

    String getClientTraceFormat();

    String getDsrGuid();

    long getDuration();

    long getFirstByteRcvd();

    long getFirstByteSent();

    int getIndex();

    long getLastByteRcvd();

    long getLastByteSent();

    String getName();

    String getProtocolForBusTransXml();

    long getRecBytes();

    String getRequestHeader();

    String getRequestLine();

    String getResponseFileName();

    String getResponseHeader();

    int getResponseCode();

    long getSentBytes();

    long getStartAll();
}
