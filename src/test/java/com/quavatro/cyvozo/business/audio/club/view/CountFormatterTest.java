package com.quavatro.cyvozo.business.audio.club.view;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

/**
 * Love values on mic seats and in the rank list: plain up to 999999, then in w (ten thousands)
 * with one decimal, capped at 999.9w+.
 */
public class CountFormatterTest {

    private Locale saved;

    @Before
    public void setUp() {
        saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(saved);
    }

    @Test
    public void countsAboveSixDigitsShowInW() {
        assertEquals("0", CountFormatter.INSTANCE.formatCount(0));
        assertEquals("999999", CountFormatter.INSTANCE.formatCount(999999));
        assertEquals("100.0w", CountFormatter.INSTANCE.formatCount(1000000));
        assertEquals("123.5w", CountFormatter.INSTANCE.formatCount(1234567));
        assertEquals("999.9w+", CountFormatter.INSTANCE.formatCount(10000000));
    }
}
