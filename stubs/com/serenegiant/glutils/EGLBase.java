// Stand-in for serenegiant's EGLBase (com.serenegiant.glutils, not served by any registry): an
// EGL display/context pair and the surfaces drawn through it. The stand-in opens no EGL objects;
// its surfaces only track whether they are current and released.
package com.serenegiant.glutils;

public class EGLBase {

    /** A GL context that others can share. */
    public interface IContext {
    }

    /** A drawing surface of an EGLBase. */
    public interface IEglSurface {
        void makeCurrent();

        void swap();

        void release();
    }

    private final int maxClientVersion;
    private final IContext context = new IContext() {
    };
    private boolean released;

    private EGLBase(int maxClientVersion) {
        this.maxClientVersion = maxClientVersion;
    }

    /** A new EGLBase for GLES maxClientVersion, sharing sharedContext when given. */
    public static EGLBase createFrom(int maxClientVersion, IContext sharedContext, boolean withDepthBuffer,
                                     int stencilBits, boolean isRecordable) {
        return new EGLBase(maxClientVersion);
    }

    IContext getContext() {
        return context;
    }

    public IEglSurface createOffscreen(int width, int height) {
        return new Surface();
    }

    /** A window surface drawing into nativeWindow (a Surface, SurfaceTexture or holder). */
    public IEglSurface createFromSurface(Object nativeWindow) {
        if (nativeWindow == null) {
            throw new IllegalArgumentException("nativeWindow is null");
        }
        return new Surface();
    }

    public void release() {
        released = true;
    }

    private final class Surface implements IEglSurface {
        private boolean surfaceReleased;

        @Override
        public void makeCurrent() {
            if (surfaceReleased || released) {
                throw new IllegalStateException("surface or EGL already released");
            }
        }

        @Override
        public void swap() {
        }

        @Override
        public void release() {
            surfaceReleased = true;
        }
    }
}
