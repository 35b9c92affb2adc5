package com.cyvozo.gift.fullscreen;

import com.cyvozo.gift.base.Lifecycle;

/**
 * Marker type that adds nothing beyond the Lifecycle contract.
 */
public interface FullScreenGiftView extends Lifecycle {
}
