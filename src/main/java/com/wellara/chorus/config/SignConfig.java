package com.wellara.chorus.config;

/**
 * The key that signs tracking data (the "md_chk" of each record). Set at start-up from the app's
 * configuration; empty until then.
 */
public final class SignConfig {
    public static volatile String signKey = "";

    private SignConfig() {
    }
}
