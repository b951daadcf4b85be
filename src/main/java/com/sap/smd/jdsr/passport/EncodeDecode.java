package com.sap.smd.jdsr.passport;

import com.sap.smd.jdsr.util.ConvertHelper;

/**
 * Writes a DSRPassport in its binary wire form (version 3) and reads it back. The layout is the one
 * of the sample passport in PassportDecoder:
 * 
 * <pre>
 *   0  "*TH*"              4   eye catcher
 *   4  version             1
 *   5  total length        2   up to and including the closing eye catcher
 *   7  trace flag          2   low byte first
 *   9  system id          32   text, filled up with blanks
 *  41  service             2
 *  43  user id            32   text
 *  75  action             40   text
 * 115  action type         2
 * 117  prev. system id    32   text
 * 149  transaction id     32   text
 * 181  client              3   text
 * 184  system type         2
 * 186  root context id    16   bytes, filled up with zeros
 * 202  connection id      16   bytes
 * 218  connection counter  4
 * 222  var part count      2   0 or 1
 * 224  var part offset     2   226, or 0 without var part
 * 226  var part (optional): "*TH*", version 1, length 2, 3 bytes {1, 0, 2}, item count 2, items
 *      "*TH*"              4   closing eye catcher
 * </pre>
 * 
 * Numbers other than the trace flag are big-endian. The items of the var part are those of
 * DSRPassportApplVarPart.
 */
public class EncodeDecode {

    private static final byte[] EYE_CATCHER = { '*', 'T', 'H', '*' };
    private static final int VERSION = 3;
    private static final int VAR_PART_VERSION = 1;
    private static final byte[] VAR_PART_RESERVED = { 1, 0, 2 };

    private static final int OFF_VERSION = 4;
    private static final int OFF_LENGTH = 5;
    private static final int OFF_TRACE_FLAG = 7;
    private static final int OFF_SYSTEM_ID = 9;
    private static final int OFF_SERVICE = 41;
    private static final int OFF_USER_ID = 43;
    private static final int OFF_ACTION = 75;
    private static final int OFF_ACTION_TYPE = 115;
    private static final int OFF_PREV_SYSTEM_ID = 117;
    private static final int OFF_TRANS_ID = 149;
    private static final int OFF_CLIENT = 181;
    private static final int OFF_SYSTEM_TYPE = 184;
    private static final int OFF_ROOT_CONTEXT_ID = 186;
    private static final int OFF_CONNECTION_ID = 202;
    private static final int OFF_CONNECTION_COUNTER = 218;
    private static final int OFF_VAR_PART_COUNT = 222;
    private static final int OFF_VAR_PART_OFFSET = 224;
    private static final int FIXED_LENGTH = 226;

    /** Var part: eye catcher, version, length, reserved bytes, item count. */
    private static final int VAR_HEADER_LENGTH = 12;

    private static final int LEN_SYSTEM_ID = 32;
    private static final int LEN_USER_ID = 32;
    private static final int LEN_ACTION = 40;
    private static final int LEN_TRANS_ID = 32;
    private static final int LEN_CLIENT = 3;
    private static final int LEN_ID = 16;

    private EncodeDecode() {
    }

    /**
     * @return the wire form of the passport
     */
    public static byte[] encodeBytePassport(DSRPassport passport) {
        return encodeBytePassport(passport, new byte[encodedLength(passport)], 0);
    }

