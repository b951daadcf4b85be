/*
 * Hands out ids from one counter shared by all four methods. It starts at 1 and is incremented
 * before each use, so the first id is 2 whichever method is called. The byte variants copy the
 * counter's hex digits as characters into the front of a zeroed array; the hex variants pass them
 * to ConvertHelper.formatTraceGuid.
 */
package com.sap.smd.e2e.trace.passport;

import com.sap.smd.jdsr.util.ConvertHelper;

public class CounterGuidGenerator implements IGuidGenerator {

    long counter = 1;

    @Override
    public byte[] generate16byteGuidBytes() {
        counter++;
        byte[] eightByPaddedIdBytes = new byte[16];
        String string = Long.toHexString(counter);
        // Example: counter 255 gives "ff", so bytes 0 and 1 hold 'f' and the remaining 14 stay
        // zero.
        System.arraycopy(string.getBytes(), 0, eightByPaddedIdBytes, 0, string.getBytes().length);
        return eightByPaddedIdBytes;
    }

    @Override
    public String generate16byteGuidHex() {
        counter++;
        String unformatted = Long.toHexString(counter);
        String formatted = ConvertHelper.formatTraceGuid(unformatted);
        return formatted.substring(0, 16);
    }

    @Override
    public byte[] generate32byteGuidBytes() {
        counter++;
        byte[] eightByPaddedIdBytes = new byte[32];
        String string = Long.toHexString(counter);
        System.arraycopy(string.getBytes(), 0, eightByPaddedIdBytes, 0, string.getBytes().length);
        return eightByPaddedIdBytes;
    }

    @Override
    public String generate32byteGuidHex() {
        counter++;
        String unformatted = Long.toHexString(counter);
        return ConvertHelper.formatTraceGuid(unformatted);
    }

}
