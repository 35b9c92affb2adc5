/*
 * Shared constants for share tip text, plus a builder for the share-time query parameter.
 */
package com.quavatro.cyvozo.mechanism.newshare;

import com.quavatro.cyvozo.common.R;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class ShareUtils {

    public static final int defaultTipsContentRes = R.string.share_tips_content_default;

    public static final int defaultTipsContentResAlt = R.string.share_tips_content_default;

    private static final AtomicReference<Map<String, String>> paramCache = new AtomicReference<>(null);

    /**
     * Integer division drops the milliseconds, e.g. 12345 ms gives "share_time=12".
     */
    public static String createShareTimeParam() {
        long timeMillis = System.currentTimeMillis();
        return "share_time=" + timeMillis / 1000;
    }
}
