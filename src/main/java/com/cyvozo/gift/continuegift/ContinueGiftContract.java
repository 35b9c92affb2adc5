package com.cyvozo.gift.continuegift;

import com.cyvozo.gift.base.Lifecycle;

/**
 * Presenter contract; adds nothing beyond the Lifecycle callbacks.
 */
public interface ContinueGiftContract extends Lifecycle {
}
