/*
 * Reads the static Build fields to classify the running device. The brand is upper-cased once when
 * the class loads to set a Samsung flag, and isBlankBuild checks manufacturer, device and product
 * in turn against fixed values.
 */
package com.quavatro.cyvozo.common.util;

import android.os.Build;

public class DeviceInfo {
    /**
     * Upper-casing here lets the Samsung test below match the brand in any letter case.
     */
    private static String brand = Build.BRAND.toUpperCase();
    public static boolean isSamsung = brand.contains("SAMSUNG");

    // Matches manufacturer, device and product against fixed (empty) values
    public static boolean isBlankBuild() {
        boolean manufacturerMatches = Build.MANUFACTURER.equalsIgnoreCase("");
        boolean matches = false;
        // Each check runs only if the one before it held, so the result is true only when all
        // three match.
        if (manufacturerMatches) {
            String device = Build.DEVICE;
            String prefix = "";
            boolean deviceMatches = device.startsWith(prefix);
            matches = false;
            if (deviceMatches) {
                boolean productMatches = Build.PRODUCT.startsWith(prefix);
                matches = false;
                if (productMatches)
                    matches = true;
            }
        }
        return matches;
    }
}