    /**
     * Writes the wire form into data from offset on.
     * 
     * @return data
     */
    public static byte[] encodeBytePassport(DSRPassport passport, byte[] data, int offset) {
        int length = encodedLength(passport);
        int varCount = passport.getVarItemsCount();

        System.arraycopy(EYE_CATCHER, 0, data, offset, 4);
        ConvertHelper.int2OneByte(VERSION, data, offset + OFF_VERSION);
        ConvertHelper.int2TwoByte(length, data, offset + OFF_LENGTH);
        // the trace flag goes low byte first
        ConvertHelper.int2OneByte(passport.getTraceFlag(), data, offset + OFF_TRACE_FLAG);
        ConvertHelper.int2OneByte(passport.getTraceFlag() >>> 8, data, offset + OFF_TRACE_FLAG + 1);
        // text fields are taken through the getters, so a value set as String is written too
        putText(passport.getCompName(), data, offset + OFF_SYSTEM_ID, LEN_SYSTEM_ID);
        ConvertHelper.int2TwoByte(passport.getService(), data, offset + OFF_SERVICE);
        putText(passport.getUserId(), data, offset + OFF_USER_ID, LEN_USER_ID);
        putText(passport.getAction(), data, offset + OFF_ACTION, LEN_ACTION);
        ConvertHelper.int2TwoByte(passport.getActionType(), data, offset + OFF_ACTION_TYPE);
        putText(passport.getPrevCompName(), data, offset + OFF_PREV_SYSTEM_ID, LEN_SYSTEM_ID);
        putText(passport.getTransId(), data, offset + OFF_TRANS_ID, LEN_TRANS_ID);
        putText(passport.getClientNumber(), data, offset + OFF_CLIENT, LEN_CLIENT);
        ConvertHelper.int2TwoByte(passport.getSystemType(), data, offset + OFF_SYSTEM_TYPE);
        putBytes(passport.getRootContextIdBytes(), data, offset + OFF_ROOT_CONTEXT_ID, LEN_ID);
        putBytes(passport.getConnectionIdBytes(), data, offset + OFF_CONNECTION_ID, LEN_ID);
        ConvertHelper.int2FourByte(passport.getConnectionCounter(), data, offset + OFF_CONNECTION_COUNTER);

        int pos = offset + FIXED_LENGTH;
        if (varCount > 0) {
            byte[] items = passport.getBytesVarItems();
            ConvertHelper.int2TwoByte(1, data, offset + OFF_VAR_PART_COUNT);
            ConvertHelper.int2TwoByte(FIXED_LENGTH, data, offset + OFF_VAR_PART_OFFSET);
            System.arraycopy(EYE_CATCHER, 0, data, pos, 4);
            ConvertHelper.int2OneByte(VAR_PART_VERSION, data, pos + 4);
            ConvertHelper.int2TwoByte(VAR_HEADER_LENGTH + items.length, data, pos + 5);
            System.arraycopy(VAR_PART_RESERVED, 0, data, pos + 7, VAR_PART_RESERVED.length);
            ConvertHelper.int2TwoByte(varCount, data, pos + 10);
            System.arraycopy(items, 0, data, pos + VAR_HEADER_LENGTH, items.length);
            pos += VAR_HEADER_LENGTH + items.length;
        } else {
            ConvertHelper.int2TwoByte(0, data, offset + OFF_VAR_PART_COUNT);
            ConvertHelper.int2TwoByte(0, data, offset + OFF_VAR_PART_OFFSET);
        }
        System.arraycopy(EYE_CATCHER, 0, data, pos, 4);
        return data;
    }

