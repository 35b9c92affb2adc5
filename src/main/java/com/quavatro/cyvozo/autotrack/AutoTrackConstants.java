package com.quavatro.cyvozo.autotrack;

public class AutoTrackConstants {
    /**
     * Where event batches go; set from the config once its url is resolved.
     */
    public static volatile String AUTO_TRACK_UPLOAD_URL = "";

    /**
     * Events held before a batch is sent.
     */
    public static final int UPLOAD_BATCH_SIZE = 20;
}
