/*
 * Writes entries through a ClientLogger under Robolectric, lets the background file logger thread
 * finish, then reads them back through ClientLogManager. The checks cover dropping entries below
 * the set level, filtering by level on read, the stored exception and source name, and reading
 * back an entry whose exception holds a field that cannot be serialized. The logger level is set
 * through the manager under the same name the logger was created with, and entries are read by
 * that name.
 */
package com.sap.smp.client.supportability;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric supplies the Application that Supportability needs as a context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientLoggerTest {

    /**
     * The same name creates the logger, sets its level and selects its entries on read.
     */
    private static final String ID = "com.sap.smp.request";

    /** Waits until the file logger's thread has written what was queued. */
    private static void drainFileLogger() {
        // The file logger thread is found by its fixed name, and idle runs every task queued on
        // its looper, so all written entries are on disk before reading. If no looper has that
        // name, nothing is drained.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("SAP-FileLoggerHandler".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    /**
     * Each entry becomes "LEVEL message", so a whole list compares as one string through toString.
     */
    private static List<String> messages(List<ClientLogEntry> entries) {
        List<String> result = new ArrayList<String>();
        for (ClientLogEntry entry : entries) {
            result.add(entry.getLogLevel() + " " + entry.getMessage());
        }
        return result;
    }

    @Test
    public void entriesAtOrAboveLevelAreWrittenAndReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        ClientLogManager manager = Supportability.getInstance().getClientLogManager(app);
        ClientLogger logger = Supportability.getInstance().getClientLogger(app, ID);
        // With WARNING set, the debug and info calls below are dropped and the remaining three are
        // kept.
        manager.setLogLevel(ClientLogLevel.WARNING, ID);

        logger.logDebug("debug dropped");
        logger.logInfo("info dropped");
        logger.logWarning("warning kept");
        logger.logError("error kept", new IllegalStateException("cause"));
        logger.logFatal("fatal kept");
        // Entries are written on the file logger thread, so the reads below would miss them
        // without this step.
        drainFileLogger();

        // ALL returns every stored entry, here in write order: WARNING, ERROR, FATAL.
        List<ClientLogEntry> all = manager.getLogEntriesForLogger(ID, ClientLogLevel.ALL);
        assertEquals("[WARNING warning kept, ERROR error kept, FATAL fatal kept]", messages(all).toString());
        // Index 1 is the error entry, and its exception comes back with the message it was logged
        // with.
        assertEquals("cause", all.get(1).getException().getMessage());
        assertEquals(ID, all.get(0).getSourceName());
        // reading filters by level too, most severe first in rank
        assertEquals("[ERROR error kept, FATAL fatal kept]",
                messages(manager.getLogEntriesForLogger(ID, ClientLogLevel.ERROR)).toString());
        // a level enables itself and the more severe levels only
        assertEquals(true, ClientLogLevel.ERROR.isEnabled(logger.getLogLevel()));
        // Worked case: the logger is at WARNING, so ERROR is enabled and INFO, being less severe,
        // is not.
        assertEquals(false, ClientLogLevel.INFO.isEnabled(logger.getLogLevel()));
    }

    /** An exception that carries an object of a type that cannot be serialized. */
    private static class ResponseException extends Exception {
        /**
         * A plain Object does not implement Serializable, so Java serialization of this exception
         * fails; the test shows the entry is still read back.
         */
        private final Object response = new Object();

        ResponseException(String message) {
            super(message);
        }
    }

    @Test
    public void entryWithUnserializableExceptionIsReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        ClientLogManager manager = Supportability.getInstance().getClientLogManager(app);
        ClientLogger logger = Supportability.getInstance().getClientLogger(app, "com.sap.smp.upload");
        // Its own logger name keeps the entries it reads apart from those of the other test.
        manager.setLogLevel(ClientLogLevel.ERROR, "com.sap.smp.upload");

        logger.logError("upload failed", new ResponseException("no answer"));
        drainFileLogger();

        List<ClientLogEntry> all = manager.getLogEntriesForLogger("com.sap.smp.upload", ClientLogLevel.ALL);
        assertEquals("[ERROR upload failed]", messages(all).toString());
        // The message of the exception survives even though the exception object holds an
        // unserializable field.
        assertEquals("no answer", all.get(0).getException().getMessage());
    }
}
