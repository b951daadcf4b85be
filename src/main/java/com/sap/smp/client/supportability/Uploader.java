package com.sap.smp.client.supportability;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Sends a payload (client logs, BTX) to the server.
 */
public interface Uploader {

    /** Gives the payload when the uploader is ready to send it. */
    public interface PayloadProvider {

        InputStream providePayload() throws IOException;
    }

    /**
     * Sends the payload with the headers and reports to the listener when done.
     */
    void send(Map<String, String> headers, PayloadProvider payloadProvider, UploaderListener listener);
}
