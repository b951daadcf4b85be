/*
 * Robolectric test of PerformanceAgentImpl measuring one HTTP interval inside an interaction step.
 * Robolectric's main looper clock makes the time exact: idleFor moves SystemClock forward by 250
 * ms between the start and the stop. The test then checks the interval's own data, the step's
 * summary, and that starting a new step drops the old intervals.
 */
package com.sap.performance.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Application;
import android.os.SystemClock;

import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.performance.android.lib.intervals.KpiConstants;
import com.sap.performance.android.lib.intervals.MeasurementInterval;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PerformanceAgentTest {

    /** As RequestManager measures a request: start and stop an HttpRequest interval, then read it. */
    @Test
    public void recordsIntervalOfStep() {
        // getInstance returns one shared agent, so all state here lives in that single object.
        PerformanceAgent agent = PerformanceAgentImpl.getInstance();
        agent.setReportingBehaviour(false, false);
        agent.startInteractionStep("open document");

        agent.startInterval("makeRequest-E2E", IntervalsType.HttpRequest);
        // idleFor moves the looper clock, and with it SystemClock.uptimeMillis, by exactly 250 ms,
        // so the interval measures 250 with no real waiting.
        shadowOf(getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
        agent.stopInterval("makeRequest-E2E");

        MeasurementInterval interval = agent.getInterval("makeRequest-E2E");
        assertEquals(250, agent.getTime("makeRequest-E2E"));
        // The clock does not move after stopInterval, so the stop timestamp equals the current
        // uptime.
        assertEquals(SystemClock.uptimeMillis(), interval.getCounterValue(KpiConstants.STOP_TIMESTAMP.toString()).longValue());
        assertTrue(interval.getIntervalDescriptionAsString().startsWith("NAME;"));
        assertTrue(interval.getIntervalDataAsString().startsWith("makeRequest-E2E;"));
        // one HttpRequest interval makes one roundtrip of 250 ms network time in the step's summary
        String summary = agent.getMeasuredDataAsString();
        assertTrue(summary, summary.startsWith("open document; totalTime [ms]: 0; networkTime [ms]: 250;"));
        assertTrue(summary, summary.contains("requestType: S; roundtrips: 1;"));

        // a new step forgets the intervals of the last one
        agent.startInteractionStep("next");
        assertNull(agent.getInterval("makeRequest-E2E"));
        // An interval that is not known returns null from getInterval and -1 from getTime.
        assertEquals(-1, agent.getTime("makeRequest-E2E"));
    }
}
