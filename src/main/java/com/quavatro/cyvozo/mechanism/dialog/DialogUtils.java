/*
 * Shows a dialog only when it is not already showing and the activity behind its context is still
 * alive. Permission notices are handed on to PermissionHelper unchanged.
 */
package com.quavatro.cyvozo.mechanism.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;

/**
 * Showing dialogs safely.
 */
public class DialogUtils {

    /**
     * Shows dialog unless its screen is closing or closed.
     */
    public static void show(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        // The dialog's context may wrap its activity. When no activity is found, the dialog is
        // shown anyway.
        Activity activity = activityOf(dialog.getContext());
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        dialog.show();
    }

    /**
     * Tells the user a permission is needed, see {@link PermissionHelper#showPermissionDialog}.
     */
    public static void showPermissionDialog(Activity activity, String message, String title, boolean shouldFinish) {
        PermissionHelper.showPermissionDialog(activity, message, title, shouldFinish);
    }

    /**
     * Follows base contexts until an Activity turns up. A context that is not a ContextWrapper
     * ends the walk with null.
     */
    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
