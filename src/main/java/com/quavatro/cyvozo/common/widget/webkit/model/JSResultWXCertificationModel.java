package com.quavatro.cyvozo.common.widget.webkit.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * WeChat authorisation result sent back to the page: {"action":"bindWeChatResult","data":{"code":…}}.
 */
public class JSResultWXCertificationModel implements ProguardKeep {
    public String action;
    public JSResultData data;

    public static class JSResultData implements ProguardKeep {
        public String code;
    }
}
