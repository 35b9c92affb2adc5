package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * Bridge message "setActionBarEnable": whether the page shows the title bar, and dark status bar text.
 */
public class InkeJavaScriptActionBarModel implements ProguardKeep {
    public String action;
    public Data data;

    public static class Data implements ProguardKeep {
        public boolean show;
        public boolean darkStatus;
    }
}
