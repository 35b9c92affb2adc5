package com.quavatro.cyvozo.common.widget.floatingview;

import android.view.View;

/**
 * Whether and how the floating window (the room that keeps running while the user browses) is shown: pages
 * that allow it enable it, the app hides it in the background, and it can be dismissed for good.
 */
public final class FloatingViewManager {
    private static final FloatingViewManager INSTANCE = new FloatingViewManager();

    private volatile boolean enabled;
    private volatile boolean manualExit;

    private FloatingViewManager() {
    }

    public static FloatingViewManager getInstance() {
        return INSTANCE;
    }

    public static FloatingViewManager get() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** A floating window exists and is up. */
    public boolean isShowing() {
        return FloatingWindowManager.getInstance().isShowing();
    }

    /** A floating window exists and is visible on the screen. */
    public boolean isFloatingShowing() {
        View view = getView();
        return isShowing() && view != null && view.getVisibility() == View.VISIBLE;
    }

    public View getView() {
        return FloatingWindowManager.getInstance().getFloatingView();
    }

    /** Shows the window again (the app came to the foreground). */
    public void show() {
        setVisible(true);
    }

    /** Hides the window (the app went to the background). */
    public void hide() {
        setVisible(false);
    }

    public void setVisible(boolean visible) {
        View view = getView();
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Takes the window off the screen for good; the next room (whose screen dismisses it) may float again. */
    public void dismiss() {
        View view = getView();
        manualExit = false;
        FloatingWindowManager.getInstance().remove();
        if (view instanceof FloatingMagnetView) {
            ((FloatingMagnetView) view).resetTouchDelegate();
        }
    }

    public void release() {
        dismiss();
        FloatingWindowManager.getInstance().setFloatingListener(null);
    }

    public void destroy() {
        release();
        enabled = false;
    }

    /** The user left the room himself, so it is not kept floating. */
    public void setManualExit(boolean manualExit) {
        this.manualExit = manualExit;
    }

    public boolean isManualExit() {
        return manualExit;
    }
}
