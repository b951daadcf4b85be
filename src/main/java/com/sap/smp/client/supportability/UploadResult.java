package com.sap.smp.client.supportability;

/**
 * Outcome of an upload.
 */
public interface UploadResult {

    String getHint();

    /** @return the HTTP status of the response, or null without one */
    Integer getResponseStatusCode();
}
