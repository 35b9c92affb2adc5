/* Stand-in for the startup SDK (com.startup.sdk.core, not served): started at the end of Application.onCreate; does nothing. */
package com.startup.sdk.core;

public class SdkStarter {
    public static void start() {
    }
}
