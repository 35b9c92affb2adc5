package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * Bridge message "openlink": data.url opened in a web page, or in the system browser with openInBrowser.
 */
public class OpenLinkModel implements ProguardKeep {
    public String action;
    public Data data;

    public static class Data implements ProguardKeep {
        public String url;
        public boolean openInBrowser;
    }
}
