/*
 * Callbacks for a view being shown and for showing an exit hint.
 */
package com.quavatro.cyvozo.business.main.ui.listener;

public interface ViewLifecycle {
    void onShow();

    void showExitTip();
}
