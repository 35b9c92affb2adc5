package com.quavatro.cyvozo.tracker.utils;

import android.content.Context;

import java.util.UUID;

/**
 * The tracking session of this run of the app: made once, on first need, by the generator that Trackers sets.
 */
public final class SessionManager {
    /** Makes a new session id. */
    public interface SessionGenerator {
        String newSession();
    }

    private static volatile SessionGenerator generator;
    private static volatile String sessionId;

    private SessionManager() {
    }

    public static void setSessionGenerator(Context context, SessionGenerator sessionGenerator) {
        generator = sessionGenerator;
    }

    /** Makes the session id if there is none yet. */
    public static synchronized void initializeIfNot() {
        if (sessionId == null) {
            SessionGenerator g = generator;
            sessionId = g != null ? g.newSession() : UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static String getSessionId() {
        initializeIfNot();
        return sessionId;
    }
}
