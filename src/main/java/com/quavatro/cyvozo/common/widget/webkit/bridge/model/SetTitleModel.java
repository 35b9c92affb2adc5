/*
 * Field names mirror the message's JSON keys; the nested Data holds only the title string sent by
 * the page.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * Bridge message "setTitle": {"action":"setTitle","data":{"title":…}}.
 */
public class SetTitleModel implements ProguardKeep {
    public String action;
    public Data data;

    public static class Data implements ProguardKeep {
        public String title;
    }
}
