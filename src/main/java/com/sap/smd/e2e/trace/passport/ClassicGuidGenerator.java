/*
 * Produces version-1 style time-based GUIDs: each GUID instance takes a 60-bit tick count from
 * gettimestamp, packs it into rephigh with a version nibble, and fills replow with a top bit, a
 * SecureRandom value and the cluster id. The static block sets the cluster id from the current
 * time when the outer class initializes, so every GUID built through the generator methods takes
 * the cluster-id branch. The counters behind gettimestamp are static and shared by all instances,
 * and the method is synchronized so concurrent callers do not interleave their updates. The
 * generator methods serialize one fresh GUID per call, either as 16 raw bytes or as 32 hex
 * characters.
 */
package com.sap.smd.e2e.trace.passport;

import java.security.SecureRandom;
import java.util.Random;

public class ClassicGuidGenerator implements IGuidGenerator {

    private static class GUID {
        public final static int VERSION_TIME = 1;

        /**
         * Set by the outer static block to the truncated millisecond clock, so it can be negative,
         * which is why genguidbytime masks it to 32 bits.
         */
        private static int clusterId = -1;

        private static boolean clusterIdSet = false;

        /**
         * Sub-millisecond offset in 0..9999 added to the scaled millisecond count; it is reseeded
         * randomly for each new millisecond and advanced by one for each further timestamp in the
         * same millisecond.
         */
        private static short lcount = 0;

        /**
         * Counts the timestamps handed out after the first one in the current millisecond; once it
         * reaches 9999, callers must wait for the clock to move on.
         */
        private static short waitCount = 0;

        private static long nodeaddress = System.currentTimeMillis();

        /**
         * Millisecond of the last timestamp, compared with the clock to detect a new millisecond.
         */
        private static long ltime = System.currentTimeMillis();

        private static Random rand = new SecureRandom();

        private static final char[] hexDigits = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

        /**
         * rephigh is the high 64 bits and is written first by all three serializers; replow is the
         * low 64 bits.
         */
        private long rephigh;
        private long replow;

        public GUID() {
            genguidbytime();
        }

        static void setClusterId(int id) {
            clusterId = id;
            clusterIdSet = true;
        }

        /**
         * The timestamp is taken first because both words are built from it; with the cluster id
         * set, replow is the top bit, a value from nextInt(0x4000) shifted to bit 48, and the
         * cluster id ORed into the low bits.
         */
        private void genguidbytime() {
            long ts = gettimestamp();
            // time_low in the upper 32 bits, then time_mid, version 1 and time_hi
            rephigh = (ts & 0xfff000000000000L) >> 48
                    | ((0xffffffffL & ts) << 32 | 0x1000L | (0xffff00000000L & ts) >> 16);
            // Mask example: a clusterId of -1 becomes 0x00000000ffffffffL, leaving bits 32..47
            // zero and the top bit and random field intact. Without the mask, sign extension would
            // set every bit of replow.
            replow = clusterIdSet
                    ? 0x8000000000000000L |
                            (long) rand.nextInt(0x4000) << 48 |
                            (clusterId & 0xffffffffL)
                    : 0x8000000000000000L |
                            (long) rand.nextInt(0x4fff) << 48 |
                            nodeaddress;
        }

        // generate 100-nanosecond intervals starting from 00:00:00.000 15 October
        // 1582
        private static synchronized long gettimestamp() {
            // The loop repeats only after a sleep; every other path returns in one pass.
            for (;;) {
                long ctime = System.currentTimeMillis();
                if (ctime != ltime) {
                    ltime = ctime;
                    lcount = (short) (10000 * Math.random());
                    waitCount = 0;
                }
                else {
                    // Caps each millisecond at 10000 timestamps, the first call plus 9999
                    // increments. Because lcount wraps modulo 10000, those are 10000 distinct
                    // offsets, and sleeping is what keeps a further call from reusing one.
                    if (waitCount >= 9999) {
                        try {
                            Thread.sleep(1); // sleep 1 millisecond
                        }
                        catch (InterruptedException e) {
                            // retry on interruption
                        }
                        continue;
                    }
                    waitCount++;
                    // Example: a millisecond seeded with lcount 9998 yields offsets 9998, 9999, 0,
                    // 1 and so on across its calls.
                    lcount++;
                    if (lcount > 9999) { // keep the counter within one millisecond's ticks
                        lcount = 0;
                    }
                }
                // Shifts the millisecond clock to the origin named above, scales it to 100 ns
                // units, adds the offset and keeps the low 60 bits (the & applies after the +).
                // Example: ctime 0 with lcount 5 gives 122192928000000005.
                return ((ctime + 12219292800000L) * 10000) + lcount & 0xfffffffffffffffL;
            }
        }

