package com.galleza.common.ui.dialog.listener;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewTreeObserver;

/**
 * Passes clicks on to the listener until the dialog's window is detached, then lets it go, so a
 * pending click message does not keep the listener (and what it holds) alive.
 */
public class ClickListenerWrapper implements DialogInterface.OnClickListener {
    private DialogInterface.OnClickListener delegate;

    public ClickListenerWrapper(DialogInterface.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (delegate != null) {
            delegate.onClick(dialog, which);
        }
    }

    public void attach(Dialog dialog) {
        DetachHook.onDetach(dialog, new Runnable() {
            @Override
            public void run() {
                delegate = null;
            }
        });
    }

    /**
     * Runs an action once the dialog's window is detached.
     */
    static final class DetachHook {
        static void onDetach(Dialog dialog, final Runnable action) {
            if (dialog == null || dialog.getWindow() == null) {
                return;
            }
            dialog.getWindow().getDecorView().getViewTreeObserver()
                    .addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                        @Override
                        public void onWindowAttached() {
                        }

                        @Override
                        public void onWindowDetached() {
                            action.run();
                        }
                    });
        }
    }
}
