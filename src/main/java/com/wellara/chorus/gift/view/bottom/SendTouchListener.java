package com.wellara.chorus.gift.view.bottom;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch on the combo send button: lifting the finger (or a cancelled touch) stops the repeat
 * sending a long press started. The event is never consumed, so click and long click still fire.
 */
final class SendTouchListener implements View.OnTouchListener {
    private final ContinueSendView view;

    SendTouchListener(ContinueSendView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.removeCallbacks(view.repeatTask);
        }
        return false;
    }
}
