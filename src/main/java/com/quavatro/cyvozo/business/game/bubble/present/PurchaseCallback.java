/*
 * Receives the result of a hammer purchase; GameBubblePresenter calls onResult with Bundle.EMPTY
 * only after a successful buy.
 */
package com.quavatro.cyvozo.business.game.bubble.present;

import android.os.Bundle;

public interface PurchaseCallback {
    void onResult(Bundle bundle);
}
