// Stand-in for a Booster-style Toast shim (com.c.a.a, not served by any registry; its public name
// is not known, so it keeps the name the code uses): shows a toast, swallowing the window error
// some Android versions throw when the app's window is already gone.
package com.c.a.a;

import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

public final class l {

    private l() {
    }

    public static void a(Toast toast) {
        if (toast == null) {
            return;
        }
        try {
            toast.show();
        } catch (WindowManager.BadTokenException e) {
            Log.w("ToastShim", "toast not shown: " + e.getMessage());
        }
    }
}
