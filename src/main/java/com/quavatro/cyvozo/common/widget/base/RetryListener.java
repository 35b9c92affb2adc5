/*
 * Callback that a loading view calls when a retry is requested; the base view and fragment route
 * it to their own onRetry.
 */
package com.quavatro.cyvozo.common.widget.base;

public interface RetryListener {
    void onRetry();
}
