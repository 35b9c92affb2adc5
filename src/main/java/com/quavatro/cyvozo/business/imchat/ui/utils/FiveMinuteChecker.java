/*
 * Dates are close when their absolute gap, truncated to whole minutes, is under five: 299 seconds
 * passes, 300 does not.
 */
package com.quavatro.cyvozo.business.imchat.ui.utils;

import java.util.Date;

public class FiveMinuteChecker implements DateProximityChecker {
    @Override
    public boolean isCloseTo(Date date1, Date date2) {
        return Math.abs(date2.getTime() - date1.getTime()) / 1000 / 60 < 5;
    }
}
