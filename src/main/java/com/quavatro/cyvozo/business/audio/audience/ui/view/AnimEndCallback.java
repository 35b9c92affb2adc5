/*
 * Single-method callback that a caller implements to be told an animation has ended.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

public interface AnimEndCallback {
    void onAnimEnd();
}
