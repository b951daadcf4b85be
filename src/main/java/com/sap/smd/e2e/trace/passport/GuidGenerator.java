package com.sap.smd.e2e.trace.passport;

public class GuidGenerator {

    /**
     * All generated ids come from this one shared generator.
     */
    private static IGuidGenerator generator = new ClassicGuidGenerator();

    /**
     * 
     * @return a new 16byte Business Transaction Id
     */
    public static IGuid generateBusinessTransactionId() {
        // Business transaction and root context ids use the same 16-byte generation, so they share
        // one format.
        return new GuidImpl(generator.generate16byteGuidBytes());
    }

    /**
     * 
     * @return a new 32byte DSR GUID
     */
    public static IGuid generateDsrGuid() {
        return new GuidImpl(generator.generate32byteGuidBytes());
    }

    /**
     * 
     * @return a new 16byte Root Context Id
     */
    public static IGuid generateRootContextId() {
        return new GuidImpl(generator.generate16byteGuidBytes());
    }

    public static IGuid getGuid(String guidHex) {
        return new GuidImpl(guidHex);
    }

    public static IGuid getGuid(byte[] guidBytes) {
        return new GuidImpl(guidBytes);
    }

}
