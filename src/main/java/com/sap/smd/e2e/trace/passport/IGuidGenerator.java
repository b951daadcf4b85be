package com.sap.smd.e2e.trace.passport;

/**
 * Source of new GUIDs for GuidGenerator, in 16 and 32 byte forms.
 */
public interface IGuidGenerator {

    byte[] generate16byteGuidBytes();

    String generate16byteGuidHex();

    byte[] generate32byteGuidBytes();

    String generate32byteGuidHex();
}
