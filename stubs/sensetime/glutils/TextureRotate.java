// Stand-in for the SenseTime beauty SDK's TextureRotate (package sensetime.glutils, not served by
// any registry): rotates / flips a camera texture. The stand-in has no GL program: render returns
// its input texture.
package sensetime.glutils;

public class TextureRotate {

    private boolean initialized;
    private int width;
    private int height;

    public void init(int width, int height, boolean flipX, boolean flipY, boolean swapSize) {
        this.width = width;
        this.height = height;
        initialized = true;
    }

    public boolean isInit() {
        return initialized;
    }

    /** Renders textureId turned by orientation degrees; returns the result texture (here the same one). */
    public int render(int textureId, int orientation) {
        return textureId;
    }

    public void release() {
        initialized = false;
    }
}
