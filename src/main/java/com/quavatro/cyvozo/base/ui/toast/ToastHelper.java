package com.quavatro.cyvozo.base.ui.toast;

/**
 * Shows a short message: the same calls as {@link ToastUtils}.
 */
public final class ToastHelper extends ToastUtils {
    private ToastHelper() {
    }
}
