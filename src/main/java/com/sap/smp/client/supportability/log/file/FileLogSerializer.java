package com.sap.smp.client.supportability.log.file;

import android.util.Log;

import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.log.ClientLogEntryImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class FileLogSerializer {

    private static final String TAG = "SAP-FileLogSerializer";

    private FileLogSerializer(){
    }

    /**
     * Deserializes the client log entry from the byte[].
     *
     * @param serializedClientLog serialized byte array of the client log entry
     * @return deserialized client log entry
     */
    static ClientLogEntry deserialize(final byte[] serializedClientLog){
        ClientLogEntry logEntry = null;

        // Read or class-resolution failures become IllegalStateException. Bytes holding an object
        // that is not a ClientLogEntry give null.
        ByteArrayInputStream bIn = new ByteArrayInputStream(serializedClientLog);
        ObjectInputStream in;
        try {
            in = new ObjectInputStream(bIn);
            final Object result = in.readObject();
            if (result instanceof ClientLogEntry) {
                logEntry = (ClientLogEntry) result;
            }
        } catch (IOException e) {
            Log.e(TAG, "Error during deserialization of log records", e);
            throw new IllegalStateException(e);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error during deserialization of log records", e);
            throw new IllegalStateException(e);
        } finally {
            try {
                bIn.close();
            } catch (IOException ignored) {}
        }

        return logEntry;
    }

    /**
     * Converts the log record to byte[]. If the serialization fails with NotSerializable exception
     * then method replaces the exception with a plain Exception and tries to serialize the log entry once again.
     *
     * @param logEntry log record that is to be serialized
     * @return serialized client log entry
     */
    static byte[] serialize(final ClientLogEntryImpl logEntry){
        byte[] logEntryAsBytes = null;

        ObjectOutputStream out = null;
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        // Set when some field of the entry, typically the attached exception, cannot be
        // serialized.
        boolean retrySerialization = false;

        try {
            out = new ObjectOutputStream(bOut);
            if (logEntry != null) {
                // A null entry yields only the stream header bytes.
                out.writeObject(logEntry);
            }

            logEntryAsBytes =  bOut.toByteArray();
        } catch (NotSerializableException e) {
            // try serializing log entry after replacing the exception with general Exception.
            retrySerialization = true;
        } catch (IOException e) {
            Log.e(TAG, "Error serializing log entry", e);
            throw new IllegalStateException(e);
        } finally {
            if (out != null) {
                closeQuietly(out);
            }
        }

        if (retrySerialization) {
            Log.w(TAG, "Not serializable exception: ", logEntry.getException());
            // The replacement keeps the original message and stack trace but not the exception
            // type. The entry itself is changed, and it stays changed after this method returns.
            final Exception e = new Exception(logEntry.getException().getMessage());
            e.setStackTrace(logEntry.getException().getStackTrace());
            logEntry.setException(e);
            try {
                 if (out != null) {
                     closeQuietly(out);
                 }

                // If this second attempt also fails, the error is only logged and null is
                // returned.
                bOut.reset();
                out = new ObjectOutputStream(bOut);
                out.writeObject(logEntry);
                logEntryAsBytes = bOut.toByteArray();
                Log.d(TAG, "Succesfully serialized entry by replacing exception with custom exception");
            } catch (Exception exp) {
                Log.e(TAG, "Error serializing log entry with custom exception", exp);
            } finally {
                if (out != null) {
                    closeQuietly(out);
                }
            }
        }

        return logEntryAsBytes;
    }

    /**
     * Close failures are rethrown as IllegalStateException, not swallowed.
     */
    private static void closeQuietly(final ObjectOutputStream out){
        try {
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "Error closing output stream during log entry serialization", e);
            throw new IllegalStateException(e);
        }
    }

}
