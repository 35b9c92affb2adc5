/*
 * Hands out the GameBubbleContainer and, through GameVisibilityListener typed to that container,
 * receives the show and hide calls.
 */
package com.quavatro.cyvozo.business.game.bubble.container;

import com.quavatro.cyvozo.business.game.bubble.ui.GameBubbleContainer;
import com.quavatro.cyvozo.business.game.visibility.GameVisibilityListener;

public interface BubbleContainerProvider extends
    GameVisibilityListener<GameBubbleContainer> {

    GameBubbleContainer getContainer();

}
