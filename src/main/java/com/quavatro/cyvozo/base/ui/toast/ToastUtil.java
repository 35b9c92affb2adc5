package com.quavatro.cyvozo.base.ui.toast;

/**
 * Shows a short message: the same calls as {@link ToastUtils}.
 */
public final class ToastUtil extends ToastUtils {
    private ToastUtil() {
    }
}
