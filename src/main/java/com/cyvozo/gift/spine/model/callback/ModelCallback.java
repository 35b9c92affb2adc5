/*
 * Callback pair reporting whether a model finished loading or failed.
 */
package com.cyvozo.gift.spine.model.callback;

public interface ModelCallback {
    void onLoaded();
    void onError();
}
