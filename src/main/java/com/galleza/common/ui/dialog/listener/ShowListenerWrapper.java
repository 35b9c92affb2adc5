package com.galleza.common.ui.dialog.listener;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Passes the show event on to the listener until the dialog's window is detached, then lets it
 * go.
 */
public class ShowListenerWrapper implements DialogInterface.OnShowListener {
    private DialogInterface.OnShowListener delegate;

    public ShowListenerWrapper(DialogInterface.OnShowListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (delegate != null) {
            delegate.onShow(dialog);
        }
    }

    public void attach(Dialog dialog) {
        ClickListenerWrapper.DetachHook.onDetach(dialog, new Runnable() {
            @Override
            public void run() {
                delegate = null;
            }
        });
    }
}
