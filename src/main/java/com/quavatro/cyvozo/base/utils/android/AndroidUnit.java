/*
 * Converts values in a unit to pixels through TypedValue.applyDimension with the current display
 * metrics; DP is the only unit defined.
 */
package com.quavatro.cyvozo.base.utils.android;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.quavatro.cyvozo.base.utils.ContextUtils;

/**
 * Display units; {@code AndroidUnit.DP.toPx(12)} gives the pixels of 12 dp on this device (not rounded).
 */
public enum AndroidUnit {
    DP(TypedValue.COMPLEX_UNIT_DIP);

    private final int unit;

    AndroidUnit(int unit) {
        this.unit = unit;
    }

    private static DisplayMetrics metrics() {
        // Prefers the app's metrics from ContextUtils. If that throws, for example with no context
        // found, it uses the system resources' metrics instead.
        try {
            return ContextUtils.getDisplayMetrics();
        } catch (RuntimeException e) {
            return Resources.getSystem().getDisplayMetrics();
        }
    }

    public float toPx(float value) {
        // With a density of 2.75, toPx(12) gives 33.0 px.
        return TypedValue.applyDimension(unit, value, metrics());
    }

    public float toPx(int value) {
        return toPx((float) value);
    }
}
