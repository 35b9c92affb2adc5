package com.wellara.chorus.ktv.ui.room.card;

import android.view.View;

import com.wellara.chorus.ktv.event.room.AudienceSelectedEvent;

import de.greenrobot.event.EventBus;

/**
 * A tap on the singer's head of a link card opens that user's card (AudienceSelectedEvent); an
 * empty seat does nothing.
 */
final class UserHeadClickListener implements View.OnClickListener {
    private final KtvOneLinkView linkView;

    UserHeadClickListener(KtvOneLinkView linkView) {
        this.linkView = linkView;
    }

    @Override
    public void onClick(View v) {
        if (linkView.user != null) {
            EventBus.getDefault().post(new AudienceSelectedEvent(linkView.user));
        }
    }
}
