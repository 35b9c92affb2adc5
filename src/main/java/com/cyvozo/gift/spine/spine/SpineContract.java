package com.cyvozo.gift.spine.spine;

import com.cyvozo.gift.base.Lifecycle;
import com.cyvozo.gift.spine.SpineGiftEvent;

public interface SpineContract {
    interface Presenter extends Lifecycle{
    }

    /**
     * Setters return the view for chaining. play returns null when it rejects or immediately ends
     * the event.
     */
    interface View2 {
        View2 play(SpineGiftEvent giftEvent);
        View2 withPlayCallback(SpinePlayCallback playCallback);
        View2 withAlpha(float alpha);
        View2 withEndOnStart(boolean endOnStart);
        View2 withReceiverId(int receiverId);
        View2 stop();
        View2 done();
        void reset();
        void recycle();
        void destroy();
        boolean getSpinePlayState();
    }
}
