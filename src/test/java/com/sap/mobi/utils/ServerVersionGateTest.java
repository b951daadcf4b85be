/*
 * Checks three version-driven decisions: Utility.checkVersionIsAtleast on internal version
 * strings, BOEConnection.isReportByReportDownloadEnabled, and the tctt flag that
 * GetInfoTypeMessage writes into its request. The last two read the product version from the
 * application object, so the helpers set it on the shared MobiContext before each call. Each check
 * also tries a null version, which counts as too old.
 */
package com.sap.mobi.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.server.messages.GetInfoTypeMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the client decides from the versions its BI server reports.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerVersionGateTest {

    private MobiContext app;

    @Before
    public void setUp() {
        app = (MobiContext) RuntimeEnvironment.getApplication();
    }

    /** GetVersionThread and the login executors go on only with an internal version of at least 1.5. */
    @Test
    public void internalVersionGate() {
        assertTrue(Utility.checkVersionIsAtleast("1.5", "2.0"));
        assertTrue(Utility.checkVersionIsAtleast("1.5", "1.5"));
        // Parts compare as numbers, not as text: in 1.10 the minor part 10 is above 5.
        assertTrue(Utility.checkVersionIsAtleast("1.5", "1.10"));
        // 1.4.9 stays below 1.5 even though it has more parts.
        assertFalse(Utility.checkVersionIsAtleast("1.5", "1.4.9"));
        assertFalse(Utility.checkVersionIsAtleast("1.5", null));
    }

    /** Report by report download: 14.0 from patch 6, 14.1 from patch 2, every later line. */
    @Test
    public void reportByReportDownloadFollowsThePatchLevel() {
        BOEConnection connection = new BOEConnection();
        assertFalse(reportByReport(connection, "14.0.5.882"));
        assertTrue(reportByReport(connection, "14.0.6.0"));
        assertFalse(reportByReport(connection, "14.1.1.1"));
        assertTrue(reportByReport(connection, "14.1.2"));
        // A later minor line enables it at patch 0.
        assertTrue(reportByReport(connection, "14.2.0"));
        assertFalse(reportByReport(connection, null));
    }

    /** The client builds horizontal tables itself (tctt=off) from 14.0.7 and 14.1.1 on. */
    @Test
    public void tcttFlagOfTheRequests() throws Exception {
        assertTrue(infoTypeRequest("14.0.6.0").contains("tctt=on"));
        // 14.0.6 keeps tctt on while 14.0.7 turns it off; the same split falls between 14.1.0 and
        // 14.1.1.
        assertTrue(infoTypeRequest("14.0.7.0").contains("tctt=off"));
        assertTrue(infoTypeRequest("14.1.0.0").contains("tctt=on"));
        assertTrue(infoTypeRequest("14.1.1.0").contains("tctt=off"));
        assertTrue(infoTypeRequest("14.2.3").contains("tctt=off"));
        assertTrue(infoTypeRequest(null).contains("tctt=on"));
    }

    private boolean reportByReport(BOEConnection connection, String productVersion) {
        // The connection takes no version argument, so the version must be on the app before the
        // call.
        app.setProductVersion(productVersion);
        return connection.isReportByReportDownloadEnabled(app);
    }

    private String infoTypeRequest(String productVersion) throws Exception {
        app.setProductVersion(productVersion);
        return new GetInfoTypeMessage().infoTypeMessage("CUID1", app);
    }
}
