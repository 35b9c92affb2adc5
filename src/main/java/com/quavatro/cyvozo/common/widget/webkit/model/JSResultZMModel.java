package com.quavatro.cyvozo.common.widget.webkit.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.Map;

/**
 * Certification page headers sent back to the page: {"action":"zmxy","data":{…}}.
 */
public class JSResultZMModel implements ProguardKeep {
    public String action;
    public Map<String, String> data;
}
