/*
 * Entry point for the audio room bubble. showFloatingView reuses the view registered with
 * FloatingWindowManager, or creates one on the application context and registers it, then
 * refreshes it and marks the window as showing. The other methods delegate to the common
 * floating-view manager singleton.
 */
package com.quavatro.cyvozo.view;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingWindowManager;

/**
 * Function:
 * 1. 创建浮窗
 */

public class FloatingViewManager {
    private volatile static FloatingViewManager instance;


    private FloatingViewManager() {

    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static FloatingViewManager getInstance() {
        if (null == instance) {
            synchronized (FloatingViewManager.class) {
                if (null == instance) {
                    instance = new FloatingViewManager();
                }
            }
        }
        return instance;
    }

    public FloatingView showFloatingView() {
        FloatingView floatingView;
        // The cast in the else branch assumes that any registered view is a FloatingView.
        if (FloatingWindowManager.getInstance().getFloatingView() == null) {
            floatingView = new FloatingView(ContextUtils.getApplication().getApplicationContext());
            FloatingWindowManager.getInstance().setFloatingView(floatingView);
        } else {
            floatingView = (FloatingView) FloatingWindowManager.getInstance().getFloatingView();
        }
        // Refresh runs on both paths, so an existing bubble also shows the current room.
        floatingView.refresh();
        FloatingWindowManager.getInstance().setShowing(true);
        return floatingView;
    }

    /**
     * The enabled flag, showing state and manual exit are those of the floating window's
     * manager (common.widget.floatingview), which the floating-view screens set too.
     */
    public void setEnabled(boolean enabled) {
        com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager.getInstance().setEnabled(enabled);
    }

    public boolean isEnabled() {
        return com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager.getInstance().isEnabled();
    }

    public boolean isShowing() {
        return com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager.getInstance().isShowing();
    }

    public void setManualExit(boolean manualExit) {
        com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager.getInstance().setManualExit(manualExit);
    }
}
