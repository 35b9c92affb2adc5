// Stand-in for the SenseTime beauty SDK's ShaderMagic (package sensetime, not served by any
// registry): the shader pass that turns the beauty output back into the camera's orientation.
// The stand-in has no GL program: draw returns its input texture.
package sensetime;

public class ShaderMagic {

    private boolean yuvInput;
    private int width;
    private int height;
    private int screenWidth;
    private int screenHeight;
    private int orientation;
    private boolean flip;

    public void init(boolean yuvInput, int width, int height, int screenWidth, int screenHeight) {
        this.yuvInput = yuvInput;
        this.width = width;
        this.height = height;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public void setOrientation(int orientation, boolean flip) {
        this.orientation = orientation;
        this.flip = flip;
    }

    /** Draws textureId and returns the texture with the result (here the same one). */
    public int draw(int textureId, boolean flip) {
        return textureId;
    }
}
