/*
 * Chooses the pull address for a link slot. While useProvidedUrl is true, its only value in this
 * class, buildUrl returns pullUrl as given. Otherwise it takes a fixed prefix chosen by idx and
 * appends uid.
 */
package com.quavatro.cyvozo.business.audio.club;

public class LinkUrlConfig {
    /* 是否直接返回传入的url */
    private static boolean useProvidedUrl = true;

    private static final String[] defaultUrls = new String[]{
            "http://stream.example:7788/publish/trans/demogame1/mlinks1_1/",
            "http://stream.example:7788/publish/trans/demogame1/mlinks2_1/",
            "http://stream.example:7788/publish/trans/demogame1/mlinks3_1/",
            "http://stream.example:7788/publish/trans/demogame1/mlinks4_1/"
    };

    private static final String[] pzspUrls = new String[]{
            "pzsp://stream.example:7788/live/ld/trans/demogame1/mlinks1_1/",
            "pzsp://stream.example:7788/live/ld/trans/demogame1/mlinks2_1/",
            "pzsp://stream.example:7788/live/ld/trans/demogame1/mlinks3_1/",
            "pzsp://stream.example:7788/live/ld/trans/demogame1/mlinks4_1/"
    };

    public static String buildUrl(int idx, int uid, String pullUrl) {
        if (useProvidedUrl) {
            return pullUrl;
        }
        // idx must be 0 to 3, one per prefix. Example: idx 1 and uid 42 give the second prefix
        // followed by 42.
        return pzspUrls[idx] + uid;
    }
}
