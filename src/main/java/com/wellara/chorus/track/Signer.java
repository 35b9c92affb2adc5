package com.wellara.chorus.track;

import com.wellara.chorus.utils.HashUtils;

/**
 * Signs tracking records: the MD5 of time, user id, session and the app's sign key joined by "#".
 */
public final class Signer {
    private static final Signer instance = new Signer();

    private Signer() {
    }

    public static Signer getInstance() {
        return instance;
    }

    public static String sign(long time, String userId, String session, String key) {
        return HashUtils.hash(time + "#" + userId + "#" + session + "#" + key);
    }
}
