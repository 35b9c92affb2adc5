/*
 * Singleton front for the native recognition engine: init and release delegate to EngineLoader,
 * and getVersion reads a version string from native code.
 */
package dalravex.core;

import android.app.Activity;

import dalravex.exocrengine.DALRAVEXEngine;
import dalravex.exocrengine.EngineLoader;

import java.io.UnsupportedEncodingException;

public class EngineManager {
    private EngineManager() {
    }

    public static EngineManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static EngineManager instance = new EngineManager();
    }

    public void initEngine(Activity activity) {
        EngineLoader.init(activity);
    }

    public void releaseEngine() {
        EngineLoader.release();
    }

    public String getVersion() {
        byte version[] = new byte[128];
        int result = DALRAVEXEngine.nativeGetVersion(version);
        // A non-zero native result, or an encoding exception, yields an empty string that callers
        // must handle.
        if (result == 0) {
            try {
                return new String(version, "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
