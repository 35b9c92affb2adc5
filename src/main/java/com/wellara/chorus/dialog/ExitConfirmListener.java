package com.wellara.chorus.dialog;

import android.app.Activity;

/**
 * The "leave the room?" dialog: the right (confirm) button closes the room screen, the left one
 * only the dialog.
 */
public class ExitConfirmListener implements InkeAlertDialog.ConfirmCallback {
    private final Activity activity;

    public ExitConfirmListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeftClick(InkeAlertDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onRightClick(InkeAlertDialog dialog) {
        dialog.dismiss();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
