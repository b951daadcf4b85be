package com.sap.smd.e2e.trace.passport;

/**
 * A GUID of the end-to-end trace, available as raw bytes and as hex text.
 */
public interface IGuid {

    byte[] getBytes();

    String getHex();
}
