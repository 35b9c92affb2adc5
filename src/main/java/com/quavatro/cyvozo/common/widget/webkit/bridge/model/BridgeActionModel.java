package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * Bridge message "setTitleRightButton": data.type 0 shows a text button (data.text), 1 the "more" icon, other values hide the right button.
 */
public class BridgeActionModel implements ProguardKeep {
    public String action;
    public Data data;

    public static class Data implements ProguardKeep {
        public int type;
        public String text;
    }
}
