/*
 * Callback that delivers a single result of type T through onResult.
 */
package com.quavatro.cyvozo.business.room.ui.callback;

public interface ResultCallback<T> {
    void onResult(T result);
}
