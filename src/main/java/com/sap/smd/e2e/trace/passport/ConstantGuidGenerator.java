/*
 * Returns the same fixed digit strings on every call, 16 or 32 characters long, either as text or
 * as their bytes, so ids are predictable.
 */
package com.sap.smd.e2e.trace.passport;

public class ConstantGuidGenerator implements IGuidGenerator {

    @Override
    public byte[] generate16byteGuidBytes() {
        return "1234567890123456".getBytes();
    }

    @Override
    public String generate16byteGuidHex() {
        return "1234567890123456";
    }

    @Override
    public byte[] generate32byteGuidBytes() {
        return "12345678901234567890123456789012".getBytes();
    }

    @Override
    public String generate32byteGuidHex() {
        return "12345678901234567890123456789012";
    }

}
