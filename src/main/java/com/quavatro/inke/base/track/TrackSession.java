package com.quavatro.inke.base.track;

import java.util.UUID;

/**
 * The tracking session (md_session): made by the IdGenerator, new on renew().
 */
public final class TrackSession {
    /** Makes a session id. */
    public interface IdGenerator {
        String generate();
    }

    private static volatile IdGenerator generator;
    private static volatile String id;

    private TrackSession() {
    }

    public static void setIdGenerator(IdGenerator idGenerator) {
        generator = idGenerator;
    }

    /** Starts a new session. */
    public static synchronized void renew() {
        IdGenerator g = generator;
        id = g != null ? g.generate() : UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized String getId() {
        if (id == null) {
            renew();
        }
        return id;
    }
}
