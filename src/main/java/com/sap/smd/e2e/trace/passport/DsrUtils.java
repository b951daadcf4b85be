package com.sap.smd.e2e.trace.passport;

import com.sap.smd.jdsr.passport.DSRPassport;
import com.sap.smd.jdsr.passport.EncodeDecode;
import com.sap.smd.jdsr.util.ConvertHelper;

/**
 * Helpers around the passport trace flag.
 */
public class DsrUtils {

    /**
     * The trace levels an application can set (see com.sap.smp.rest.PropertyID) and a name for each
     * bit of the two-byte trace flag.
     */
    public static class TraceFlags {

        public static final int TRACE_LEVEL_LOW = 0;
        public static final int TRACE_LEVEL_MEDIUM = 2697;
        public static final int TRACE_LEVEL_HIGH = 3487;

        /** Ordered from low to high; TRACE_LEVEL_NAMES holds the name at the same index. */
        public static final int[] TRACE_LEVELS = { TRACE_LEVEL_LOW, TRACE_LEVEL_MEDIUM, TRACE_LEVEL_HIGH };

        public static final String[] TRACE_LEVEL_NAMES = { "LOW", "MEDIUM", "HIGH" };

        /** Name of bit i of the trace flag. */
        public static final String[] TRACE_FLAG_NAMES = { "BIT0", "BIT1", "BIT2", "BIT3", "BIT4", "BIT5", "BIT6",
                "BIT7", "BIT8", "BIT9", "BIT10", "BIT11", "BIT12", "BIT13", "BIT14", "BIT15" };

        private TraceFlags() {
        }
    }

    private DsrUtils() {
    }

    /**
     * Decodes a hex passport and tells whether its trace flag is at the medium level or above (the
     * levels grow with their value). Text that is not a passport gives false.
     */
    public static boolean trcLevelIsAtLeastMedium(String encodedPassport) {
        try {
            DSRPassport passport = EncodeDecode.decodeBytePassport(ConvertHelper.hexToByteArray(encodedPassport));
            return passport.getTraceFlag() >= TraceFlags.TRACE_LEVEL_MEDIUM;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
