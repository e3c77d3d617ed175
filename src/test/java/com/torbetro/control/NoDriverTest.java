/*
 * Runs with the alarm driver library absent, and checks that setting and clearing the timed
 * power-on both end in a listener failure, carrying the loader's message after an err: prefix,
 * instead of no callback.
 */
package com.torbetro.control;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A board without the driver library: the pom runs this class alone, with no java.library.path. */
@RunWith(RobolectricTestRunner.class)
public class NoDriverTest {
    static final String MISSING = "fail:err:couldn't find \"libmzyalarm.so\"";

    @Test
    public void timedPowerOnAndClearReportTheMissingDriver() throws Exception {
        Board.reset();
        API.init(RuntimeEnvironment.getApplication());
        final JobsTest.Result set = new JobsTest.Result();
        // This form takes the month counted from 1, as RulesTest shows against a Gregorian month
        // 0, so 3 here is March.
        API.setTimedPowerOnOff(2030, 3, 4, 7, 30, 0, 1, set);
        Board.await(() -> !set.events.isEmpty());
        assertEquals("[" + MISSING + "]", set.events.toString());
        final JobsTest.Result cleared = new JobsTest.Result();
        API.clearPowerOnOff(cleared);
        Board.await(() -> !cleared.events.isEmpty());
        assertEquals("[" + MISSING + "]", cleared.events.toString());
    }
}
