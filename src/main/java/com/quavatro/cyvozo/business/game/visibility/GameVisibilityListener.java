/*
 * Show and hide callbacks, each passing along the caller's isCallbackSelf flag.
 */
package com.quavatro.cyvozo.business.game.visibility;

public interface GameVisibilityListener<T> {
    void setBubbleShown(boolean isCallbackSelf);
    void setBubbleHidden(boolean isCallbackSelf);
}
