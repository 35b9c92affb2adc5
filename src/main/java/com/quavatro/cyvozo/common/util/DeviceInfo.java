package com.quavatro.cyvozo.common.util;

import android.os.Build;

public class DeviceInfo {
    private static String brand = Build.BRAND.toUpperCase();
    public static boolean isSamsung = brand.contains("SAMSUNG");

    // Matches manufacturer, device and product against fixed (empty) values
    public static boolean isBlankBuild() {
        boolean flag1 = Build.MANUFACTURER.equalsIgnoreCase("");
        boolean flag2 = false;
        if (flag1) {
            String s = Build.DEVICE;
            String s1 = "";
            boolean flag3 = s.startsWith(s1);
            flag2 = false;
            if (flag3) {
                boolean flag4 = Build.PRODUCT.startsWith(s1);
                flag2 = false;
                if (flag4)
                    flag2 = true;
            }
        }
        return flag2;
    }
}
