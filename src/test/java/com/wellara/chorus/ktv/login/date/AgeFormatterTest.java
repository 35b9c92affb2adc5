/*
 * Checks that AgeFormatter's sign changes between 1996-3-20 and 1996-03-21 (an unpadded month
 * parses too), gives the expected sign for a late-December date, and yields a Calendar in the
 * current year for text that is not a date.
 */
package com.wellara.chorus.ktv.login.date;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class AgeFormatterTest {

    @Test
    public void constellationChangesOnItsFirstDay() {
        assertEquals("双鱼座", AgeFormatter.getConstellation(AgeFormatter.parseDate("1996-3-20")));
        assertEquals("白羊座", AgeFormatter.getConstellation(AgeFormatter.parseDate("1996-03-21")));
        assertEquals("摩羯座", AgeFormatter.getConstellation(AgeFormatter.parseDate("1990-12-25")));
        Calendar bad = AgeFormatter.parseDate("not a date");
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), bad.get(Calendar.YEAR));
    }
}
