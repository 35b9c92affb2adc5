package com.quavatro.cyvozo.business.user.account.ui.widget.job;

import android.view.View;

/**
 * Click listener that only dismisses the dialog held in its dialog field.
 */
class JobDialogDismissListener implements View.OnClickListener {
    JobDialog dialog;

    @Override
    public void onClick(View view) {
        // dialog must be set before the first click, or this throws.
        this.dialog.dismiss();
    }
}
