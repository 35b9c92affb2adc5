package com.quavatro.cyvozo.mechanism.helper;

/**
 * Logs an error of an Rx chain under a tag; the chorus app's CrashReportAction1.
 */
public class CrashReportAction1 extends com.wellara.chorus.conn.util.CrashReportAction1 {

    public CrashReportAction1(String tag) {
        super(tag);
    }
}
