/*
 * Static initialize hook receiving the Application; its body performs no work.
 */
package com.quavatro.cyvozo.app;

import android.app.Application;

public class AppInitializer {
    public static void initialize(Application app) {
    }
}
