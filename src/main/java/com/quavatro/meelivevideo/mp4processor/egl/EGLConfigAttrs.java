package com.quavatro.meelivevideo.mp4processor.egl;

import javax.microedition.khronos.egl.EGL10;

/**
 * Attributes for eglChooseConfig: RGBA 8888, 16-bit depth, OpenGL ES 2 and the surface type;
 * makeDefault(true) makes EglHelper keep the chosen config as its default.
 */
public class EGLConfigAttrs {
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private int surfaceType = EGL10.EGL_WINDOW_BIT;
    private boolean makeDefault;

    public EGLConfigAttrs surfaceType(int surfaceType) {
        this.surfaceType = surfaceType;
        return this;
    }

    public EGLConfigAttrs makeDefault(boolean makeDefault) {
        this.makeDefault = makeDefault;
        return this;
    }

    public boolean isDefault() {
        return makeDefault;
    }

    int[] build() {
        return new int[]{
                EGL10.EGL_SURFACE_TYPE, surfaceType,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
    }
}
