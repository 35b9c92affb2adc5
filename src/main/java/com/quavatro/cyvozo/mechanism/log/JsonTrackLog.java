/*
 * Forwards ready-built JSON analytics events to UmengEventReporter, alone or with page and tab
 * values attached, keeping no state.
 */
package com.quavatro.cyvozo.mechanism.log;

import com.quavatro.cyvozo.analytics2.UmengEventReporter;

import org.json.JSONObject;

/**
 * json类型日志打点工具类
 */

public class JsonTrackLog {
    public static void sendJson(JSONObject json) {
        UmengEventReporter.reportJson(json);
    }

    public static void sendJsonWithParams(JSONObject json, String page, String tab) {
        UmengEventReporter.reportJsonWithParams(json, page, tab);
    }

}
