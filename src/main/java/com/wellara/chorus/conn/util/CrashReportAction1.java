/*
 * Logs each error handed to an Rx error callback as one Logger line holding the tag and the full
 * stack trace text, instead of rethrowing it.
 */
package com.wellara.chorus.conn.util;

import android.util.Log;

import com.quavatro.cyvozo.logger.Logger;

import rx.functions.Action1;

/**
 * Logs errors delivered to an Rx error callback instead of rethrowing them.
 */
public class CrashReportAction1 implements Action1<Throwable> {
    private final String tag;

    public CrashReportAction1(String tag) {
        this.tag = tag;
    }

    @Override
    public void call(Throwable throwable) {
        logError(throwable);
    }

    public void logError(Throwable t) {
        // The stack trace is flattened to one string by Log.getStackTraceString and fills the
        // second placeholder after the tag.
        Logger.e("%s, %s", tag, Log.getStackTraceString(t));
    }

    static class InkeCustomException extends RuntimeException {
        InkeCustomException(String tag, Throwable e) {
            super(tag, e);
        }
    }
}
