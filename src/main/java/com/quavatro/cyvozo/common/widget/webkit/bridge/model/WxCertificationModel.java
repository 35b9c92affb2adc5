package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * Bridge message "wxcertification": the page asks for a WeChat authorisation code.
 */
public class WxCertificationModel implements ProguardKeep {
    public String action;
    public Data data;

    public static class Data implements ProguardKeep {
        public String type;
    }
}
