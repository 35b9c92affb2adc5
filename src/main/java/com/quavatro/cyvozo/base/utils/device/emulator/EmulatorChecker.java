/*
 * isEmulator compares build constants against emulator markers: fingerprint prefixes or text,
 * model texts, goldfish or ranchu hardware, or a generic brand together with a generic device. Any
 * single match returns true.
 */
package com.quavatro.cyvozo.base.utils.device.emulator;

import android.os.Build;

/**
 * Tells an emulator from a device by the build properties emulator images carry.
 */
public final class EmulatorChecker {
    private EmulatorChecker() {
    }

    public static boolean isEmulator() {
        // String.valueOf turns a null constant into "null", so none of the checks below can throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"));
    }
}
