package com.wellara.chorus.ktv.view.link;

import com.wellara.chorus.user.UserModel;

/**
 * A card that shows who sings on a link seat. Cards without a part of this (a seat has no owner
 * controls, a pair has no single empty state) keep the default no-op.
 */
public interface KtvLinkView {
    void setUserInfo(UserModel user);

    void setMute(boolean mute);

    /**
     * Hides the seat's singer; by default the same as showing the seat empty.
     */
    default void hide() {
        showEmpty();
    }

    /**
     * Clears the seat before new seat data is applied.
     */
    default void reset() {
        showEmpty();
    }

    default void stopRotation() {
    }

    default void hideOwnerOperate() {
    }

    default void showEmpty() {
    }
}
