/* Stand-in for the MSA OAID SDK (com.bun.miitmdid, not served): loading its native library; there is none to load. */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