    /**
     * Reads a passport written by encodeBytePassport. Blank text fields come back as null, the ids
     * as their 16 bytes.
     * 
     * @throws IllegalArgumentException if the bytes are no passport
     */
    public static DSRPassport decodeBytePassport(byte[] bytes) {
        if (bytes == null || bytes.length < FIXED_LENGTH + 4 || !hasEyeCatcher(bytes, 0)) {
            throw new IllegalArgumentException("Not a passport");
        }
        int length = ConvertHelper.twoByte2Int(bytes, OFF_LENGTH);
        if (length > bytes.length || !hasEyeCatcher(bytes, length - 4)) {
            throw new IllegalArgumentException("Passport of wrong length " + length);
        }
        int traceFlag = ConvertHelper.oneByte2Int(bytes, OFF_TRACE_FLAG)
                | (ConvertHelper.oneByte2Int(bytes, OFF_TRACE_FLAG + 1) << 8);

        DSRPassport passport = new DSRPassport(ConvertHelper.oneByte2Int(bytes, OFF_VERSION), traceFlag,
                getText(bytes, OFF_SYSTEM_ID, LEN_SYSTEM_ID), ConvertHelper.twoByte2Int(bytes, OFF_SERVICE),
                getText(bytes, OFF_USER_ID, LEN_USER_ID), getText(bytes, OFF_ACTION, LEN_ACTION),
                ConvertHelper.twoByte2Int(bytes, OFF_ACTION_TYPE), getText(bytes, OFF_PREV_SYSTEM_ID, LEN_SYSTEM_ID),
                getText(bytes, OFF_TRANS_ID, LEN_TRANS_ID), getText(bytes, OFF_CLIENT, LEN_CLIENT),
                ConvertHelper.twoByte2Int(bytes, OFF_SYSTEM_TYPE), getBytes(bytes, OFF_ROOT_CONTEXT_ID, LEN_ID),
                getBytes(bytes, OFF_CONNECTION_ID, LEN_ID), ConvertHelper.fourByte2Int(bytes, OFF_CONNECTION_COUNTER));

        if (ConvertHelper.twoByte2Int(bytes, OFF_VAR_PART_COUNT) > 0) {
            int pos = ConvertHelper.twoByte2Int(bytes, OFF_VAR_PART_OFFSET);
            if (pos + VAR_HEADER_LENGTH > length || !hasEyeCatcher(bytes, pos)) {
                throw new IllegalArgumentException("Passport var part not found at " + pos);
            }
            int varLength = ConvertHelper.twoByte2Int(bytes, pos + 5);
            if (varLength < VAR_HEADER_LENGTH || pos + varLength > length) {
                throw new IllegalArgumentException("Passport var part of wrong length " + varLength);
            }
            int count = ConvertHelper.twoByte2Int(bytes, pos + 10);
            passport.setVarItems(count, getBytes(bytes, pos + VAR_HEADER_LENGTH, varLength - VAR_HEADER_LENGTH));
        }
        return passport;
    }

    private static int encodedLength(DSRPassport passport) {
        int length = FIXED_LENGTH + 4;
        if (passport.getVarItemsCount() > 0) {
            length += VAR_HEADER_LENGTH + passport.getVarItemsLength();
        }
        return length;
    }

    private static boolean hasEyeCatcher(byte[] bytes, int pos) {
        if (pos < 0 || pos + 4 > bytes.length) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (bytes[pos + i] != EYE_CATCHER[i]) {
                return false;
            }
        }
        return true;
    }

    /** Writes at most size bytes of the text and fills the rest with blanks. */
    private static void putText(String text, byte[] data, int pos, int size) {
        byte[] bytes = text != null ? text.getBytes() : new byte[0];
        int n = Math.min(bytes.length, size);
        System.arraycopy(bytes, 0, data, pos, n);
        for (int i = n; i < size; i++) {
            data[pos + i] = ' ';
        }
    }

    /** Writes at most size bytes and fills the rest with zeros. */
    private static void putBytes(byte[] bytes, byte[] data, int pos, int size) {
        int n = bytes != null ? Math.min(bytes.length, size) : 0;
        if (n > 0) {
            System.arraycopy(bytes, 0, data, pos, n);
        }
        for (int i = n; i < size; i++) {
            data[pos + i] = 0;
        }
    }

    /** @return the text bytes without the trailing blanks and zeros, or null if nothing is left */
    private static byte[] getText(byte[] bytes, int pos, int size) {
        int end = pos + size;
        while (end > pos && (bytes[end - 1] == ' ' || bytes[end - 1] == 0)) {
            end--;
        }
        return end > pos ? getBytes(bytes, pos, end - pos) : null;
    }

    private static byte[] getBytes(byte[] bytes, int pos, int size) {
        byte[] result = new byte[size];
        System.arraycopy(bytes, pos, result, 0, size);
        return result;
    }
}
