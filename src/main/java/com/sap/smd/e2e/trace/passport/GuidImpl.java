/*
 * Keeps a GUID in both hex and byte form, deriving the missing one with ConvertHelper in the
 * constructor, so the getters just return stored values. The array passed in is the same object
 * that getBytes returns.
 */
package com.sap.smd.e2e.trace.passport;

import com.sap.smd.jdsr.util.ConvertHelper;

public class GuidImpl implements IGuid {

    private String hexString;
    private byte[] guidBytes;

    public GuidImpl(String guidHex) {
        this.hexString = guidHex;
        this.guidBytes = ConvertHelper.hexToByteArray(guidHex);
    }

    public GuidImpl(byte[] guidBytes) {
        this.guidBytes = guidBytes;
        this.hexString = ConvertHelper.byteArrayToHex(guidBytes);
    }

    @Override
    public byte[] getBytes() {
        return this.guidBytes;
    }

    @Override
    public String getHex() {
        return this.hexString;
    }

}
