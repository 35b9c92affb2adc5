package com.cyvozo.gift.fullscreen;

import com.cyvozo.gift.base.Lifecycle2;

/**
 * Marker type that adds nothing beyond the Lifecycle2 contract.
 */
public interface FullScreenGiftView extends Lifecycle2 {
}
