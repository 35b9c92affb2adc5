/*
 * Contract for deciding whether two dates count as close together.
 */
package com.quavatro.cyvozo.business.imchat.ui.utils;

import java.util.Date;

public interface DateProximityChecker {
    boolean isCloseTo(Date d1, Date d2);
}
