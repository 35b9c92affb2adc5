// Stand-in for the SenseTime beauty SDK's SenseTimeServer (package sensetime, not served by any
// registry): the beauty renderer. It goes through prepare / start like the engine and reports
// onStRenderOpened, but has no beauty models: every frame comes back unchanged (the input texture
// is returned).
package sensetime;

public class SenseTimeServer {

    private SenseTimeRenderCallback renderCallback;
    private FrameConfig frameConfig;
    private boolean prepared;
    private boolean enabled;
    private boolean initialized;

    public void setRenderCallback(SenseTimeRenderCallback callback) {
        renderCallback = callback;
    }

    public void setFrameConfig(FrameConfig config) {
        frameConfig = config;
    }

    /** Prepares the renderer; the code passes no argument (null). */
    public void prepare(Object arg) {
        prepared = true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Starts the renderer once it is prepared and has a frame config; the code passes null. */
    public void start(Object arg) {
        if (prepared && frameConfig != null && !initialized) {
            initialized = true;
            if (renderCallback != null) {
                renderCallback.onStRenderOpened();
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Beauty pass over a texture; returns the texture to use next (here the same one). */
    public int processTexture(int textureId) {
        return textureId;
    }

    /** Beauty pass with a CPU copy of the frame; returns the texture to use next (here the same one). */
    public int processFrame(byte[] yuvFrame, int textureId, boolean mirror) {
        return textureId;
    }
}
