/*
 * Contract between a lifecycle-driven presenter and the spine view; the view's builder-style
 * methods return a View so calls can be chained, while reset, recycle and destroy end the chain.
 */
package com.cyvozo.gift.spine.spine;

import com.cyvozo.gift.base.Lifecycle;
import com.cyvozo.gift.spine.SpineGiftEvent;

public interface SpineContract {
    interface Presenter extends Lifecycle{
    }

    interface View {
        View play(SpineGiftEvent giftEvent);
        View withPlayCallback(SpinePlayCallback playCallback);
        View withAlpha(float alpha);
        View withEndOnStart(boolean endOnStart);
        View withReceiverId(int receiverId);
        View stop();
        View done();
        void reset();
        void recycle();
        void destroy();
        boolean getSpinePlayState();
    }
}
