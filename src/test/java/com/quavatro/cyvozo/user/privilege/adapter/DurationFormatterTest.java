package com.quavatro.cyvozo.user.privilege.adapter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Remaining time of a vehicle in the garage, from its duration in seconds. */
public class DurationFormatterTest {

    private static String format(long seconds) {
        return DurationFormatter.Companion.formatDuration(seconds * 1000L);
    }

    @Test
    public void showsDaysAndWholeHoursAndRoundsShortTimesUpToAnHour() {
        assertEquals("1天1小时", format(90_000L));
        assertEquals("2天", format(2 * 86_400L + 59 * 60L));
        assertEquals("5小时", format(5 * 3_600L + 1_800L));
        assertEquals("1小时", format(30 * 60L));
    }
}
