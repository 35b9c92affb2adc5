// Stand-in for the SenseTime beauty SDK's FrameConfig (package sensetime, not served by any
// registry): the size, format and orientation of the camera frames given to the beauty engine.
package sensetime;

public class FrameConfig {

    public final int width;
    public final int height;
    public final int format;
    public final int orientation;
    public final int screenWidth;
    public final int screenHeight;
    public boolean frontFacing;

    public FrameConfig(int width, int height, int format, int orientation, int screenWidth, int screenHeight) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.orientation = orientation;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }
}
