/*
 * Holds the preference key for open-screen info, chosen once at class load according to whether
 * the test server is in use.
 */
package com.quavatro.cyvozo.mechanism.storage;

import com.quavatro.cyvozo.mechanism.config.ChannelConfig;

@Deprecated
public class ScreenInfoConfig {
    public static final String screenInfoKey = ChannelConfig.isTestServer() ?
            "open_screen_info_test" :
            "open_screen_info";
}
