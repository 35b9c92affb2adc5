/*
 * Stand-in for the status query of the native card-recognition engine (dalravex.exocrengine):
 * ready while the stand-in engine is initialized.
 */
package dalravex.exocrengine;

public final class EngineStatus {
    private EngineStatus() {
    }

    public static boolean isReady() {
        return EngineLoader.isInitialized();
    }
}
