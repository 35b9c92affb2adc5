// Stand-in for serenegiant's EglTask (com.serenegiant.glutils, not served by any registry): a
// Runnable that owns a GL context on the thread that runs it. run() calls onStart, then runs the
// events queued with queueEvent one by one until releaseSelf, then calls onStop. An event that
// throws goes to onError; returning true there ends the task. No EGL objects are opened.
package com.serenegiant.glutils;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class EglTask implements Runnable {

    private static final Runnable RELEASE = new Runnable() {
        @Override
        public void run() {
        }
    };

    private final LinkedBlockingQueue<Runnable> events = new LinkedBlockingQueue<>();
    private final EGLBase egl;
    private final EGLBase.IEglSurface baseSurface;

    public EglTask(EGLBase.IContext sharedContext, int flags) {
        egl = EGLBase.createFrom(3, sharedContext, false, 0, false);
        baseSurface = egl.createOffscreen(1, 1);
    }

    protected abstract void onStart();

    protected abstract void onStop();

    /** An event threw e; return true to end the task. */
    protected abstract boolean onError(Exception e);

    protected abstract Object processRequest(int request, int arg1, int arg2, Object obj);

    @Override
    public void run() {
        events.clear();
        try {
            onStart();
            while (true) {
                Runnable event;
                try {
                    event = events.take();
                } catch (InterruptedException e) {
                    break;
                }
                if (event == RELEASE) {
                    break;
                }
                try {
                    event.run();
                } catch (Exception e) {
                    if (onError(e)) {
                        break;
                    }
                }
            }
        } finally {
            onStop();
        }
    }

    /** Queues event to run on the task's thread. */
    public void queueEvent(Runnable event) {
        if (event != null) {
            events.offer(event);
        }
    }

    /** Ends the task after the event running now. */
    public void releaseSelf() {
        events.offer(RELEASE);
    }

    public EGLBase getEgl() {
        return egl;
    }

    public EGLBase.IContext getContext() {
        return egl.getContext();
    }

    /** Makes the task's own surface current. */
    public void makeCurrent() {
        baseSurface.makeCurrent();
    }
}
