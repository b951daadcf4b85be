package com.sap.smp.client.supportability;

/**
 * Told when a wipe of the client logs is over.
 */
public interface WipeLogListener {

    void onFinished();
}
