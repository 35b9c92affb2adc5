/*
 * Compiles and links a GL program from two shader sources and keeps its handle, a MatrixHelper and
 * three width/height pairs that subclasses read back when drawing. A compile or link failure is
 * logged and leaves the handle at 0, and init still goes on to initBuffers and onInit, so
 * subclasses may see getProgram() return 0. release deletes the program and zeroes the handle, so
 * calling it twice does nothing more.
 */
package com.cyvozo.gift.spine.video.filter.base;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.cyvozo.gift.spine.video.util.MatrixHelper;

/**
 * A GL program made from one vertex and one fragment shader, and the sizes it draws at: the
 * output (frame buffer), the screen and the video. init must run on the GL thread with a current
 * context; it compiles the program, then calls initBuffers and onInit.
 */
public abstract class GLProgramFilter {
    private static final String TAG = "GLProgramFilter";

    protected final Context context;
    private final String vertexShader;
    private final String fragmentShader;
    private final MatrixHelper matrixHelper = new MatrixHelper();
    private int program;
    private int outputWidth;
    private int outputHeight;
    private int screenWidth;
    private int screenHeight;
    private int videoWidth;
    private int videoHeight;

    public GLProgramFilter(Context context, String vertexShader, String fragmentShader) {
        this.context = context;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void init() {
        // createProgram returns 0 when either shader fails to compile or the link fails. Nothing
        // stops here, so initBuffers and onInit run in that case too.
        program = createProgram(vertexShader, fragmentShader);
        initBuffers();
        onInit();
    }

    protected abstract void onInit();

    protected abstract void initBuffers();

    public void release() {
        // The check plus the reset to 0 make release a no-op when the program was never built or
        // was already deleted.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    public int getProgram() {
        return program;
    }

    public MatrixHelper getMatrixHelper() {
        return matrixHelper;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // loadShader logs a failed compile and returns 0, so reaching this line means at least one
        // shader did not compile and no program object is created.
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Shaders are deleted whether or not the link worked. GL keeps attached shaders alive
        // until the program itself is deleted, so the linked program is not affected.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        // A failed link is logged with the program's info log, and the program is deleted so the
        // caller gets 0 rather than an unusable handle.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A status of 0 (GL_FALSE) means the source did not compile. The shader's info log is
        // logged before the shader object is freed.
        if (compiled[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
