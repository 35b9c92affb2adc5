package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * Bridge message "zmcertification": data.url is the certification page to open.
 */
public class ZmCertificationModel implements ProguardKeep {
    public String action;
    public Data data;

    public static class Data implements ProguardKeep {
        public String url;
    }
}
