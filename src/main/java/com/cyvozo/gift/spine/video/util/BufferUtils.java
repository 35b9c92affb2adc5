/*
 * Copies float and short arrays into direct buffers in native byte order and rewinds them, ready
 * to pass to GLES20 vertex and index calls.
 */
package com.cyvozo.gift.spine.video.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Direct buffers in native byte order, as GLES20 needs them for vertex data.
 */
public class BufferUtils {

    public static FloatBuffer toBuffer(float[] data) {
        // Four bytes per float. position(0) after put makes GL read from the first element rather
        // than from the end of the copied data.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data);
        buffer.position(0);
        return buffer;
    }

    public static ShortBuffer toBuffer(short[] data) {
        // Two bytes per short, as for index arrays such as GeometryData.INDICES.
        ShortBuffer buffer = ByteBuffer.allocateDirect(data.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        buffer.put(data);
        buffer.position(0);
        return buffer;
    }
}
