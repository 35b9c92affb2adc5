package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * Bridge message "redeemDiamonds": the result of a diamond exchange made in the page.
 */
public class RedeemDiamondsModel implements ProguardKeep {
    public String action;
    public Data data;

    public static class Data implements ProguardKeep {
        /** 0 means the exchange went through. */
        public int code;
        public String message;

        public boolean isSuccess() {
            return code == 0;
        }
    }
}
