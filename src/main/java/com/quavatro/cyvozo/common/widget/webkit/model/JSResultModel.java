package com.quavatro.cyvozo.common.widget.webkit.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * Result sent back to the page through sendInkeJsInfo: {"action":…,"data":{"code":…,"message":…}}.
 */
public class JSResultModel implements ProguardKeep {
    public String action;
    public JSResultData data;

    public static class JSResultData implements ProguardKeep {
        public int code;
        public String message;
    }
}
