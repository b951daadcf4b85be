package com.sap.smp.client.supportability;

/**
 * Told how an upload of client logs or traces ended.
 */
public interface UploadListener {

    void onUploadFailure(UploadResult result);

    void onUploadSuccess();
}
