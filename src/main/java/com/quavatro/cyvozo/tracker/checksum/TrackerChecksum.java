package com.quavatro.cyvozo.tracker.checksum;

import com.quavatro.cyvozo.tracker.model.TrackerMd5Utils;

import java.nio.charset.StandardCharsets;

/**
 * The md_chk of a record: MD5 (hex) of its event time, user id and session joined with "|", so the server can
 * tell a record whose time, user or session was changed.
 */
public final class TrackerChecksum {
    private TrackerChecksum() {
    }

    public static String compute(long time, String uid, String session) {
        String text = time + "|" + (uid == null ? "" : uid) + "|" + (session == null ? "" : session);
        return TrackerMd5Utils.encode(text.getBytes(StandardCharsets.UTF_8));
    }
}
