package com.wellara.chorus.gift.adapter;

import android.view.View;

/**
 * Tap on the mask that covers a recipient row outside send mode: tells the adapter's change
 * listener, which switches the list into send mode and redraws it.
 */
final class MaskClickListener implements View.OnClickListener {
    private final MusicSendGiftSelectAdapter adapter;

    MaskClickListener(MusicSendGiftSelectAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.changeListener != null) {
            adapter.changeListener.onChanged();
        }
    }
}
