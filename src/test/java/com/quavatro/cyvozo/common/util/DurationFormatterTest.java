/*
 * Checks DurationFormatter.formatDuration: 5,400 ms shows as 0:05, so part-seconds are dropped,
 * and 754,000 ms is 754 s, which is 12 min 34 s.
 */
package com.quavatro.cyvozo.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationFormatterTest {

    @Test
    public void formatsMillisecondsAsMinutesAndPaddedSeconds() {
        assertEquals("0:00", DurationFormatter.formatDuration(0L));
        assertEquals("0:05", DurationFormatter.formatDuration(5_400L));
        assertEquals("12:34", DurationFormatter.formatDuration(754_000L));
    }
}
