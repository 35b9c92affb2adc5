/*
 * Callback for score-list items: reports an item moving between positions, and a chosen gift with
 * a resend flag.
 */
package com.cyvozo.gift.giftwall.slider.score.callback;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;

public interface ScoreItemListener {

    void onPositionChanged(int from, int to);

    void onGiftSelected(GiftModel gift, boolean resend);
}
