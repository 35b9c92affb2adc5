// Stand-in for the Cocos2d-x spine bridge's Cocos2dxView (org.cocos2dx.lib, not served by any
// registry): the engine surface placed in a container. The stand-in adds no GL surface; its "GL
// thread" is a single worker thread that runs the queued tasks, and the engine reports through
// animComplete / log as the real one would.
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxView {

    protected FrameLayout mViewGroup;
    protected final Context mContext;
    private int maxHeight;
    private volatile boolean paused;
    private ExecutorService glThread;

    public Cocos2dxView(Context context, FrameLayout viewGroup, int maxHeight) {
        this.mContext = context;
        this.mViewGroup = viewGroup;
        this.maxHeight = maxHeight;
        glThread = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "Cocos2dxGLThread");
            thread.setDaemon(true);
            return thread;
        });
        SpineEventManager.ins().register(this);
    }

    /** Runs task on the engine's thread; dropped once the view has exited. */
    public void runOnGLThread(Runnable task) {
        ExecutorService thread = glThread;
        if (thread != null && !thread.isShutdown()) {
            thread.execute(task);
        }
    }

    public void changeHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Leaves the engine: no more events reach this view and its thread stops. */
    public void doExitView() {
        SpineEventManager.ins().unregister(this);
        ExecutorService thread = glThread;
        glThread = null;
        if (thread != null) {
            thread.shutdown();
        }
        mViewGroup = null;
    }

    /** The engine finished the animation of event. */
    public void animComplete(String event) {
    }

    /** A log line from the engine. */
    public void log(String message) {
    }
}
