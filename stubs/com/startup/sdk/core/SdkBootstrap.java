/* Stand-in for the startup SDK (com.startup.sdk.core, not served): static bootstrap of the Application class; does nothing. */
package com.startup.sdk.core;

public class SdkBootstrap {
    public static void init() {
    }
}
