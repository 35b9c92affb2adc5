// Stand-in for a Booster-style Timer shim (com.c.a.a, not served by any registry; its public name
// is not known, so it keeps the name the code uses): a Timer whose thread is named prefix + "Timer".
package com.c.a.a;

import java.util.Timer;

public class k extends Timer {

    public k(String prefix) {
        super(i.makeName("Timer", prefix));
    }
}
