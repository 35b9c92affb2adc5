package com.wellara.chorus.ktv.login;

import android.content.DialogInterface;

/**
 * The country-code dialog closed: the phone number field gets the focus back.
 */
final class CountryDialogDismissListener implements DialogInterface.OnDismissListener {
    private final RegisterAndLoginActivity activity;

    CountryDialogDismissListener(RegisterAndLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.phoneInput != null) {
            activity.phoneInput.requestFocus();
        }
    }
}
