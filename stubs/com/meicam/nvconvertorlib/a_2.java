// Stand-in for the Meishe convertor library's logger (com.meicam.nvconvertorlib, not served by any
// registry; its public name is not known, so it keeps the name the code uses).
package com.meicam.nvconvertorlib;

import android.util.Log;

public final class a_2 {

    private static final String TAG = "NvConvertor";

    private a_2() {
    }

    /** Logs message as an error. */
    public static void a(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
