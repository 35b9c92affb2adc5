package com.wellara.chorus.ktv.adapter.holder;

import android.view.View;

import com.wellara.chorus.user.UserModel;

/**
 * Tap on an audience member's portrait: posts AudienceSelectedEvent for that user.
 */
final class AudiencePortraitClickListener implements View.OnClickListener {
    private final UserModel user;

    AudiencePortraitClickListener(UserModel user) {
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        RoomAudienceListViewHolder.postAudienceSelected(user);
    }
}
