package com.sap.mobile.lib.sdmpersistence;

import java.io.BufferedReader;
import java.io.BufferedWriter;

/**
 * An interface that provides read and write capability.
 * If an object wants to offer persistence, it must implement
 * this interface.
 */
public interface ISDMPersistable {
    /**
     * Read data from the given Reader
     * and set application's data model accordingly.
     * @param aPersistableFile BufferedReader containing data to be read
     */
    void read(BufferedReader aPersistableFile);

    /**
     * Write application's data model to the
     * given Writer.
     * @param aPersistableFile BufferedWriter used to write the data model
     */
    void write(BufferedWriter aPersistableFile);
}
