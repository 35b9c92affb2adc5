package com.wellara.chorus.ktv.adapter.holder;

import android.view.View;

/**
 * Tap on a chorus applicant's accept button: hands the row's user to the holder's listener. Does
 * nothing before the row is bound or without a listener.
 */
final class ApplyAcceptClickListener implements View.OnClickListener {
    private final MikeChorusApplyUserViewHolder holder;

    ApplyAcceptClickListener(MikeChorusApplyUserViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.listener != null && holder.user != null) {
            holder.listener.onAccept(holder.user);
        }
    }
}
