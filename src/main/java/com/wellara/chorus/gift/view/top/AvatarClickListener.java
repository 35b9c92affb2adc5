package com.wellara.chorus.gift.view.top;

import android.view.View;

/**
 * Tap on the chosen recipient's avatar: puts the member list back into pick (send) mode and
 * redraws it, so another recipient can be chosen.
 */
final class AvatarClickListener implements View.OnClickListener {
    private final ChorusSendGiftSelectView view;

    AvatarClickListener(ChorusSendGiftSelectView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.refreshAdapter();
    }
}
