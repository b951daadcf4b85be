package com.sap.smp.client.supportability;

/**
 * Told by an Uploader when its sending is over.
 */
public interface UploaderListener {

    /**
     * @param involvedInProcessingError true if sending failed before a server response, false if
     *            result holds the response
     */
    void onFinished(boolean involvedInProcessingError, UploadResult result);
}
