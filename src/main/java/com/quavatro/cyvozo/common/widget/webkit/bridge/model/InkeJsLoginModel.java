package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * Bridge message "webNeedLogin": data.url is the page to load after the user signed in.
 */
public class InkeJsLoginModel implements ProguardKeep {
    public String action;
    public Data data;

    public static class Data implements ProguardKeep {
        public String url;
    }
}