        /**
         * Returns the bytes
         */
        public byte[] toBytes() {
            // Big-endian: rephigh fills bytes 0..7 and replow fills bytes 8..15, each word split
            // into two ints written from the least significant byte backwards.
            byte[] bytes = new byte[16];
            int i = (int) replow;
            bytes[15] = (byte) i;
            bytes[14] = (byte) (i >>> 8);
            bytes[13] = (byte) (i >>> 16);
            bytes[12] = (byte) (i >>> 24);
            i = (int) (replow >>> 32);
            bytes[11] = (byte) i;
            bytes[10] = (byte) (i >>> 8);
            bytes[9] = (byte) (i >>> 16);
            bytes[8] = (byte) (i >>> 24);
            i = (int) rephigh;
            bytes[7] = (byte) i;
            bytes[6] = (byte) (i >>> 8);
            bytes[5] = (byte) (i >>> 16);
            bytes[4] = (byte) (i >>> 24);
            i = (int) (rephigh >>> 32);
            bytes[3] = (byte) i;
            bytes[2] = (byte) (i >>> 8);
            bytes[1] = (byte) (i >>> 16);
            bytes[0] = (byte) (i >>> 24);
            return bytes;
        }

        /**
         * Converts the GUID to a String NOT formatted with dashes
         */
        public String toHexString() {
            // Uses the same order as toBytes: digit 0 is the top nibble of rephigh and digit 31 is
            // the bottom nibble of replow, in lowercase.
            char[] chars = new char[32];
            int i = (int) replow;
            chars[31] = hexDigits[i & 0xf];
            chars[30] = hexDigits[i >>> 4 & 0xf];
            chars[29] = hexDigits[i >>> 8 & 0xf];
            chars[28] = hexDigits[i >>> 12 & 0xf];
            chars[27] = hexDigits[i >>> 16 & 0xf];
            chars[26] = hexDigits[i >>> 20 & 0xf];
            chars[25] = hexDigits[i >>> 24 & 0xf];
            chars[24] = hexDigits[i >>> 28 & 0xf];

            i = (int) (replow >>> 32);

            chars[23] = hexDigits[i & 0xf];
            chars[22] = hexDigits[i >>> 4 & 0xf];
            chars[21] = hexDigits[i >>> 8 & 0xf];
            chars[20] = hexDigits[i >>> 12 & 0xf];
            chars[19] = hexDigits[i >>> 16 & 0xf];
            chars[18] = hexDigits[i >>> 20 & 0xf];
            chars[17] = hexDigits[i >>> 24 & 0xf];
            chars[16] = hexDigits[i >>> 28 & 0xf];

            i = (int) rephigh;
            chars[15] = hexDigits[i & 0xf];
            chars[14] = hexDigits[i >>> 4 & 0xf];
            chars[13] = hexDigits[i >>> 8 & 0xf];
            chars[12] = hexDigits[i >>> 12 & 0xf];
            chars[11] = hexDigits[i >>> 16 & 0xf];
            chars[10] = hexDigits[i >>> 20 & 0xf];
            chars[9] = hexDigits[i >>> 24 & 0xf];
            chars[8] = hexDigits[i >>> 28 & 0xf];

            i = (int) (rephigh >>> 32);
            chars[7] = hexDigits[i & 0xf];
            chars[6] = hexDigits[i >>> 4 & 0xf];
            chars[5] = hexDigits[i >>> 8 & 0xf];
            chars[4] = hexDigits[i >>> 12 & 0xf];
            chars[3] = hexDigits[i >>> 16 & 0xf];
            chars[2] = hexDigits[i >>> 20 & 0xf];
            chars[1] = hexDigits[i >>> 24 & 0xf];
            chars[0] = hexDigits[i >>> 28 & 0xf];

            return new String(chars);
        }

