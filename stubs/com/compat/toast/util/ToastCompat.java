// Stand-in for a toast compatibility shim (com.compat.toast.util, not served by any registry):
// shows a toast, swallowing the window error some Android versions throw when the app's window is
// already gone.
package com.compat.toast.util;

import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

public final class ToastCompat {

    private ToastCompat() {
    }

    public static void show(Toast toast) {
        if (toast == null) {
            return;
        }
        try {
            toast.show();
        } catch (WindowManager.BadTokenException e) {
            Log.w("ToastCompat", "toast not shown: " + e.getMessage());
        }
    }
}
