package com.sybase.persistence;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Told when a stream encrypt or decrypt of a data vault, which runs on its own thread, is done.
 */
public interface EncrypDecryptListener {

    /** The whole source was read and written to the target. */
    void onSucces(InputStream source, OutputStream target);

    /** Reading or writing the streams failed. */
    void onFailure(InputStream source, OutputStream target, DataVaultException e);
}
