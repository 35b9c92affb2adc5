package com.quavatro.meelivevideo.mp4processor.egl;

import javax.microedition.khronos.egl.EGL10;

/**
 * Attributes for eglCreateContext (OpenGL ES 2); makeDefault(true) makes
 * EglHelper keep the context as its default.
 */
public class EGLContextAttrs {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    private boolean makeDefault;

    public EGLContextAttrs makeDefault(boolean makeDefault) {
        this.makeDefault = makeDefault;
        return this;
    }

    public boolean isDefault() {
        return makeDefault;
    }

    int[] build() {
        return new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
    }
}
