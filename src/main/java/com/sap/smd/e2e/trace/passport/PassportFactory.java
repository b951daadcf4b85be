package com.sap.smd.e2e.trace.passport;

import com.sap.smd.e2e.trace.passport.impl.PassportImplJdsr;
import com.sap.smd.jdsr.passport.DSRPassport;
import com.sap.smd.jdsr.passport.EncodeDecode;
import com.sap.smd.jdsr.util.ConvertHelper;

public class PassportFactory {
    /**
     * Holds only static factory methods, so it cannot be instantiated.
     */
    private PassportFactory() {

    }

    /**
     * Creates an empty passport.
     * 
     * @return Returns a new empty Passport.
     */
    public static IPassport createPassport() {
        return new PassportImplJdsr();
    }

    /**
     * Creates a passport by decoding the passed bytes.
     * 
     * @param bytes The bytes
     * @return Returns the Passport.
     */
    public static IPassport getPassportFromBytes(byte[] bytes) {
        // Decoding is left to EncodeDecode; the decoded passport is wrapped in the jdsr-based
        // implementation.
        DSRPassport decodePassport = EncodeDecode.decodeBytePassport(bytes);
        return new PassportImplJdsr(decodePassport);
    }

    /**
     * Creates a passport by decoding the passed Encoded Passport.
     * 
     * @param encodedPassport The encoded Passport String
     * @return Returns the Passport.
     */
    public static IPassport getPassportFromEncodedPassport(String encodedPassport) {
        // The string must be the hex form of the passport bytes; it is turned into bytes and
        // decoded like getPassportFromBytes.
        DSRPassport decodePassport = EncodeDecode.decodeBytePassport(ConvertHelper.hexToByteArray(encodedPassport));
        return new PassportImplJdsr(decodePassport);
    }
}
