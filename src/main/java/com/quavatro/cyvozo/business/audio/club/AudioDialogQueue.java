package com.quavatro.cyvozo.business.audio.club;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.quavatro.cyvozo.logger.AppLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The room's dialogs, one at a time: enqueue shows a dialog at once when no queued dialog is on
 * screen, else after the one on screen closes. show puts a dialog up at once, past the queue.
 * remove (or dismiss) takes a dialog off the queue and closes it. A dialog whose activity is
 * finishing is dropped. Main thread only.
 */
public class AudioDialogQueue {

    private static final LinkedList<Dialog> waiting = new LinkedList<>();
    private static final List<Dialog> shown = new ArrayList<>();
    private static Dialog current;

    private AudioDialogQueue() {
    }

    public static void enqueue(Dialog dialog) {
        if (dialog == null || waiting.contains(dialog) || dialog == current) {
            return;
        }
        if (current != null && !current.isShowing()) {
            current = null;
        }
        if (current == null) {
            current = dialog;
            showNow(dialog, true);
        } else {
            waiting.add(dialog);
        }
    }

    /**
     * Same as enqueue; returns the dialog.
     */
    public static Dialog add(Dialog dialog) {
        enqueue(dialog);
        return dialog;
    }

    /**
     * Shows the dialog now, whatever is queued.
     */
    public static void show(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        showNow(dialog, false);
    }

    /**
     * Takes the dialog off the queue and closes it if it is on screen; returns it.
     */
    public static Dialog remove(Dialog dialog) {
        if (dialog == null) {
            return null;
        }
        waiting.remove(dialog);
        shown.remove(dialog);
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                AppLogger.error("AudioDialogQueue dismiss: " + e.getMessage());
            }
        }
        if (dialog == current) {
            current = null;
            showNext();
        }
        return dialog;
    }

    public static void dismiss(Dialog dialog) {
        remove(dialog);
    }

    private static void showNow(Dialog dialog, boolean queued) {
        if (!canShow(dialog)) {
            if (queued) {
                current = null;
                showNext();
            }
            return;
        }
        if (!shown.contains(dialog)) {
            shown.add(dialog);
            // Told when the dialog's window goes away, without taking its dismiss listener.
            dialog.getWindow().getDecorView().addOnAttachStateChangeListener(new ClosedListener(dialog));
        }
        try {
            dialog.show();
        } catch (Exception e) {
            AppLogger.error("AudioDialogQueue show: " + e.getMessage());
            onClosed(dialog);
        }
    }

    private static void onClosed(Dialog dialog) {
        shown.remove(dialog);
        if (dialog == current) {
            current = null;
            showNext();
        }
    }

    private static void showNext() {
        while (current == null && !waiting.isEmpty()) {
            Dialog next = waiting.removeFirst();
            if (canShow(next)) {
                current = next;
                showNow(next, true);
            }
        }
    }

    private static boolean canShow(Dialog dialog) {
        Activity activity = findActivity(dialog.getContext());
        return activity == null || !activity.isFinishing();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static class ClosedListener implements View.OnAttachStateChangeListener {
        private final Dialog dialog;

        ClosedListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            v.removeOnAttachStateChangeListener(this);
            onClosed(dialog);
        }
    }
}
