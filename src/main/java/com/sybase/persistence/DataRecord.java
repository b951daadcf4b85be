package com.sybase.persistence;

/**
 * One record read out of a legacy vault (name, plain value and type code), held while the data
 * is migrated into a new vault.
 */
class DataRecord {

    private final String key;
    private final byte[] value;
    private final int type;

    DataRecord(String key, byte[] value, int type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    String getKey() {
        return key;
    }

    byte[] getValue() {
        return value;
    }

    int getType() {
        return type;
    }
}
