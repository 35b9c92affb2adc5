package com.wellara.chorus.utils;

/**
 * The toasts of ToastUtils under the name some screens call them by.
 */
public final class ToastUtil extends ToastUtils {
    private ToastUtil() {
    }
}
