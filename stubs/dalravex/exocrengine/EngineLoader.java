/*
 * Stand-in for the loader of the native card-recognition engine (dalravex.exocrengine): there is
 * no library to load; init marks the stand-in engine ready and release marks it stopped.
 */
package dalravex.exocrengine;

import android.content.Context;

public final class EngineLoader {
    private static volatile boolean initialized;

    private EngineLoader() {
    }

    public static boolean init(Context context) {
        initialized = true;
        return true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void release() {
        initialized = false;
    }
}
