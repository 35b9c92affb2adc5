package com.quavatro.cyvozo.dokit;

/**
 * Switch for the in-app debug tool kit. This build carries the no-op kit (module dokitnoop): the
 * switch is hidden, and enabling or disabling has nothing to start or stop.
 */
public final class DokitManager {

    private DokitManager() {
    }

    /** True when the debug switch must not be offered, as in a build without the tool kit. */
    public static boolean isSwitchHidden() {
        return true;
    }

    public static void enable() {
    }

    public static void disable() {
    }
}
