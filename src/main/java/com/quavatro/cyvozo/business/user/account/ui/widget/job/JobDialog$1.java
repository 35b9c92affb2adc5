package com.quavatro.cyvozo.business.user.account.ui.widget.job;

import android.view.View;

/**
 * Click listener that only dismisses the dialog held in val$dialog.
 */
class JobDialog$1 implements View.OnClickListener {
    JobDialog val$dialog;

    @Override
    public void onClick(View view) {
        // val$dialog must be set before the first click, or this throws.
        this.val$dialog.dismiss();
    }
}
