// Stand-in for a Booster-style HandlerThread shim (com.c.a.a, not served by any registry; its
// public name is not known, so it keeps the name the code uses): a HandlerThread named prefix +
// name.
package com.c.a.a;

import android.os.HandlerThread;

public class h extends HandlerThread {

    public h(String name, String prefix) {
        super(i.makeName(name, prefix));
    }
}
