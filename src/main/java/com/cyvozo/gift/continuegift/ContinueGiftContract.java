package com.cyvozo.gift.continuegift;

import com.cyvozo.gift.base.Lifecycle2;

/**
 * Presenter contract; adds nothing beyond the Lifecycle2 callbacks.
 */
public interface ContinueGiftContract extends Lifecycle2 {
}
