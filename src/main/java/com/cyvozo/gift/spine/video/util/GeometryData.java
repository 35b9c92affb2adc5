package com.cyvozo.gift.spine.video.util;

/**
 * The full-screen quad a filter draws: four corners (x, y), two triangles, and the texture
 * coordinate of each corner (y flipped, as video frames are stored top row first).
 */
public class GeometryData {

    public static final float[] VERTICES = {
            -1f, 1f,
            -1f, -1f,
            1f, -1f,
            1f, 1f
    };

    public static final short[] INDICES = {0, 1, 2, 0, 2, 3};

    public static final float[] TEXTURE_COORDS = {
            0f, 0f,
            0f, 1f,
            1f, 1f,
            1f, 0f
    };
}
