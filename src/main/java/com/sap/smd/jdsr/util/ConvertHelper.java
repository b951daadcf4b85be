package com.sap.smd.jdsr.util;

/**
 * Conversions between numbers, bytes and hex text used by the passport code. Numbers are written
 * big-endian (most significant byte first).
 */
public class ConvertHelper {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /** Length of a formatted trace GUID in hex digits. */
    private static final int TRACE_GUID_LENGTH = 32;

    private ConvertHelper() {
    }

    /**
     * @return the bytes as upper-case hex text, two digits a byte; null for null
     */
    public static String byteArrayToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0xF];
            chars[2 * i + 1] = HEX_DIGITS[bytes[i] & 0xF];
        }
        return new String(chars);
    }

    /**
     * Reverse of byteArrayToHex; either case of digit is read.
     * 
     * @throws IllegalArgumentException if the text has an odd length or a non-hex character
     */
    public static byte[] hexToByteArray(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Hex text of odd length: " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex digit at " + (2 * i) + " in " + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * Brings hex digits to the 32-digit trace GUID form: upper case, left-aligned and filled up with
     * '0' (longer text is cut).
     */
    public static String formatTraceGuid(String hex) {
        StringBuilder sb = new StringBuilder(TRACE_GUID_LENGTH).append(hex.toUpperCase());
        while (sb.length() < TRACE_GUID_LENGTH) {
            sb.append('0');
        }
        sb.setLength(TRACE_GUID_LENGTH);
        return sb.toString();
    }

    public static void int2OneByte(int value, byte[] data, int offset) {
        data[offset] = (byte) value;
    }

    public static void int2TwoByte(int value, byte[] data, int offset) {
        data[offset] = (byte) (value >>> 8);
        data[offset + 1] = (byte) value;
    }

    public static void int2FourByte(int value, byte[] data, int offset) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }

    /** @return the byte at offset, 0..255 */
    public static int oneByte2Int(byte[] data, int offset) {
        return data[offset] & 0xFF;
    }

    /** @return the two bytes at offset, 0..65535 */
    public static int twoByte2Int(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    public static int fourByte2Int(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8)
                | (data[offset + 3] & 0xFF);
    }
}
