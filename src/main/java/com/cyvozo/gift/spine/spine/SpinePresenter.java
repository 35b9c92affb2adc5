/*
 * Forwards lifecycle and gift commands to a SpineContract.View held through WeakRefHolder; each
 * method checks getTarget() and does nothing when no target is held. onResume resets the view,
 * onStop and hideSpine hide it without ending the play, clearTarget recycles it, and onDestroy
 * destroys it.
 */
package com.cyvozo.gift.spine.spine;

import com.cyvozo.gift.base.WeakRefHolder;
import com.cyvozo.gift.spine.SpineGiftEvent;
import com.quavatro.cyvozo.logger.AppLogger;

public class SpinePresenter extends WeakRefHolder<SpineContract.View> implements SpineContract.Presenter {
    public SpinePresenter(SpineContract.View view) {
        setTarget(view);
    }

    public void playSpine(final SpineGiftEvent giftEvent) {
        if (getTarget() != null) {
            AppLogger.debug("playSpineAnimation getView() != null");
            getTarget().play(giftEvent);
        }
    }

    public void setReceiverId(int receiverId) {
        if (getTarget() != null) {
            getTarget().withReceiverId(receiverId);
        }
    }

    public void clearTarget() {
        if (getTarget() != null) {
            // Sets endOnStart before recycling, so start_play events stay rejected until reset
            // clears the flag on the next onResume.
            getTarget().withAlpha(0)
                    .withEndOnStart(true)
            ;
            getTarget().recycle();
        }
    }

    public void hideSpine() {
        if (getTarget() != null) {
            // stop only pauses; the view still reports playing until the animation completes or
            // the view is reset.
            getTarget()
                    .withAlpha(0)
                    .stop()
                    .done();
        }
    }

    public boolean isSpinePlaying() {
        return getTarget() != null && getTarget().getSpinePlayState();
    }

    @Override
    public void onResume() {
        if (getTarget() != null) {
            getTarget().reset();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
        if (getTarget() != null) {
            getTarget().withAlpha(0)
                    .stop();
        }
    }

    @Override
    public void onDestroy() {
        if (getTarget() != null) {
            getTarget().destroy();
        }
    }
}
