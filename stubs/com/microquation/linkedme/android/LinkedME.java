/*
 * Stand-in for the LinkedME deep-link SDK (com.microquation.linkedme.android, not served): no
 * LinkedME server is asked, so no deep link ever arrives and no listener is kept or called.
 */
package com.microquation.linkedme.android;

import com.microquation.linkedme.android.callback.LMDLResultListener;

public class LinkedME {
    private static LinkedME instance;

    private LinkedME() {
    }

    public static synchronized LinkedME getInstance() {
        if (instance == null) {
            instance = new LinkedME();
        }
        return instance;
    }

    public void setDeepLinkListener(LMDLResultListener listener) {
    }

    public void setPrivacyStatus(boolean agreed) {
    }

    public void setImmediate(boolean immediate) {
    }
}
