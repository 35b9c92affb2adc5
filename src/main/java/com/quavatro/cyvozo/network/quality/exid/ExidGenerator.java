package com.quavatro.cyvozo.network.quality.exid;

import com.quavatro.cyvozo.tracker.model.TrackerMd5Utils;

import java.nio.charset.StandardCharsets;

/**
 * The exid of a request: MD5 (hex) of its path, user, xid and request time, so the client's log of a call and
 * the server's can be matched.
 */
public final class ExidGenerator {
    private ExidGenerator() {
    }

    public static String generate(String path, String uid, String xid, String requestTime) {
        String text = nullToEmpty(path) + "|" + nullToEmpty(uid) + "|" + nullToEmpty(xid) + "|" + nullToEmpty(requestTime);
        return TrackerMd5Utils.encode(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
