package com.cyvozo.gift.continuegift;

/**
 * Told by a multi-live combo bar when it starts or stops showing, and when it has been dismissed.
 */
public interface GiftContinueHost {

    void onShowingChanged(boolean showing);

    void onDismissed();
}
