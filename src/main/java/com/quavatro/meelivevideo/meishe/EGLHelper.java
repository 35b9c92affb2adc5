package com.quavatro.meelivevideo.meishe;

import android.opengl.GLES20;
import android.util.Log;

/**
 * GL error check for the filter code.
 */
public final class EGLHelper {
    private static final String TAG = "EGLHelper";

    private EGLHelper() {
    }

    /**
     * Logs every pending GL error, naming the operation that preceded it.
     */
    public static void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
