// Stand-in for the SenseTime beauty SDK's GlUtil (package sensetime.glutils, not served by any
// registry): GL object helpers. The stand-in makes no GL calls; it hands out distinct ids.
package sensetime.glutils;

import java.util.concurrent.atomic.AtomicInteger;

public final class GlUtil {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private GlUtil() {
    }

    public static void checkGlError(String op) {
    }

    /** A new texture id for target. */
    public static int generateTexture(int target) {
        return NEXT_ID.getAndIncrement();
    }

    /** A new framebuffer id with textureId attached. */
    public static int generateFrameBuffer(int textureId) {
        return NEXT_ID.getAndIncrement();
    }
}