        /**
         * Converts the GUID to a String formatted with dashes
         */
        @Override
        public String toString() {
            // Lays the digits out as 8-4-4-4-12 with dashes at 8, 13, 18 and 23. The first three
            // groups are rephigh's high int, its bits 16..31 and its low 16 bits; then come
            // replow's top 16 bits and its remaining 48 bits.
            char[] chars = new char[36];
            int i = (int) replow;
            chars[35] = hexDigits[i & 0xf];
            chars[34] = hexDigits[i >>> 4 & 0xf];
            chars[33] = hexDigits[i >>> 8 & 0xf];
            chars[32] = hexDigits[i >>> 12 & 0xf];
            chars[31] = hexDigits[i >>> 16 & 0xf];
            chars[30] = hexDigits[i >>> 20 & 0xf];
            chars[29] = hexDigits[i >>> 24 & 0xf];
            chars[28] = hexDigits[i >>> 28 & 0xf];

            i = (int) (replow >>> 32);

            chars[27] = hexDigits[i & 0xf];
            chars[26] = hexDigits[i >>> 4 & 0xf];
            chars[25] = hexDigits[i >>> 8 & 0xf];
            chars[24] = hexDigits[i >>> 12 & 0xf];
            chars[23] = '-';
            chars[22] = hexDigits[i >>> 16 & 0xf];
            chars[21] = hexDigits[i >>> 20 & 0xf];
            chars[20] = hexDigits[i >>> 24 & 0xf];
            chars[19] = hexDigits[i >>> 28 & 0xf];
            chars[18] = '-';

            i = (int) rephigh;
            chars[17] = hexDigits[i & 0xf];
            chars[16] = hexDigits[i >>> 4 & 0xf];
            chars[15] = hexDigits[i >>> 8 & 0xf];
            chars[14] = hexDigits[i >>> 12 & 0xf];
            chars[13] = '-';
            chars[12] = hexDigits[i >>> 16 & 0xf];
            chars[11] = hexDigits[i >>> 20 & 0xf];
            chars[10] = hexDigits[i >>> 24 & 0xf];
            chars[9] = hexDigits[i >>> 28 & 0xf];
            chars[8] = '-';

            i = (int) (rephigh >>> 32);
            chars[7] = hexDigits[i & 0xf];
            chars[6] = hexDigits[i >>> 4 & 0xf];
            chars[5] = hexDigits[i >>> 8 & 0xf];
            chars[4] = hexDigits[i >>> 12 & 0xf];
            chars[3] = hexDigits[i >>> 16 & 0xf];
            chars[2] = hexDigits[i >>> 20 & 0xf];
            chars[1] = hexDigits[i >>> 24 & 0xf];
            chars[0] = hexDigits[i >>> 28 & 0xf];

            return new String(chars);
        }

    }

    static {
        GUID.setClusterId((int) System.currentTimeMillis());
    }

    @Override
    public byte[] generate16byteGuidBytes() {
        return new GUID().toBytes();
    }

    @Override
    public String generate16byteGuidHex() {
        return null;
    }

    @Override
    public byte[] generate32byteGuidBytes() {
        // Holds the characters of the 32 hex digits, not raw bytes.
        byte[] eightByPaddedIdBytes = new byte[32];
        GUID guid = new GUID();
        String string = guid.toHexString();
        // getBytes uses the platform default charset; the arraycopy of exactly 32 bytes throws
        // IndexOutOfBoundsException if the encoding yields fewer.
        byte[] stringBytes = string.getBytes();
        System.arraycopy(stringBytes, 0, eightByPaddedIdBytes, 0, 32);
        return eightByPaddedIdBytes;
    }

    @Override
    public String generate32byteGuidHex() {
        GUID guid = new GUID();
        return guid.toHexString();
    }

}
