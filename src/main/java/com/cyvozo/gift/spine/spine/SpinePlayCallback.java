/*
 * Callback notified when a spine gift animation starts or stops.
 */
package com.cyvozo.gift.spine.spine;

public interface SpinePlayCallback {
    void onStart();

    void onStop();
}
